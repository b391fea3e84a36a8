/*
 * Builds the popup balloon shown over a tapped map marker or track: a padded FrameLayout holding a
 * width-capped LinearLayout that the balloon_overlay layout is inflated into. The constructor
 * calls setupView, which binds the title, snippet and the hide, delete and edit buttons and wires
 * each button to wd_mapView according to its current item type. For each tapped item, setData
 * first enables or disables hide and delete, then setBalloonData fills or collapses the title and
 * snippet.
 */
package com.callanix.hunterelite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;

public class BalloonOverlayView<Item extends OverlayItem> extends FrameLayout {

	private LinearLayout layout;
	private TextView title;
	private TextView snippet;
	Button deleteButton;
	Button editButton;
	Button hideButton;

	public BalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context);

		// Left and right get 10 px each, and the bottom gets balloonBottomOffset pixels of space
		// below the content.
		setPadding(10, 0, 10, balloonBottomOffset);

		layout = new LimitLinearLayout(context);
		layout.setVisibility(VISIBLE);

		// Must run before setData is ever called, since it is what assigns title, snippet and the
		// buttons.
		setupView(context, layout);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;
		addView(layout, params);
	}

	protected void setupView(Context context, final ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null root, inflate attaches the inflated views to parent and returns parent,
		// so the lookups below search inside parent.
		View v = inflater.inflate(R.layout.balloon_overlay, parent);
		title = (TextView) v.findViewById(R.id.balloon_item_title);
		snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);
		hideButton = (Button) v.findViewById(R.id.hide_button);
		deleteButton = (Button) v.findViewById(R.id.delete_button);
		editButton = (Button) v.findViewById(R.id.edit_button);
	
		hideButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Type 1 acts on the current marker and type 2 on a track; any other type does
				// nothing. For a track, the index passed is where tappedOverlayIndex sits in
				// trackOverlayPositions, and indexOf gives -1 if it is absent.
				if(wd_mapView.getCurrentItemType() == 1)
					wd_mapView.hideMapObject(1, wd_mapView.getCurrentMarker(), false);
				else if (wd_mapView.getCurrentItemType() == 2) {
					wd_mapView.hideMapObject(2, wd_mapView.trackOverlayPositions.indexOf(wd_mapView.tappedOverlayIndex), false);
				}
			}
		});

		// Uses the same type dispatch as the hide button: type 1 targets the current marker and
		// type 2 the tapped track's list index.
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if(wd_mapView.getCurrentItemType() == 1)
					wd_mapView.deleteMapObject(1, wd_mapView.getCurrentMarker());
				else if (wd_mapView.getCurrentItemType() == 2)
					wd_mapView.deleteMapObject(2, wd_mapView.trackOverlayPositions.indexOf(wd_mapView.tappedOverlayIndex));
			}
		});
		
		// Only markers (type 1) can be edited; for any other type, a tap does nothing.
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if(wd_mapView.getCurrentItemType() == 1)
					wd_mapView.setMarkerId(wd_mapView.getCurrentMarker());
			}
		});
		
	}

	public void setData(Item item) {
		// Hide and delete are disabled only when tappedOverlayIndex equals currentTrackPos and
		// newTrack is false; the else branch re-enables them because the same balloon is reused
		// for later taps.
		if (wd_mapView.currentTrackPos == wd_mapView.tappedOverlayIndex && wd_mapView.newTrack == false) {
			hideButton.setEnabled(false);
			deleteButton.setEnabled(false);
		}
		else {
			hideButton.setEnabled(true);
			deleteButton.setEnabled(true);
		}	
		layout.setVisibility(VISIBLE);
		setBalloonData(item, layout);
	}

	protected void setBalloonData(final Item item, final ViewGroup parent) {
		// A null title or snippet is cleared and set to GONE so it takes no space, and old text
		// from an earlier item never shows.
		if (item.getTitle() != null) {
			title.setVisibility(VISIBLE);
			title.setText(item.getTitle());
		} else {
			title.setText("");
			title.setVisibility(GONE);
		}

		if (item.getSnippet() != null) {
			snippet.setVisibility(VISIBLE);
			snippet.setText(item.getSnippet());
		} else {
			snippet.setText("");
			snippet.setVisibility(GONE);
		}

	}

	/**
	 * Caps the measured width of the balloon content at 280 dp and passes the height spec through
	 * unchanged.
	 */
	private class LimitLinearLayout extends LinearLayout {

		private static final int MAX_WIDTH_DP = 280;
		/**
		 * Density is read once, when the layout is built, from the view's own context.
		 */
		final float SCALE = getContext().getResources().getDisplayMetrics().density;

		public LimitLinearLayout(Context context) {
			super(context);

		}

		public LimitLinearLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
			int originalWidthMode = MeasureSpec.getMode(widthMeasureSpec);
			// Converts dp to pixels and rounds to the nearest pixel, e.g. density 1.5 gives 280 *
			// 1.5 + 0.5 = 420.5, which truncates to 420.
			int maxWidthPixels = (int) (MAX_WIDTH_DP * SCALE + 0.5f);
			int finalWidth = Math.min(originalWidth, maxWidthPixels);
			// The parent's measure mode is kept and only the size is lowered, so an 800 px limit
			// becomes 420 px at density 1.5.
			int finalWidthMeasureSpec = MeasureSpec.makeMeasureSpec(finalWidth,
					originalWidthMode);
			super.onMeasure(finalWidthMeasureSpec, heightMeasureSpec);
		}

	}
	
}
