/*
 * Keeps map items in a list and hands them to ItemizedOverlay through createItem and size. Every
 * change to the list calls populate so that the overlay reads the items again. A tap first records
 * in wd_mapView's shared state which overlay and which item were hit, through reportTap, and then
 * lets the balloon base class show the balloon. Subclasses override only reportTap, to report a
 * different item type or overlay index.
 */
package com.callanix.hunterelite;

import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * A balloon overlay of map markers. A tap tells wd_mapView which marker overlay and which of its
 * items was tapped before the balloon shows.
 */
public class SimpleItemizedOverlay extends BalloonItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> m_overlays = new ArrayList<OverlayItem>();

	public SimpleItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker, mapView);
	}

	public void addOverlay(OverlayItem overlay) {
		m_overlays.add(overlay);
		// populate has to follow each change to the list, or the overlay goes on drawing and
		// hit-testing the old items.
		populate();
	}

	public void removeOverlay(int index) {
		m_overlays.remove(index);
		populate();
	}

	public void clear() {
		m_overlays.clear();
		populate();
	}

	public void myPopulate() {
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return m_overlays.get(i);
	}

	@Override
	public int size() {
		return m_overlays.size();
	}

	@Override
	protected boolean onTap(int index) {
		reportTap(index);
		return super.onTap(index);
	}

	/**
	 * Tells wd_mapView the tapped overlay, the item type (1, a marker) and the item.
	 */
	void reportTap(int index) {
		// The position is looked up on every tap, so it stays correct after overlays below this
		// one are removed; indexOf gives -1 if this overlay is no longer on the map.
		wd_mapView.tappedOverlayIndex = mapView.getOverlays().indexOf(this);
		wd_mapView.setCurrentItemType(1);
		wd_mapView.setCurrentMarker(index);
	}
}
