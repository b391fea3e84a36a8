/*
 * Hosts tabbed activities in one window. addTab only records a title, icon and intent for each
 * tab. commit must come after every addTab and after onCreate has found the layouts; it turns the
 * recorded tabs into bottom-bar buttons and opens tab 0. setCurrentTab starts the tab's activity
 * under the id "tab" plus the index, swaps its decor view into the content frame, repaints every
 * button and tells the delegate. The same path is reached from a button click or from an
 * ACTION_CHANGE_TAB broadcast, whose receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.callanix.hunterelite;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Hosts one activity per tab. The selected tab's activity window fills contentViewLayout, and the
 * scrolling bar below holds one button per tab. A broadcast of ACTION_CHANGE_TAB with the tab
 * index in CURRENT_TAB_INDEX selects that tab.
 */
public class ScrollableTabActivity extends ActivityGroup {

	public static final String ACTION_CHANGE_TAB = "com.callanix.hunterelite.ACTION_CHANGE_TAB";
	public static final String CURRENT_TAB_INDEX = "CURRENT_TAB_INDEX";

	/**
	 * The three lists grow together in addTab and are read by the same index, so tab i is the
	 * title, icon and intent at position i.
	 */
	private ArrayList<String> titles = new ArrayList<String>();
	private ArrayList<Integer> icons = new ArrayList<Integer>();
	private ArrayList<Intent> intents = new ArrayList<Intent>();
	private ArrayList<Button> buttons = new ArrayList<Button>();
	private SliderBarActivityDelegate delegate;
	// Tabs from shadeStart to shadeEnd show the bottom_bar shade when not selected
	private int shadeStart = 0;
	/**
	 * The default end of -1 lies below the start of 0, so no tab is shaded until setDefaultShade
	 * is called; setDefaultShade(1, 3) shades unselected tabs 1, 2 and 3.
	 */
	private int shadeEnd = -1;
	private FrameLayout contentViewLayout;
	private LinearLayout bottomMenu;

	private BroadcastReceiver changeTabReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the extra selects tab 0, and an index outside the added tabs
			// makes intents.get throw.
			setCurrentTab(intent.getIntExtra(CURRENT_TAB_INDEX, 0));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customslidingtabhost);
		contentViewLayout = (FrameLayout) findViewById(R.id.contentViewLayout);
		bottomMenu = (LinearLayout) findViewById(R.id.bottomMenu);
		registerReceiver(changeTabReceiver, new IntentFilter(ACTION_CHANGE_TAB));
	}

	public void setDelegate(SliderBarActivityDelegate delegate) {
		this.delegate = delegate;
	}

	public void setDefaultShade(int start, int end) {
		shadeStart = start;
		shadeEnd = end;
	}

	public void addTab(String title, int iconRes, Intent intent) {
		titles.add(title);
		icons.add(iconRes);
		intents.add(intent);
	}

	/**
	 * Builds the tab bar from the added tabs and opens the first one.
	 */
	public void commit() {
		for (int i = 0; i < titles.size(); i++) {
			// The anonymous listener needs a final copy of the loop variable to capture this tab's
			// own index.
			final int index = i;
			Button button = new Button(this);
			button.setText(titles.get(i));
			button.setTextColor(Color.WHITE);
			// The icon goes in the top drawable slot, so it sits above the title text.
			button.setCompoundDrawablesWithIntrinsicBounds(0, icons.get(i), 0, 0);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					setCurrentTab(index);
				}
			});
			bottomMenu.addView(button);
			buttons.add(button);
		}
		// Opening tab 0 here both fills the content frame and paints the first highlight.
		setCurrentTab(0);
	}

	public void setCurrentTab(int index) {
		// LocalActivityManager keys activities by this id, so selecting a tab again reuses the
		// activity already started under "tab" plus the index.
		Window window = getLocalActivityManager().startActivity("tab" + index, intents.get(index));
		// Clearing the frame first keeps only the chosen tab's window in it, instead of stacking
		// one window per visit.
		contentViewLayout.removeAllViews();
		contentViewLayout.addView(window.getDecorView(), new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		for (int i = 0; i < buttons.size(); i++) {
			// The selection is checked before the shade range. With shade 1..3 and index 2, button
			// 2 is highlighted, buttons 1 and 3 are shaded, and buttons 0 and 4 get no background.
			if (i == index) {
				buttons.get(i).setBackgroundResource(R.drawable.bottom_bar_highlight);
			} else if (i >= shadeStart && i <= shadeEnd) {
				buttons.get(i).setBackgroundResource(R.drawable.bottom_bar);
			} else {
				buttons.get(i).setBackgroundResource(0);
			}
		}
		if (delegate != null) {
			delegate.onTabChanged(index);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate so that the receiver does not outlive the
		// activity.
		unregisterReceiver(changeTabReceiver);
		super.onDestroy();
	}
}
