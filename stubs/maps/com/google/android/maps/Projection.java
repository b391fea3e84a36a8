// Stand-in for the Google Maps v1 system library, which a phone supplies and which cannot run here.
package com.google.android.maps;

import android.graphics.Point;

/**
 * Converts between screen pixels and map points: a plain linear mapping around the map's centre,
 * 256 * 2^zoom pixels for 360 degrees on both axes.
 */
public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	private double pixelsPerMicroDegree() {
		return 256.0 * (1 << mapView.zoom) / 360E6;
	}

	public GeoPoint fromPixels(int x, int y) {
		double scale = pixelsPerMicroDegree();
		return new GeoPoint(
				mapView.center.getLatitudeE6() - (int) Math.round((y - mapView.getHeight() / 2) / scale),
				mapView.center.getLongitudeE6() + (int) Math.round((x - mapView.getWidth() / 2) / scale));
	}

	public Point toPixels(GeoPoint in, Point out) {
		double scale = pixelsPerMicroDegree();
		if (out == null) {
			out = new Point();
		}
		out.x = mapView.getWidth() / 2 + (int) Math.round((in.getLongitudeE6() - mapView.center.getLongitudeE6()) * scale);
		out.y = mapView.getHeight() / 2 - (int) Math.round((in.getLatitudeE6() - mapView.center.getLatitudeE6()) * scale);
		return out;
	}
}
