/*
 * Overlay for the user's own position that reports taps as item type 3 and, like the marker
 * overlay, looks up its own index in the map's overlays at tap time.
 */
package com.callanix.hunterelite;

import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;

/**
 * The user's own position. A tap reports item type 3, which the balloon buttons leave alone.
 */
public class UsersItemizedOverlay extends SimpleItemizedOverlay {

	public UsersItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker, mapView);
	}

	@Override
	void reportTap(int index) {
		wd_mapView.tappedOverlayIndex = mapView.getOverlays().indexOf(this);
		wd_mapView.setCurrentItemType(3);
		wd_mapView.setCurrentMarker(index);
	}
}
