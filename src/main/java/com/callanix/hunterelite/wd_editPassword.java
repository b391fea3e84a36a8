/*
 * Screen for changing the account password: it takes the user index from wd_data, loads that user
 * from wd_remoteDatabase and, on Update, sends the new password only when both fields match. The
 * result code from changePassword, or 3 for a mismatch, selects the dialog that showStdMessage
 * shows. On code 1 the locally saved password is cleared, passCheck is set to 0, and pressing OK
 * closes the screen.
 */
package com.callanix.hunterelite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class wd_editPassword extends Activity { 

	User myUser;
	Context context;
	static int myIndex;
	wd_data data;
	SharedPreferences mySharedPreferences;
	int mode = Activity.MODE_PRIVATE;
	EditText passwordField;
	EditText confirmPasswordField;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	context = getApplicationContext();
    	data = (wd_data) getApplicationContext();
    	setContentView(R.layout.wd_editpassword);
    	mySharedPreferences = getSharedPreferences("mapFile", mode);
    	
    	myIndex = data.getUserIndex();
		myUser = new User();
    	wd_remoteDatabase remoteDb = new wd_remoteDatabase();
    	myUser = remoteDb.getUser(myIndex,this);
    	
    	// These locals, not the fields of the same name, are the views the click listener reads.
    	EditText passwordField = (EditText) findViewById(R.id.password);
		EditText confirmPasswordField = (EditText) findViewById(R.id.confirm_password);
		
		Button update = (Button) findViewById(R.id.updateButton);

		update.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				wd_remoteDatabase remoteDb = new wd_remoteDatabase();
				int passCode;
				
				if(passwordField.getText().toString().equals(confirmPasswordField.getText().toString()))
				{
					passCode = remoteDb.changePassword(myIndex, passwordField.getText().toString());
					if(passCode == 1)
					{
						data.setPassword("");
						data.setPassCheck(0);
					}
				}
				else
				{
					passCode = 3;
				}
				
				showStdMessage(passCode);
			}
		});
	}
    
    public void showStdMessage(final int passCode)
	{
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		String msg = null;
		
		// Codes 1 to 3 have messages; any other code shows no dialog at all.
		switch(passCode)
		{
		case 1:msg = "Your password was successfully changed";break;
		case 2:msg = "Internet connection required to change password, please try again later";break;
		case 3:msg = "Passwords do not match, please try again";break;
		default:break;
		
		}

		if (msg != null) {
			alertbox.setMessage(msg);

			// Set a positive button and its click listener on alert dialog
			alertbox.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				// Close the screen once the password was changed
				public void onClick(DialogInterface arg0, int arg1) {
					// For codes 2 and 3, OK only dismisses the dialog and leaves the fields for
					// another try.
					if (passCode == 1) {
						finish();
					}
				}
			});

			alertbox.show();
		}
	}

}
