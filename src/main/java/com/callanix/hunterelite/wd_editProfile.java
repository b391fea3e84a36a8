/*
 * Screen for editing the profile. It loads the user for wd_data's index from wd_remoteDatabase,
 * fills the username, email and city fields, and sets the state, age and gender spinners to the
 * stored values, whose listeners then copy each pick into a field. On Update, a changed username
 * is sent first through changeUsername and, on code 1, saved to wd_data. Each other differing
 * value is copied into myUser, and if any differed the whole user is sent with updateUser. The
 * screen closes once either change went through and stays open otherwise.
 */
package com.callanix.hunterelite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

public class wd_editProfile extends Activity {
	User myUser;
	Context context;
	static int myIndex;
	wd_data data;
	SharedPreferences mySharedPreferences;
	int mode = Activity.MODE_PRIVATE;
	EditText usernameField;
	/**
	 * Current spinner choices, null until a listener first fires and empty when nothing is
	 * selected.
	 */
	String state;
	String age;
	String gender;
	boolean usernameChanged = false;
	boolean profileChanged = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		data = (wd_data) getApplicationContext();
		setContentView(R.layout.wd_editprofile);
		mySharedPreferences = getSharedPreferences("mapFile", mode);

		myIndex = data.getUserIndex();
		myUser = new User();
		wd_remoteDatabase remoteDb = new wd_remoteDatabase();
		myUser = remoteDb.getUser(myIndex, this);
		// Local views captured by the click listener below.
		EditText usernameField = (EditText) findViewById(R.id.username);
		usernameField.setText(myUser.username);
		EditText emailField = (EditText) findViewById(R.id.email);
		emailField.setText(myUser.email);

		Spinner stateSpinner = (Spinner) findViewById(R.id.state);
		ArrayAdapter<CharSequence> stateAdapter = ArrayAdapter
				.createFromResource(this, R.array.states,
						android.R.layout.simple_spinner_item);
		stateAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_item);
		stateSpinner.setAdapter(stateAdapter);
		// getIndex falls back to the first item when the stored state is not in the list.
		stateSpinner.setSelection(getIndex(stateSpinner, myUser.state));
		stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		    public void onItemSelected(AdapterView<?> parent, View view, 
		            int pos, long id) {
		        // Stores the item's text, which Update compares with myUser.state.
		        state = parent.getItemAtPosition(pos).toString();
		    }
		    public void onNothingSelected(AdapterView<?> parent) {
		        state = "";
		    }
		});
		EditText cityField = (EditText) findViewById(R.id.city);
		cityField.setText(myUser.city);
		

		Spinner ageSpinner = (Spinner) findViewById(R.id.age);
		ArrayAdapter<CharSequence> ageAdapter = ArrayAdapter
				.createFromResource(this, R.array.ages,
						android.R.layout.simple_spinner_item);
		stateAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_item);
		ageSpinner.setAdapter(ageAdapter);
		ageSpinner.setSelection(getIndex(ageSpinner, myUser.age));
		ageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		    public void onItemSelected(AdapterView<?> parent, View view, 
		            int pos, long id) {
		        age = parent.getItemAtPosition(pos).toString();
		    }
		    public void onNothingSelected(AdapterView<?> parent) {
		        age = "";
		    }
		});
		
		
		Spinner genderSpinner = (Spinner) findViewById(R.id.gender);
		ArrayAdapter<CharSequence> genderAdapter = ArrayAdapter
				.createFromResource(this, R.array.genders,
						android.R.layout.simple_spinner_item);
		stateAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_item);
		genderSpinner.setAdapter(genderAdapter);
		genderSpinner.setSelection(getIndex(genderSpinner, myUser.gender));
		genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		    public void onItemSelected(AdapterView<?> parent, View view, 
		            int pos, long id) {
		        gender = parent.getItemAtPosition(pos).toString();
		    }
		    public void onNothingSelected(AdapterView<?> parent) {
		        gender = "";
		    }
		});

		Button update = (Button) findViewById(R.id.update);

		update.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				wd_remoteDatabase remoteDb = new wd_remoteDatabase();
				int passCode;

				// A username change goes to the server by itself; code 2 shows the no-connection
				// dialog, while code 1 shows nothing.
				if (!(myUser.username.equals(usernameField.getText().toString()))) {
					passCode = remoteDb.changeUsername(myIndex, usernameField
							.getText().toString());
					if (passCode == 1) {
						usernameChanged = true;
						data.setUsername(usernameField.getText().toString());
					}
					showStdMessage(passCode);
				} 
				if (!(myUser.email.equals(emailField.getText().toString())))
				{
					profileChanged = true;
					myUser.email = emailField.getText().toString();
				}
				// The state, age and gender values come from the spinner listeners and are not
				// read from the views at click time.
				if (!(myUser.state.equals(state)))
				{
					profileChanged = true;
					myUser.state = state;
				}
				if (!(myUser.city.equals(cityField.getText().toString())))
				{
					profileChanged = true;
					myUser.city = cityField.getText().toString();
				}
				if (!(myUser.age.equals(age)))
				{
					profileChanged = true;
					myUser.age = age;
				}
				if (!(myUser.gender.equals(gender)))
				{
					profileChanged = true;
					myUser.gender = gender;
				}
				// updateUser sends the whole myUser object, so all profile fields go together even
				// when only one changed.
				if (profileChanged)
				{
					remoteDb.updateUser(myUser, context);
				}
				// For example, editing only the city sets profileChanged, calls updateUser and
				// closes the screen; a username change that returns 2 with no other edit leaves
				// the screen open behind its dialog.
				if (profileChanged || usernameChanged)
				{
					finish();
				}
			}
		});
	}
	
	/**
	 * Scans every item with equals; when several match, the last one wins, and with no match it
	 * returns 0, the first item.
	 */
	private int getIndex(Spinner spinner, String myString)
	{

	 int index = 0;

	for (int i=0;i<spinner.getCount();i++)
	{
	 if (spinner.getItemAtPosition(i).equals(myString)){
	 index = i;
	 }
	}
	return index;
	}
	
	/**
	 * Only code 2 produces a dialog; success and unknown codes show nothing, and OK only dismisses
	 * it.
	 */
	public void showStdMessage(final int passCode) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		String msg = null;

		switch (passCode) {
		case 1:
			break;
		case 2:
			msg = "Internet connection required to change username, please try again later";
			break;
		default:
			break;

		}
		if (msg != null) {
			alertbox.setMessage(msg);

			// Set a positive button and its click listener on alert dialog
			alertbox.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface arg0, int arg1) {
						}
					});

			alertbox.show();
		}
	}

}
