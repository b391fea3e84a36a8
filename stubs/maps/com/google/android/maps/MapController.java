// Stand-in for the Google Maps v1 system library, which a phone supplies and which cannot run here.
package com.google.android.maps;

/** Moves and zooms its MapView; the projection follows the centre and zoom set here. */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mapView.center = point;
		mapView.requestLayout();
	}

	public int setZoom(int zoomLevel) {
		mapView.zoom = zoomLevel;
		mapView.requestLayout();
		return mapView.zoom;
	}
}
