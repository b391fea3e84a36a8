/*
 * A track overlay that reports a tap as item type 2, together with an overlay index fixed when the
 * overlay is built, which holds only if the overlay is appended to the map right after
 * construction.
 */
package com.callanix.hunterelite;

import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;

/**
 * The points of one track. myOverlayIndex is the position that the overlay takes in the map's
 * overlays when it is appended, lowered by wd_mapView.removeTrackOverlay when a track below it
 * leaves. A tap reports it as wd_mapView.tappedOverlayIndex.
 */
public class TrackItemizedOverlay extends SimpleItemizedOverlay {

	int myOverlayIndex;

	public TrackItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker, mapView);
		// The map's overlay count before this overlay is added equals the index it takes when
		// appended at the end; with 5 overlays already present it gets 5.
		myOverlayIndex = mapView.getOverlays().size();
	}

	@Override
	void reportTap(int index) {
		wd_mapView.tappedOverlayIndex = myOverlayIndex;
		wd_mapView.setCurrentItemType(2);
		wd_mapView.setCurrentMarker(index);
	}
}
