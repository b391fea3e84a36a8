/*
 * Shows one reusable balloon view above whichever item of an ItemizedOverlay is tapped, anchored
 * at the item's point by its bottom centre inside the map view. onTap first hides the balloon of
 * every overlay of this kind on the map, so at most one balloon is visible across all of them. It
 * then builds the balloon the first time it is needed, fills it with the item, and either adds it
 * to the map or moves it to the new point.
 */
package com.callanix.hunterelite;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

/**
 * An ItemizedOverlay that shows a BalloonOverlayView above the tapped item, inside the map view.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	MapView mapView;
	private BalloonOverlayView<Item> balloonView;
	/**
	 * Handed to the balloon only when it is built on the first tap, so a later
	 * setBalloonBottomOffset does not reach a balloon that already exists.
	 */
	private int viewOffset = 0;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
	}

	public void setBalloonBottomOffset(int pixels) {
		viewOffset = pixels;
	}

	@Override
	protected boolean onTap(int index) {
		hideAllBalloons();
		Item item = getItem(index);
		if (balloonView == null) {
			balloonView = new BalloonOverlayView<Item>(mapView.getContext(), viewOffset);
		}
		balloonView.setData(item);
		MapView.LayoutParams params = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, item.getPoint(), MapView.LayoutParams.BOTTOM_CENTER);
		// A view can have only one parent, so the balloon is added once and afterwards only
		// re-anchored through new layout params.
		if (balloonView.getParent() == null) {
			mapView.addView(balloonView, params);
		} else {
			balloonView.setLayoutParams(params);
		}
		balloonView.setVisibility(View.VISIBLE);
		return true;
	}

	public void hideBalloon() {
		if (balloonView != null) {
			balloonView.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the balloon of every balloon overlay on this overlay's map.
	 */
	public void hideAllBalloons() {
		for (Overlay overlay : mapView.getOverlays()) {
			if (overlay instanceof BalloonItemizedOverlay) {
				((BalloonItemizedOverlay<?>) overlay).hideBalloon();
			}
		}
		hideBalloon();
	}
}
