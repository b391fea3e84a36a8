/*
 * Checks the emergency tab through its UI: saving a contact number, then the texts the emergency
 * button sends, read back from Robolectric's SmsManager shadow. The button is refused first
 * without a GPS fix and then without a contact. Once both exist it sends one multipart text to the
 * contact, and once an accepted friend's contact has reached the phone, a later press texts that
 * friend too.
 */
package com.callanix.hunterelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

/** The emergency contact and the emergency button. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyTest {
	Phone phone;

	@After
	public void tearDown() {
		phone.stop();
	}

	static ShadowSmsManager.TextMultipartParams lastSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
	}

	/** The last text sent, its parts joined as the receiving phone joins them. */
	static String lastText() {
		// Joining the parts in order gives back the whole text before it was split, so it can be
		// compared with the full expected message.
		return String.join("", lastSms().getParts());
	}

	@Test
	public void theContactIsSavedWithoutSeparatorsAndShownAgainAndAShortNumberIsRefused() throws Exception {
		phone = Phone.online();
		FriendsTest.user("bob", "5550001");
		// Five digits are too few to pass as a mobile number.
		phone.login("bob", "pw").click("Emergency").type(R.id.contact, "12345").click("Save");
		assertEquals("Please enter a valid mobile phone number", Phone.dialogMessage());
		phone.click("OK").type(R.id.contact, "(555) 123-4567").click("Save");
		assertEquals("Your emergency contact has been saved", Phone.dialogMessage());

		phone.login("bob", "pw").click("Emergency");
		// The parentheses, space and dash typed earlier are stripped before storage, leaving ten
		// digits.
		assertEquals("5551234567", ((TextView) phone.screen().findViewById(R.id.contact)).getText().toString());
	}

	@Test
	public void theButtonTextsTheContactAndEachAcceptedFriendWithMyLocation() throws Exception {
		phone = Phone.online();
		// A long name and a full-precision fix make the text longer than one SMS.
		String bob = "bartholomew.of.the.upper.peninsula";
		FriendsTest.user(bob, "5550001");
		FriendsTest.user("ann", "5550002");
		// The friendship is entered in both directions, 1 to 2 and 2 to 1, which makes ann an
		// accepted friend of bob.
		new wd_remoteDatabase().addFriend(1, 2);
		new wd_remoteDatabase().addFriend(2, 1);
		phone.login(bob, "pw").click("Emergency").click(ImageButton.class);
		assertEquals("Your location could not be found, please make sure you GPS is turned on", Phone.dialogMessage());

		phone.click("OK").fix(42.912345678912, -85.512345678912).click(ImageButton.class);
		assertEquals("You must enter an emergency contact to send an emergency message!", Phone.dialogMessage());

		String text = wd_SmsSender.messageEStart + bob + "\nLat: 42.912345678912\nLong: -85.512345678912" + wd_SmsSender.messageEBody;
		phone.click("OK").type(R.id.contact, "5559990000").click(ImageButton.class);
		assertEquals("5559990000", lastSms().getDestinationAddress());
		// The long name and the full-precision coordinates push the text past one SMS, so it goes
		// out as two parts.
		assertEquals(2, lastSms().getParts().size());
		assertEquals(text, lastText());
		// The second part carries its own sent intent.
		assertNotNull(lastSms().getSentIntents().get(1));

		// Opening Friends syncs ann's contact into the local database; the loop polls for it for
		// up to five seconds before the button is pressed again.
		phone.click("Friends");
		wd_DatabaseHelper local = new wd_DatabaseHelper(RuntimeEnvironment.getApplication(), "hunt.db", null, 1);
		for (int i = 0; i < 50 && local.getUserContact(2) == null; i++) {
			Thread.sleep(100);
		}
		phone.click("Emergency").click(ImageButton.class);
		// The last message sent goes to ann's number and carries the same text as the one sent to
		// the contact.
		assertEquals("5550002", lastSms().getDestinationAddress());
		assertEquals(text, lastText());
	}
}
