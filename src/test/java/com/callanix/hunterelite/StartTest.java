/*
 * Starts an offline phone and checks the EULA dialog. Accept leads to wd_login and stores
 * eulaAcceptedVersion 1 in the mapFile preferences, and a second start() of the same phone, whose
 * preferences persist, shows no EULA. Decline leaves wd_start finishing on top, because follow()
 * never pops the last activity.
 */
package com.callanix.hunterelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The EULA on first start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	Phone phone;

	@After
	public void tearDown() {
		phone.stop();
	}

	@Test
	public void firstStartShowsTheEulaAndAcceptOpensLoginThenAndOnTheNextStart() throws Exception {
		phone = Phone.offline().start();
		assertTrue(Phone.dialogMessage().startsWith("END USER LICENSE AGREEMENT\n\nHunter Elite is provided"));
		phone.click("Accept");
		assertEquals(wd_login.class, phone.top().getClass());
		assertEquals(1, phone.top().getSharedPreferences("mapFile", Context.MODE_PRIVATE).getInt("eulaAcceptedVersion", 0));

		phone.start();
		assertNull(Phone.dialog());
		assertEquals(wd_login.class, phone.top().getClass());
	}

	@Test
	public void declineClosesTheApp() throws Exception {
		phone = Phone.offline().start();
		phone.click("Decline");
		assertTrue(phone.top().isFinishing());
		assertEquals(wd_start.class, phone.top().getClass());
	}
}
