/*
 * Builds the app's three kinds of outgoing text (emergency alert, response and invitation) and
 * sends each through the platform's default SmsManager. Emergency and response bodies share one
 * layout: a header line, then Name, Lat and Long lines. That is the layout
 * ScrollableTabHost.parseSms matches on the receiving phone, so changing these prefixes without
 * changing its patterns leaves received texts unrecognised.
 */
package com.callanix.hunterelite;

import android.app.Activity;
import android.app.PendingIntent;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.Collections;

public class wd_SmsSender extends Activity {
	static SmsManager _SmsManager;
	static String messageEStart = "Hunter Elite: Emergency\n" + "Name: ";
	static String messageRStart = "Hunter Elite: Response\n" + "Name: ";
	static String messageLat = "\nLat: ";
	static String messageLng = "\nLong: ";
	/**
	 * Begins with a newline, which supplies the newline after the Long value that the receiving
	 * pattern needs.
	 */
	static String messageEBody = "\nhas activated the emergency button and may be in trouble!";
	static String messageRBody = "\nhas responded to you request and is on the way!";
	static String messageIStart = " has invited you to install the Hunter Elite app click to download. https://play.google.com/store/search?q=pub:Example+Developer";

	/**
	 * SentPI and DeliveredPI may be null. The other two senders pass null and get no send or
	 * delivery callbacks. A text longer than one SMS goes in parts, each part with both intents.
	 */
	public static void sendEmergencySms(String phoneNumber, String username,
			String lat, String lng, PendingIntent SentPI, PendingIntent DeliveredPI) {

		String messageFinal = messageEStart + username + messageLat + lat
				+ messageLng + lng + messageEBody;
		// The manager is kept in a shared static field, so each send replaces it.
		_SmsManager = SmsManager.getDefault();
		// The intent lists below are sized to the part count so every part has an entry.
		ArrayList<String> parts = _SmsManager.divideMessage(messageFinal);
		_SmsManager.sendMultipartTextMessage(phoneNumber, null, parts,
				new ArrayList<PendingIntent>(Collections.nCopies(parts.size(), SentPI)),
				new ArrayList<PendingIntent>(Collections.nCopies(parts.size(), DeliveredPI)));
	}

	public static void sendResponseSms(String phoneNumber, String username,
			String lat, String lng) {
		String messageFinal = messageRStart + username + messageLat + lat
				+ messageLng + lng + messageRBody;
		_SmsManager = SmsManager.getDefault();
		_SmsManager.sendMultipartTextMessage(phoneNumber, null, _SmsManager.divideMessage(messageFinal), null, null);
	}
	
	public static void sendInviteSms(String phoneNumber, String username) {
		// The username comes first, joined to the invitation text only by the leading space in
		// messageIStart.
		String messageFinal =  username + messageIStart;
		_SmsManager = SmsManager.getDefault();
		_SmsManager.sendMultipartTextMessage(phoneNumber, null, _SmsManager.divideMessage(messageFinal), null, null);
	}
}
