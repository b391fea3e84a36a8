package com.callanix.hunterelite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

/**
 * Home Screen - Provides user links and functionality including menu items to
 * show them how to use the application
 * 
 * @see Activity
 */
public class wd_home extends Activity {

	static Context context;
	SharedPreferences mySharedPreferences;
	int mode = Activity.MODE_PRIVATE;
	wd_data data;
	int index;

	/**
	 * Sets up the home screen
	 * 
	 * @param savedInstanceState
	 *            A previous save state (not used)
	 * @return nothing
	 */
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.wd_home);

		// The application context, so the static getContext() returns a value that outlives this
		// activity.
		context = getApplicationContext();

		// Runs on each onCreate. Starting an already running service delivers another start
		// request rather than creating a second instance.
		startService(new Intent(getApplicationContext(), wd_locationService.class));

		wd_remoteDatabase remoteDb = new wd_remoteDatabase();

		String message = remoteDb.getHomeMessage();

		TextView homeText = (TextView) findViewById(R.id.textField);
		// The remote message is rendered as HTML, and the movement method makes its links
		// tappable.
		homeText.setText(Html.fromHtml(message));
		homeText.setMovementMethod(LinkMovementMethod.getInstance());

	}

	/**
	 * This method handles messages shown to the user based on various trigger
	 * events
	 * 
	 * @param int messageId, a number representing the message to be shown
	 * @return nothing
	 */
	public void showStdMessage(int messageId) {

		final AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

		String feedbackThanksMessage = "Thank you for submitting feedback!";
		String feedbackOfflineMessage = "You must be connected to the internet to send feedback, please try again later.";
		String feedbackEmptyMessage = "Please enter text before submitting feedback.";

		alertbox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});

		// IDs 1 to 3 are feedback results. Any other ID shows nothing.
		switch (messageId) {
		case 1:
			alertbox.setMessage(feedbackThanksMessage);
			alertbox.show();
			break;
		case 2:
			alertbox.setMessage(feedbackOfflineMessage);
			alertbox.show();
			break;
		case 3:
			alertbox.setMessage(feedbackEmptyMessage);
			alertbox.show();
			break;

		}
	}

	/* STATIC CONTEXT */
	/**
	 * Get context static method
	 * 
	 * @param nothing
	 * @return Context
	 */
	public static Context getContext() {
		return context;
	}

	/**
	 * Loads the preferences and the current user index
	 * 
	 * @param nothing
	 * @return nothing
	 */
	public void onResume() {

		super.onResume();

		// Preferences and the user index are reloaded on every resume, so a changed user index is
		// picked up when returning to this screen.
		mySharedPreferences = getSharedPreferences("mapFile", mode);

		data = (wd_data) getApplicationContext();
		index = data.getUserIndex();

	}

}
