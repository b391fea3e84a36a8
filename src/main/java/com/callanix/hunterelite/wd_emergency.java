package com.callanix.hunterelite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import java.util.ArrayList;

/**
 * Emergency Screen - Allows user to contact their emergency contact and send
 * notification messages to all of their friends in the application
 * 
 * @see Activity
 */
public class wd_emergency extends Activity {

	/**
	 * Static so that update() and showMessage() can build dialogs and query the databases. It is
	 * set in onCreate, so those static methods work only after this screen has been created.
	 */
	static Context context;
	ImageButton eButton;
	PendingIntent sentPI;
	PendingIntent deliveredPI;
	BroadcastReceiver sentReceiver, deliveredReceiver;
	Long time;
	static int messageType;
	static boolean newUser = false;
	static boolean newMessage = false;
	static boolean newLocation = false;
	/**
	 * Stays null until onCreate finds the view. The emergency button handler reads it on every
	 * click.
	 */
	static EditText contact = null;
	static String theirUsername, theirNumber, theirLat, theirLng, message;
	static String myUsername, myLat, myLng;
	static int theirUserId;
	static int index;
	static boolean task = false;
	/**
	 * IDs of confirmed friends, each of whom gets an emergency SMS. updateFriends replaces the
	 * whole list, and wd_friends calls it each time it rebuilds its lists.
	 */
	static ArrayList<Integer> friends = new ArrayList<Integer>();

	wd_data data;
	SharedPreferences mySharedPreferences;
	User myUser;
	int mode = Activity.MODE_PRIVATE;

