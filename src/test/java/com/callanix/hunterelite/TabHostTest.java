/*
 * Registers bob on an online phone, which lands in the tab host with wd_home selected, then checks
 * tab switching, the options menu and the home text. Tab buttons are found by their text in the
 * top window, and their background resource shows which one is highlighted. screen() gives the
 * selected tab's activity.
 */
package com.callanix.hunterelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** The five-tab host and the home screen. */
@RunWith(RobolectricTestRunner.class)
public class TabHostTest {
	Phone phone;

	@After
	public void tearDown() {
		phone.stop();
	}

	@Test
	public void opensOnHomeAndSwitchesTabsByButtonAndBroadcast() throws Exception {
		phone = Phone.online().register("bob", "pw");
		assertEquals(wd_home.class, phone.screen().getClass());
		// Captured before any switch: each selected tab's window must become child 0 of this same
		// layout.
		ViewGroup content = (ViewGroup) phone.top().findViewById(R.id.contentViewLayout);
		assertEquals(R.drawable.bottom_bar_highlight, shadowOf(Phone.find(phone.root(), "Home").getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.bottom_bar, shadowOf(Phone.find(phone.root(), "Map").getBackground()).getCreatedFromResId());

		phone.click("Friends");
		assertEquals(wd_friends.class, phone.screen().getClass());
		assertSame(phone.screen().getWindow().getDecorView(), content.getChildAt(0));
		assertEquals(R.drawable.bottom_bar_highlight, shadowOf(Phone.find(phone.root(), "Friends").getBackground()).getCreatedFromResId());

		// The extra's index 2 selects the map tab, as the next assertion checks.
		phone.top().sendBroadcast(new Intent(ScrollableTabHost.ACTION_CHANGE_TAB).putExtra(ScrollableTabHost.CURRENT_TAB_INDEX, 2));
		// follow() drains the looper so the broadcast is delivered before the check.
		phone.follow();
		assertEquals(wd_mapView.class, phone.screen().getClass());
		assertSame(phone.screen().getWindow().getDecorView(), content.getChildAt(0));
	}

	@Test
	public void optionsMenuItemsAreConsumed() throws Exception {
		phone = Phone.online().register("bob", "pw");
		RoboMenu menu = new RoboMenu(phone.top());
		assertTrue(phone.top().onCreateOptionsMenu(menu));
		// True from onOptionsItemSelected means the item was handled and goes no further.
		assertEquals(2, menu.size());
		assertTrue(phone.top().onOptionsItemSelected(menu.findItem(R.id.rotate_map)));
		assertTrue(phone.top().onOptionsItemSelected(menu.findItem(R.id.gps)));
	}

	@Test
	public void homeShowsTheServerMessageWithItsLinkAndOfflineTheDefault() throws Exception {
		phone = Phone.online().register("bob", "pw");
		TextView home = (TextView) phone.screen().findViewById(R.id.textField);
		assertEquals("Season opens soon. Rules", home.getText().toString());
		// links[0] fails outright if no link span was made.
		URLSpan[] links = ((Spanned) home.getText()).getSpans(0, home.length(), URLSpan.class);
		assertEquals("https://hunterapp.example/rules", links[0].getURL());
		assertTrue(home.getMovementMethod() instanceof LinkMovementMethod);
		assertNotNull("home starts the location service", phone.service);

		phone.login("bob", "pw");
		phone.stop();
		// stop() closes the first server; the new offline Phone points the app at a closed port,
		// and its home then shows the app's default text.
		phone = Phone.offline().login("bob", "pw");
		home = (TextView) phone.screen().findViewById(R.id.textField);
		assertEquals("Thank you for choosing Hunter Elite by Trailside Apps!", home.getText().toString());
	}
}
