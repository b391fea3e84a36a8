/*
 * Turns raw touch input into single taps. onTouchEvent keeps a copy of each ACTION_DOWN event, and
 * on the next ACTION_UP within the touch slop it passes that copy to onSingleTap. onSingleTap
 * converts the pixel position to a GeoPoint and offers it to the overlays from the last added to
 * the first, stopping at the first one that returns true. Only when no overlay takes the tap does
 * it reach the listener.
 */
package com.callanix.hunterelite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.List;

/**
 * A MapView that reports single taps. A tap goes first to the overlays, top-most first; a tap that
 * no overlay takes goes to the OnSingleTapListener with the tap's ACTION_DOWN event.
 */
public class TapControlledMapView extends MapView {

	private OnSingleTapListener singleTapListener;
	private MotionEvent downEvent;

	public TapControlledMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSingleTapListener(OnSingleTapListener singleTapListener) {
		this.singleTapListener = singleTapListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// obtain makes a copy of the event, because the framework recycles the original after
			// dispatch.
			downEvent = MotionEvent.obtain(ev);
		} else if (ev.getAction() == MotionEvent.ACTION_UP && downEvent != null) {
			// With a slop of 16 px, an up event 10 px to the right of and 12 px below the down
			// event counts as a tap, while a move of 20 px on either axis is dropped as a drag.
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(ev.getX() - downEvent.getX()) <= slop && Math.abs(ev.getY() - downEvent.getY()) <= slop) {
				onSingleTap(downEvent);
			}
			downEvent = null;
		}
		// Every event is consumed here and super is never called, so MapView's own touch handling
		// does not run.
		return true;
	}

	private boolean onSingleTap(MotionEvent e) {
		GeoPoint p = getProjection().fromPixels((int) e.getX(), (int) e.getY());
		List<Overlay> overlays = getOverlays();
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTap(p, this)) {
				return true;
			}
		}
		return singleTapListener != null && singleTapListener.onSingleTap(e);
	}
}
