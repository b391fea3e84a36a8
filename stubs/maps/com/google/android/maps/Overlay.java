// Stand-in for the Google Maps v1 system library, which a phone supplies and which cannot run here.
package com.google.android.maps;

/** Something drawn over the map that may take taps. This stand-in draws nothing. */
public abstract class Overlay {
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