	/**
	 * Called when the application is first launched, sets layout, creates
	 * database object, intent filter, sets onClick listeners
	 * 
	 * @param savedInstanceState
	 *            A previous save state (not used)
	 * @return nothing
	 */
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.wd_emergency);

		context = this;

		mySharedPreferences = getSharedPreferences("mapFile",
				mode);

		data = (wd_data) getApplicationContext();
		index = data.getUserIndex();

		eButton = (ImageButton) findViewById(R.id.emergencyButton);

		// Creates remote database object
		wd_remoteDatabase remoteDb = new wd_remoteDatabase();
		User curUser = remoteDb.getUsername(index, this);

		myUsername = curUser.username;

		String SENT = "SMS_SENT";
		String DELIVERED = "SMS_DELIVERED";

		// Both intents use request code 0, but their actions differ, so they are separate
		// PendingIntents. The action strings must match the receiver filters registered below.
		sentPI = PendingIntent.getBroadcast(this, 0, new Intent(SENT), 0);

		deliveredPI = PendingIntent.getBroadcast(this, 0,
				new Intent(DELIVERED), 0);

		// Intent filter for SMS sent; both receivers are unregistered in onDestroy
		registerReceiver(sentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Result codes not listed here show no dialog.
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					showStdMessage(4, null);
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					showStdMessage(5, "Generic Failure");
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					showStdMessage(5, "No Service");
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					showStdMessage(5, "Null PDU");
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					showStdMessage(5, "Radio Off");
					break;
				}
			}
		}, new IntentFilter(SENT));

		// Intent filter for SMS delivered
		registerReceiver(deliveredReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					showStdMessage(6, null);
					break;
				case Activity.RESULT_CANCELED:
					showStdMessage(7, null);
					break;
				}
			}
		}, new IntentFilter(DELIVERED));

		// onClick listener for emergency button
		eButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Coord myCoord = remoteDb.getCurrentLoc(index, context);

				// An id of -1 means no current location. Nothing is sent to anyone and message 8
				// is shown.
				if (myCoord.id != -1) {

					// An empty contact field shows message 1, but friends are still messaged
					// below. Only this SMS carries sentPI and deliveredPI, so the sent and
					// delivered dialogs report on the contact's message alone.
					if (!contact.getText().toString().equals("")) {
						// Latitude comes from y and longitude from x, the same mapping showMessage
						// uses.
						wd_SmsSender.sendEmergencySms(contact.getText()
								.toString(), myUsername, myCoord.y.toString(),
								myCoord.x.toString(), sentPI, deliveredPI);
					}

					else {
						showStdMessage(1, null);

					}

					// Gets current location and sends emergency messages to all
					// of users friends
					wd_DatabaseHelper helper = new wd_DatabaseHelper(context,
							"hunt.db", null,
							1);

					for (int i = 0; i < friends.size(); i++) {

						String friendContact = helper.getUserContact(friends
								.get(i).intValue());

						// Friends with no contact stored in the local database are skipped.
						if (friendContact != null && !friendContact.equals(""))
							wd_SmsSender.sendEmergencySms(friendContact,
									myUsername, myCoord.y.toString(),
									myCoord.x.toString(), null, null);
					}

				}

				else
					showStdMessage(8, null);

			}
		});

		contact = (EditText) findViewById(R.id.contact);

		// Gets information from scrollable tab host (if screen accessed this
		// way)
		theirUsername = ScrollableTabHost.getTheirUsername();
		theirUserId = remoteDb.getUserId(theirUsername, this);
		theirLat = ScrollableTabHost.getTheirLat();
		theirLng = ScrollableTabHost.getTheirLng();
		messageType = ScrollableTabHost.getMessageType();
		theirNumber = ScrollableTabHost.getTheirNumber();

		// Must run after the view lookup above, or contact is still null.
		contact.setText((remoteDb.getEmergencyContact(index, this)));

		ScrollableTabHost.setEmergencyStarted(true);

		// Determines if there is new information from scrollable tab host (if
		// screen accessed this way)
		task = ScrollableTabHost.getEmergencyTaskFlag();

		// The pending tab host message is handled once. task must stay true while update() runs,
		// because showMessage() checks it to show the dialog even when nothing changed. It is
		// cleared both here and on the tab host afterwards so it does not repeat.
		if (task) {
			update();
			task = false;
			ScrollableTabHost.setEmergencyTaskFlag(false);
		}

		// Saves new emergency contact to the data base
		Button save = (Button) findViewById(R.id.saveButton);
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Removes common separators, for example "(555) 123-4567" becomes "5551234567",
				// which is 10 characters. Any other character still counts toward the minimum of
				// 7.
				String stripContact = contact.getText().toString()
						.replace(" ", "").replace("(", "").replace(")", "")
						.replace("-", "").replace(".", "");

				if (stripContact.length() < 7)
					showStdMessage(3, null);
				else {
					wd_remoteDatabase remoteDb = new wd_remoteDatabase();
					remoteDb.setEmergencyContact(index, stripContact, context);
					showStdMessage(2, null);
				}

			}
		});

	}

	/**
	 * Sets up alert box and response
	 * 
	 * @param Context
	 *            passedContext, not used; the alert box is shown on the
	 *            emergency screen
	 * @return nothing
	 */
	public static void showMessage(Context passedContext) {

		// Creates remote database object and gets current user information
		wd_remoteDatabase remoteDb = new wd_remoteDatabase();
		// Fetched on every call, including the newLocation branch, which does not use it.
		Coord myCoord = remoteDb.getCurrentLoc(index, context);

		Coord theirCoord = new Coord();

		// This screen has the request, response or is in the map
		if (newUser || newMessage || task) {
			if (theirUsername != null) {

				final AlertDialog.Builder alertbox = new AlertDialog.Builder(
						context);

				// Determines the type of message received (1 = request,
				// 2 = response)
				switch (messageType) {
				case 1:
					message = theirUsername
							+ " has activated their emergency button, would you like to confirm their status?";
					alertbox.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {

								public void onClick(
										DialogInterface arg0, int arg1) {
									// Sends the location captured when the dialog was built, not
									// at the moment of the click.
									wd_SmsSender.sendResponseSms(theirNumber,
											myUsername, myCoord.y.toString(),
											myCoord.x.toString());

								}
							});
					alertbox.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface arg0, int arg1) {

								}
							});
					break;

				case 2:
					message = theirUsername
							+ " has responded to you request and is on the way!";
					alertbox.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {

								public void onClick(
										DialogInterface arg0, int arg1) {

								}
							});

					break;
				}

				alertbox.setMessage(message);
				alertbox.show();

				// Longitude goes to x and latitude to y. If either fails to parse, the marker is
				// skipped silently and the dialog has already been shown.
				theirCoord.userId = theirUserId;
				try {
					theirCoord.x = Double.parseDouble(theirLng);
					theirCoord.y = Double.parseDouble(theirLat);

					wd_mapView.addToEmergency(theirCoord);
					wd_mapView.goToEmergencyLocation(theirCoord.userId);
				} catch (NumberFormatException nfe) {
				}

			}
		}

		// Send updated friend location if still tracking
		else if (newLocation) {
			theirCoord.userId = theirUserId;
			try {
				theirCoord.x = Double.parseDouble(theirLng);
				theirCoord.y = Double.parseDouble(theirLat);

				wd_mapView.updateEmergency(theirCoord);

			} catch (NumberFormatException nfe) {
			}

		}

	}

	/**
	 * Determines new and existing information from scrollable tab host (if
	 * screen accessed this way)
	 * 
	 * @return nothing
	 */
	public static void update() {
		// Reset on every call so that at most one flag is set afterwards.
		newUser = false;
		newMessage = false;
		newLocation = false;

		String inUsername = ScrollableTabHost.getTheirUsername();
		String inNumber = ScrollableTabHost.getTheirNumber();
		String inLat = ScrollableTabHost.getTheirLat();
		String inLng = ScrollableTabHost.getTheirLng();
		int inMessageType = ScrollableTabHost.getMessageType();

		// The tab host must supply a non-null username here. A different user replaces every
		// stored value, including a fresh user ID lookup.
		if (inUsername.equals(theirUsername)) {
			// For the same user and type only the coordinates are compared, and theirNumber is
			// left unchanged.
			if (inMessageType == messageType) {

				// Checks to see if location is different, if so updates
				// location information
				if (!inLat.equals(theirLat) || !inLng.equals(theirLng)) {
					newLocation = true;
					theirLat = inLat;
					theirLng = inLng;
				}
			} else {
				newMessage = true;
				messageType = inMessageType;
				theirLat = inLat;
				theirLng = inLng;
			}
		} else {
			newUser = true;
			wd_remoteDatabase remoteDb = new wd_remoteDatabase();
			theirUsername = inUsername;
			theirUserId = remoteDb.getUserId(theirUsername, context);
			theirNumber = inNumber;
			theirLat = inLat;
			theirLng = inLng;
			messageType = inMessageType;
		}

		// Acts on the flags set just above.
		showMessage(context);

	}

	/**
	 * Automatic responses to alerting of someones emergency
	 * 
	 * @param String
	 *            answer, yes or no
	 * @param int messageType, type of message (request or response)
	 * @return nothing
	 */
	public void alertBoxTask(String answer, int messageType) {
		switch (messageType) {
		case 1:
			if (answer == "yes") {
				wd_SmsSender.sendResponseSms(theirNumber, myUsername, myLat,
						myLng);
			}
			break;

		}
	}

	/**
	 * Alerts user based on different triggers as they use the page, such as
	 * a missing contact or the result of sending an emergency message
	 * 
	 * @param int messageId, Defines the type of message being sent
	 * @param String error, error text shown when a message did not send
	 * @return nothing
	 */
	public void showStdMessage(int messageId, String error) {

		final AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

		String noContactMessage = "You must enter an emergency contact to send an emergency message!";
		String contactSavedMessage = "Your emergency contact has been saved";
		String invalidNumberMessage = "Please enter a valid mobile phone number";
		String sentMessage = "Your emergency message has been sent";
		// error is appended here but used only by message 5. For the other IDs it is null and this
		// string is not shown.
		String sendFailedMessage = "Your emergency message did not send\nError: "
				+ error;
		String deliveredMessage = "Your emergency message was delivered sucessfully";
		String notDeliveredMessage = "Your emergency message was not delivered";
		String noLocationMessage = "Your location could not be found, please make sure you GPS is turned on";

		alertbox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});

		// IDs: 1 no contact, 2 saved, 3 invalid number, 4 sent, 5 send failed, 6 delivered, 7 not
		// delivered, 8 no location. Any other ID shows nothing.
		switch (messageId) {
		case 1:
			alertbox.setMessage(noContactMessage);
			alertbox.show();
			break;
		case 2:
			alertbox.setMessage(contactSavedMessage);
			alertbox.show();
			break;
		case 3:
			alertbox.setMessage(invalidNumberMessage);
			alertbox.show();
			break;
		case 4:
			alertbox.setMessage(sentMessage);
			alertbox.show();
			break;
		case 5:
			alertbox.setMessage(sendFailedMessage);
			alertbox.show();
			break;
		case 6:
			alertbox.setMessage(deliveredMessage);
			alertbox.show();
			break;
		case 7:
			alertbox.setMessage(notDeliveredMessage);
			alertbox.show();
			break;
		case 8:
			alertbox.setMessage(noLocationMessage);
			alertbox.show();
			break;
		}
	}

	/**
	 * Sets emergency friends for when sending a message to each user
	 * 
	 * @param ArrayList
	 *            <Integer> myFriends, list of users ID
	 * @return nothing
	 */
	public static void updateFriends(ArrayList<Integer> myFriends) {
		friends = new ArrayList<Integer>();
		// Keeps the caller's list object as is, without copying it.
		friends = myFriends;

	}

	/**
	 * Sets message type and accesses information from scrollable tab host
	 * 
	 * @return nothing
	 */
	public void onResume() {
		super.onResume();

		// Refreshes the stored values but does not call update(), so no dialog appears and
		// theirUserId is not looked up again.
		theirUsername = ScrollableTabHost.getTheirUsername();
		theirNumber = ScrollableTabHost.getTheirNumber();
		theirLat = ScrollableTabHost.getTheirLat();
		theirLng = ScrollableTabHost.getTheirLng();
		messageType = ScrollableTabHost.getMessageType();
	}

	/**
	 * Marks the emergency screen as no longer started
	 * 
	 * @return nothing
	 */
	public void onDestroy() {
		ScrollableTabHost.setEmergencyStarted(false);
		unregisterReceiver(sentReceiver);
		unregisterReceiver(deliveredReceiver);
		super.onDestroy();
	}

}
