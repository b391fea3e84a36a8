package com.callanix.hunterelite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Friends Screen - Allows user view friends information and interact with
 * them
 * 
 * @see Activity
 */
public class wd_friends extends Activity {

	static Context context;
	SharedPreferences mySharedPreferences;
	int mode = Activity.MODE_PRIVATE;

	/**
	 * Static so the static list methods can reach it. It is set in onCreate.
	 */
	static int myIndex;

	wd_data data;

	static ListView friends;
	static Bitmap green;
	static Bitmap yellow;
	static Drawable acceptDrawable, goToMapDrawable;

	/**
	 * Rebuilt by updateFriends. combinedList and statusList are parallel, where 1 means in both
	 * remote lists, 2 means in getFriends only and 3 means in getFriended only.
	 */
	static ArrayList<Integer> friendsList, friendedList, confirmedList, pendingList, requestList, combinedList,
			statusList;
	static ArrayList<String> nameList;

	/**
	 * Called when the application is first launched, sets layout, creates
	 * database object, listview, sets onClick listeners
	 * 
	 * @param savedInstanceState
	 *            A previous save state (not used)
	 * @return nothing
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wd_friends);

		context = this;

		mySharedPreferences = getSharedPreferences("mapFile", mode);

		data = (wd_data) getApplicationContext();
		myIndex = data.getUserIndex();

		friends = (ListView) findViewById(R.id.listView);

		green = BitmapFactory.decodeResource(getResources(), R.drawable.friend_photo_green);
		yellow = BitmapFactory.decodeResource(getResources(), R.drawable.friend_photo_yellow);

		// Add friend...
		Button add = (Button) findViewById(R.id.addButton);
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				showAddButtonPressed();

			}
		});

		acceptDrawable = getResources().getDrawable(R.drawable.accept);
		goToMapDrawable = getResources().getDrawable(R.drawable.go_to_map);

	}

	/**
	 * Asks the user for a username to send a friend request to
	 * 
	 * @return nothing
	 */
	public void showAddButtonPressed() {

		String str = "Please enter a username to send a friend request to";

		String myUsername = data.getUsername();

		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

		final EditText input = new EditText(this);

		alertbox.setMessage(str);
		alertbox.setView(input);

		alertbox.setPositiveButton("Add", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {

				// The input is trimmed both for this comparison and for the lookup below.
				if (input.getText().toString().trim().equals(myUsername)) {

					showStdMessage(1);

				} else {

					wd_remoteDatabase remoteDb = new wd_remoteDatabase();

					int friendId = remoteDb.getUserId(input.getText().toString().trim(), context);

					// -1 means no such username, so the user is offered an invitation instead.
					if (friendId != -1) {
						remoteDb.addFriend(myIndex, friendId);
						setListView();
					}

					else
						showNoFriendMessage();

				}

			}
		});
		alertbox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});
		alertbox.show();

	}

	/**
	 * Accepts a new friend request from a user
	 * 
	 * @param int id, user ID of user wanting to be friends
	 * @return nothing
	 */
	public static void acceptFriendRequest(int id) {

		wd_remoteDatabase remoteDb = new wd_remoteDatabase();
		remoteDb.addFriend(myIndex, id);
		setListView();

	}

	/**
	 * Sets up listview for friend action interaction
	 * 
	 * @return nothing
	 */
	public static void setListView() {

		wd_remoteDatabase remoteDb = new wd_remoteDatabase();
		updateFriends(myIndex, context);

		// With no entries the adapter is taken away, so the list shows no earlier contents.
		if (combinedList.size() > 0) {

			nameList = remoteDb.getFriendNames(combinedList);

			MyInfoAdapter adapter = new MyInfoAdapter(context, nameList, combinedList, statusList, green, yellow,
					context, acceptDrawable, goToMapDrawable);

			friends.setAdapter(adapter);

		} else {

			friends.setAdapter(null);

		}

	}

	/**
	 * Updates list of confirmed friends and displays to user, and also saves
	 * copies of this information locally
	 * 
	 * @param int passedIndex, current user ID
	 * @param Context
	 *            passedcontext, the current activity
	 * @return nothing
	 */
	public static void updateFriends(int passedIndex, Context passedContext) {

		wd_remoteDatabase remoteDb = new wd_remoteDatabase();

		friendsList = new ArrayList<Integer>();
		friendedList = new ArrayList<Integer>();
		confirmedList = new ArrayList<Integer>();
		pendingList = new ArrayList<Integer>();
		requestList = new ArrayList<Integer>();
		combinedList = new ArrayList<Integer>();
		statusList = new ArrayList<Integer>();
		nameList = new ArrayList<String>();

		final Context passedContext2 = passedContext;

		friendsList = remoteDb.getFriends(passedIndex);
		friendedList = remoteDb.getFriended(passedIndex);

		// Example: friends [4, 7] and friended [7, 9] give combinedList [4, 7, 9] and statusList
		// [2, 1, 3].
		for (int i = 0; i < friendsList.size(); i++) {

			boolean confirmFlag = false;

			int id1 = friendsList.get(i).intValue();

			for (int j = 0; j < friendedList.size(); j++) {

				int id2 = friendedList.get(j).intValue();

				if (id1 == id2) {

					confirmedList.add(id1);
					combinedList.add(id1);
					statusList.add(1);
					confirmFlag = true;

					break;

				}

			}

			if (!confirmFlag) {

				pendingList.add(id1);
				combinedList.add(id1);
				statusList.add(2);

			}

		}

		// Checked against confirmedList only. An ID from getFriends that is absent from
		// friendedList can never match here.
		for (int i = 0; i < friendedList.size(); i++) {

			boolean confirmFlag = false;

			int id1 = friendedList.get(i).intValue();

			for (int j = 0; j < confirmedList.size(); j++) {

				int id2 = confirmedList.get(j).intValue();

				if (id1 == id2) {

					confirmFlag = true;
					break;

				}

			}

			if (!confirmFlag) {

				requestList.add(id1);
				combinedList.add(id1);
				statusList.add(3);

			}

		}

		// Separate thread saves updated information locally, from this call's own list, which a
		// later call replaces and does not change
		final ArrayList<Integer> confirmedList2 = confirmedList;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				updateLocalDatabase(passedContext2, confirmedList2);
			}
		});
		thread.start();

		// Only confirmed friends go to the map and emergency screens. Pending entries and requests
		// are left out.
		wd_mapView.updateFriends(confirmedList);
		wd_emergency.updateFriends(confirmedList);

	}

	/**
	 * Saved any user information from confirmed friend requests locally
	 * 
	 * @param Context
	 *            passedContext, the current activity
	 * @param confirmedList
	 *            the confirmed friends to save
	 * @return nothing
	 */
	public static void updateLocalDatabase(Context passedContext, ArrayList<Integer> confirmedList) {

		wd_DatabaseHelper helper = new wd_DatabaseHelper(passedContext, "hunt.db", null,
				1);

		wd_remoteDatabase remoteDb = new wd_remoteDatabase();

		User myUser = new User();

		for (int i = 0; i < confirmedList.size(); i++) {

			int id = confirmedList.get(i).intValue();

			myUser = helper.getUser(id);

			// The local helper returns an id of -1 for a user not yet stored, and that user is
			// then fetched remotely and saved.
			if (myUser.id == -1) {

				myUser = remoteDb.getUser(confirmedList.get(i).intValue(), context);

				helper.addUserTable(myUser, false);

			}

		}

		for (int i = 0; i < confirmedList.size(); i++) {

			int id = confirmedList.get(i).intValue();

			String localContact = helper.getUserContact(id);

			String remoteContact = remoteDb.getUserContact(id);

			// The local contact is replaced only when both contacts are present and differ.
			if (localContact != null && remoteContact != null) {

				if (!localContact.equals(remoteContact)) {

					myUser = new User();
					myUser = helper.getUser(id);
					myUser.contact = remoteContact;

					helper.updateUser(myUser, false);

				}
			}

		}

	}

	/**
	 * Alerts user based on different triggers as they use the page, such as
	 * trying to add themselves as a friend
	 * 
	 * @param int messageId, Defines the type of message being sent
	 * @return nothing
	 */
	public void showStdMessage(int messageId) {

		final AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

		String selfAddMessage = "You cannot add yourself as a friend, you do have friends don't you?";
		String invalidUsernameMessage = "The username you entered is not a valid username";

		alertbox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});

		// Any other ID shows nothing.
		switch (messageId) {
		case 1:
			alertbox.setMessage(selfAddMessage);
			alertbox.show();
			break;
		case 2:
			alertbox.setMessage(invalidUsernameMessage);
			alertbox.show();
			break;
		}
	}

	/**
	 * Asks user if they want to send an invitation to try to get them on
	 * board with Hunter Elite
	 * 
	 * @return nothing
	 */
	public void showNoFriendMessage() {

		final AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

		String str = "The username you entered does not exist. Would you like to invite them to download Hunter Elite?";

		alertbox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				showInviteMessage();
			}
		});

		alertbox.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});
		alertbox.setMessage(str);
		alertbox.show();

	}

	/**
	 * Asks user for a phone number to send the invitation text message to
	 * 
	 * @return nothing
	 */
	public void showInviteMessage() {

		final AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

		String str = "Please enter the phone number of the person you would like to invite to install Hunter Elite";

		final EditText input = new EditText(this);

		wd_DatabaseHelper helper = new wd_DatabaseHelper(context, "hunt.db", null,
				1);
		// Read from the local database once, when the dialog is built.
		final User user = helper.getUsername(myIndex);

		// Gives a phone keypad only. The text is passed to sendInviteSms exactly as typed.
		input.setInputType(InputType.TYPE_CLASS_PHONE);

		alertbox.setView(input);

		alertbox.setPositiveButton("Send", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {

				wd_SmsSender.sendInviteSms(input.getText().toString(), user.username);

			}
		});

		alertbox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});

		alertbox.setMessage(str);

		alertbox.show();

	}

	/**
	 * Sets up list view that displays friend request information
	 * 
	 * @return nothing
	 */
	public void onResume() {

		super.onResume();

		setListView();

	}

	/**
	 * Marks the emergency screen as no longer started
	 * 
	 * @return nothing
	 */
	public void onDestroy() {

		ScrollableTabHost.setEmergencyStarted(false);

		super.onDestroy();

	}

}
