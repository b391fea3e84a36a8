/*
 * Logs bob in against a local server where FriendsTest.user has created bob and ann, then delivers
 * hand-built SMS-DELIVER PDUs through the SMS_RECEIVED broadcast. Each test checks the dialog
 * shown and, for an emergency, the reply text. sent() rebuilds message text from wd_SmsSender's
 * constants, so the tests follow whatever those constants hold. Every test must assign phone,
 * because tearDown calls phone.stop().
 */
package com.callanix.hunterelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Incoming emergency and response texts, through wd_SmsReceiver as the manifest declares it. */
@RunWith(RobolectricTestRunner.class)
public class SmsTest {
	static final String ANN = "+15550002";
	Phone phone;

	@After
	public void tearDown() {
		phone.stop();
	}

	/** A GSM SMS-DELIVER PDU from a number, its text in the 7-bit default alphabet. */
	static byte[] pdu(String from, String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Drops the leading '+'; the number is then written with address type 0x91, international.
		String digits = from.substring(1);
		// Service centre address length 0, then first octet 0x04: message type SMS-DELIVER with no
		// more messages to send.
		out.write(0x00);
		out.write(0x04);
		// The address length counts digits, not octets.
		out.write(digits.length());
		out.write(0x91);
		// Digits go in swapped pairs, and an odd count pads the last high nibble with F. For
		// example, "15550002" gives 0x51 0x55 0x00 0x20.
		for (int i = 0; i < digits.length(); i += 2) {
			int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
			out.write(high << 4 | digits.charAt(i) - '0');
		}
		// Protocol identifier 0 and data coding scheme 0, the default 7-bit alphabet.
		out.write(0x00);
		out.write(0x00);
		// A fixed seven-octet service centre timestamp.
		out.write(new byte[] { 0x62, 0x21, 0x51, 0x21, 0x00, 0x00, 0x00 }, 0, 7);
		// The user data length counts septets, one per character.
		out.write(text.length());
		int bits = 0;
		int pending = 0;
		// Packs 7 bits per character, least significant first. Characters are written by their
		// char codes, which coincide with the GSM default alphabet for letters, digits and space.
		// For example, "hi" gives 0xE8 and then 0x34 for the leftover 6 bits.
		for (char c : text.toCharArray()) {
			pending |= c << bits;
			bits += 7;
			while (bits >= 8) {
				out.write(pending & 0xFF);
				pending >>>= 8;
				bits -= 8;
			}
		}
		if (bits > 0) {
			out.write(pending);
		}
		return out.toByteArray();
	}

	/** ann's phone texts this phone what her wd_SmsSender builds. */
	void receive(String text) {
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] { pdu(ANN, text) });
		// "3gpp" tells the platform to parse the PDUs as GSM messages.
		sms.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		phone.follow();
	}

	static String sent(boolean emergency, String name, String lat, String lng) {
		return (emergency ? wd_SmsSender.messageEStart : wd_SmsSender.messageRStart) + name + wd_SmsSender.messageLat + lat
				+ wd_SmsSender.messageLng + lng + (emergency ? wd_SmsSender.messageEBody : wd_SmsSender.messageRBody);
	}

	void bobWithAnnOnTheServer() throws Exception {
		phone = Phone.online();
		FriendsTest.user("bob", "5550001");
		FriendsTest.user("ann", "5550002");
		// This fix comes before any SMS, so bob's reply carries 42.9,-85.5.
		phone.login("bob", "pw").fix(42.9, -85.5);
	}

	@Test
	public void anEmergencyIsConfirmedWithMyLocationAndTheMapCentresOnTheSender() throws Exception {
		bobWithAnnOnTheServer();
		// The Map tab is opened first so that wd_mapView.mapView exists; 43.1 degrees later reads
		// back as 43100000 micro-degrees.
		phone.click("Map").click("Emergency");
		receive(sent(true, "ann", "43.1", "-85.2"));
		assertEquals("ann has activated their emergency button, would you like to confirm their status?", Phone.dialogMessage());
		phone.click("Yes");
		assertEquals(ANN, EmergencyTest.lastSms().getDestinationAddress());
		assertEquals(sent(false, "bob", "42.9", "-85.5"), EmergencyTest.lastText());
		assertEquals(2, wd_mapView.emergencyUsers.get(0).userId);
		assertEquals(43100000, wd_mapView.mapView.getMapCenter().getLatitudeE6());
	}

	@Test
	public void anEmergencyBeforeTheScreenIsOpenedShowsOnceWhenItOpens() throws Exception {
		bobWithAnnOnTheServer();
		// Arrives while home is showing; its dialog waits for the Emergency screen and must not
		// come back on the next visit.
		receive(sent(true, "ann", "43.1", "-85.2"));
		assertNull(Phone.dialog());
		phone.click("Emergency");
		assertEquals("ann has activated their emergency button, would you like to confirm their status?", Phone.dialogMessage());
		phone.click("No").click("Home").click("Emergency");
		assertNull(Phone.dialog());
	}

	@Test
	public void aResponseSaysTheFriendIsOnTheWayAndOtherTextsShowNothing() throws Exception {
		bobWithAnnOnTheServer();
		phone.click("Emergency");
		// A text in neither format shows no dialog, both before and after a response.
		receive("See you at the cabin");
		assertNull(Phone.dialog());
		receive(sent(false, "ann", "43.1", "-85.2"));
		assertEquals("ann has responded to you request and is on the way!", Phone.dialogMessage());
		phone.click("Ok");
		receive("See you at the cabin");
		assertNull(Phone.dialog());
	}
}
