/*
 * Drives the account screens end to end under Robolectric through the Phone helper, checking
 * dialog messages, the activity that opens and the stored user. Registration and login are checked
 * against the remote database for both success and failure, offline login against the phone's
 * local copy, and the profile and password screens against what the next screen shows. Each test
 * assigns phone, which tearDown stops, so a Phone must exist before anything in a test can fail.
 */
package com.callanix.hunterelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Register, log in, the profile and its two edit screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	Phone phone;

	@After
	public void tearDown() {
		phone.stop();
	}

	/**
	 * The application object is the wd_data instance that holds the logged-in user's index and
	 * name.
	 */
	static wd_data data() {
		return (wd_data) RuntimeEnvironment.getApplication();
	}

	static String text(Phone phone, int id) {
		return ((TextView) phone.screen().findViewById(id)).getText().toString();
	}

	@Test
	public void registeringStoresTheUserAndOpensTheTabHost() throws Exception {
		// The first registered user gets index 1.
		phone = Phone.online().register("bob", "pw");
		assertEquals(ScrollableTabHost.class, phone.top().getClass());
		assertEquals(1, data().getUserIndex());
		assertEquals("bob", data().getUsername());
	}

	@Test
	public void registrationShowsWhatIsWrong() throws Exception {
		phone = Phone.online().register("bob", "pw");
		phone.register("ann", "");
		assertEquals("Please make sure all required field are filled out", Phone.dialogMessage());
		// The form keeps the fields already typed for ann, so each step retypes only the fields it
		// changes.
		phone.click("OK").type(R.id.password, "a").type(R.id.verifyPassword, "b").click("Register");
		assertEquals("Please make sure your passwords match", Phone.dialogMessage());
		phone.click("OK").type(R.id.username, "bob").type(R.id.password, "b").click("Register");
		assertEquals("Duplicate user name, please pick a different username", Phone.dialogMessage());
	}

	@Test
	public void registrationNeedsTheServer() throws Exception {
		phone = Phone.offline().register("bob", "pw");
		assertEquals("No internet connection, please try again later", Phone.dialogMessage());
	}

	@Test
	public void loginChecksTheServerAndCopiesTheUserToThePhone() throws Exception {
		phone = Phone.online();
		User bob = new User(0, "10.0.0.2", "bob", "pw");
		bob.city = "Marquette";
		// addUserTable returns the new user's id, and it must be 1 for the later getUserContact(1)
		// and getUser(1) checks.
		assertEquals(1, new wd_remoteDatabase().addUserTable(bob));
		phone.login("bob", "wrong");
		assertEquals("Login failed: Invalid password", Phone.dialogMessage());
		phone.click("OK").login("nobody", "pw");
		assertEquals("Login failed: Invalid username", Phone.dialogMessage());
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// This line number is what the login is expected to sync as bob's contact on the server.
		shadowOf(telephony).setLine1Number("5557654321");
		// The login runs in the background: its progress dialog shows before anything opens, and
		// it is gone once the tab host opens.
		phone.click("OK").start().type(R.id.username, "bob").type(R.id.password, "pw");
		phone.top().findViewById(R.id.loginButton).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// peekNextStartedActivity looks without consuming, so the later follow still sees the
		// start once the login finishes.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		phone.follow();
		assertFalse(progress.isShowing());
		assertEquals(ScrollableTabHost.class, phone.top().getClass());
		// The contact sync runs apart from the login, so the test polls up to 50 times at 100 ms,
		// about five seconds, before asserting.
		for (int i = 0; i < 50 && !"5557654321".equals(new wd_remoteDatabase().getUserContact(1)); i++) {
			Thread.sleep(100);
		}
		assertEquals("the phone's number is synced", "5557654321", new wd_remoteDatabase().getUserContact(1));
		wd_DatabaseHelper local = new wd_DatabaseHelper(phone.top(), "hunt.db", null, 1);
		assertEquals(1, local.getUserId("bob"));
		assertEquals("Marquette", local.getUser(1).city);
	}

	@Test
	public void offlineTheLocalCopyLogsInFromTheKeyboardAndRememberedFieldsAreFilled() throws Exception {
		// Logging in online once leaves bob in the phone's database, which the offline login below
		// relies on.
		phone = Phone.online().register("bob", "pw");
		phone.login("bob", "pw");
		phone.stop();
		phone = Phone.offline().start();
		EditText password = (EditText) phone.type(R.id.username, "bob").type(R.id.password, "pw").top().findViewById(R.id.password);
		((CheckBox) phone.top().findViewById(R.id.passCheck)).setChecked(true);
		// IME_ACTION_GO on the password field submits the form from the keyboard, with the
		// remember box ticked.
		password.onEditorAction(EditorInfo.IME_ACTION_GO);
		phone.follow();
		assertEquals(ScrollableTabHost.class, phone.top().getClass());

		// Opening the login screen again shows what was remembered: the name, the password and the
		// ticked box.
		phone.start();
		assertEquals("bob", text(phone, R.id.username));
		assertEquals("pw", text(phone, R.id.password));
		assertTrue(((CheckBox) phone.top().findViewById(R.id.passCheck)).isChecked());
	}

	@Test
	public void profileShowsTheUserAndEditProfileChangesIt() throws Exception {
		phone = Phone.online().register("bob", "pw").click("Profile");
		assertEquals("Username: bob", text(phone, R.id.text_username));
		// The registration gave no state, yet the profile shows AL.
		assertEquals("State: AL", text(phone, R.id.text_state));

		phone.click("Edit Profile").type(R.id.username, "robert").type(R.id.city, "Escanaba").click("Update");
		// After Update the app returns to the profile screen, which already shows the new values.
		assertEquals(wd_profile.class, phone.screen().getClass());
		assertEquals("Username: robert", text(phone, R.id.text_username));
		assertEquals("City: Escanaba", text(phone, R.id.text_city));
		// The rename also reaches the application's stored username, not only the profile screen.
		assertEquals("robert", data().getUsername());
	}

	@Test
	public void changePasswordChecksTheMatchAndTheNewPasswordLogsIn() throws Exception {
		phone = Phone.online().register("bob", "pw").click("Profile").click("Change Password");
		phone.type(R.id.password, "new").type(R.id.confirm_password, "other").click("Update");
		assertEquals("Passwords do not match, please try again", Phone.dialogMessage());
		phone.click("OK").type(R.id.confirm_password, "new").click("Update");
		assertEquals("Your password was successfully changed", Phone.dialogMessage());
		phone.click("OK");
		assertEquals(ScrollableTabHost.class, phone.top().getClass());

		// A login with the new password succeeds, so the change reached the store that login
		// checks.
		phone.login("bob", "new");
		assertEquals(ScrollableTabHost.class, phone.top().getClass());
	}
}
