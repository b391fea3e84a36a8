/*
 * Empty callback base class; a subclass overrides onTabChanged to react when ScrollableTabActivity
 * selects a tab.
 */
package com.callanix.hunterelite;

/**
 * Told by ScrollableTabActivity each time the selected tab changes.
 */
public class SliderBarActivityDelegate {

	protected void onTabChanged(int tabIndex) {
	}
}
