/*
 * Shows the logged-in user's profile, fetched from the remote database by the user index kept in
 * wd_data, and offers buttons that open the edit-profile and change-password screens. onCreate and
 * onResume both look up the views, fetch the user and fill the six text views. onResume runs after
 * onCreate and again when either editor closes, so the text always reflects the latest stored
 * record. On first display that means two remote fetches.
 */
package com.callanix.hunterelite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class wd_profile extends Activity
{	
	// text views
	TextView username, age, email, gender, state, city;
	
	// edit texts
	EditText usernameField;
	
	// preferences
	int mode = Activity.MODE_PRIVATE;
	SharedPreferences mySharedPreferences;
	
	// application wide user data
	wd_data data;
	
	/**
	 * Static, so all instances share the last index read from wd_data; onCreate and onResume both
	 * refresh it.
	 */
	static int myIndex;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// get application wide user data
		data = (wd_data)getApplicationContext();
		
		// set the layout
		setContentView(R.layout.wd_profile);
				    
	    mySharedPreferences = getSharedPreferences("mapFile", mode);
	    // The index stored by login or registration decides which user record is fetched.
	    myIndex = data.getUserIndex();
	    
	    // get the user object
	    User myUser = new User();
	    
	    // get remote database
        wd_remoteDatabase remoteDb = new wd_remoteDatabase();
        	
	    // get the current user object
	    myUser = remoteDb.getUser(myIndex, this);
	        			
		// set views
	    username = (TextView)findViewById(R.id.text_username);
	    email = (TextView)findViewById(R.id.text_email);
	    state = (TextView)findViewById(R.id.text_state);
	    city = (TextView)findViewById(R.id.text_city);
	    age = (TextView)findViewById(R.id.text_age);
	    gender = (TextView)findViewById(R.id.text_gender);
	    
	    // assign field values
	    username.setText("Username: " + myUser.username);
	    // A null field in the fetched User shows up as the word null, because string concatenation
	    // renders null that way.
	    email.setText("Email: " + myUser.email);
	    state.setText("State: " + myUser.state);
	    city.setText("City: " + myUser.city);
	    age.setText("Date of Birth: " + myUser.age);
	    gender.setText("Gender: " + myUser.gender);
			
		// start the edit profile activity
	    Button editUser = (Button) findViewById(R.id.edit_button);
	    editUser.setOnClickListener(new View.OnClickListener() 
	    {
	    	public void onClick(View view)
	    	{
	    		// start the edit profile activity
	    		Intent editUserIntent = new Intent(view.getContext(), wd_editProfile.class);
	            // Request code 0; the profile is refreshed on return by onResume rather than from
	            // any result data.
	            startActivityForResult(editUserIntent, 0);
	        }
	    });	
	    
	    // start the password edit activity
	    Button changePassword = (Button) findViewById(R.id.password_button);
	    changePassword.setOnClickListener(new View.OnClickListener() 
	    {
	    	public void onClick(View view)
	    	{
	    		// start the edit password activity
	    		Intent editPassIntent = new Intent(view.getContext(), wd_editPassword.class);
	            startActivityForResult(editPassIntent, 0);
	        }
	    });	
	}
	
	/**
	 * Repeats onCreate's view lookup and remote fetch so edits saved in the edit screens appear
	 * when the user comes back.
	 */
	public void onResume()
	{
	    super.onResume();
	   
	    // set class wide textViews
	    username = (TextView)findViewById(R.id.text_username);
	    email = (TextView)findViewById(R.id.text_email);
	    state = (TextView)findViewById(R.id.text_state);
	    city = (TextView)findViewById(R.id.text_city);
	    age = (TextView)findViewById(R.id.text_age);
	    gender = (TextView)findViewById(R.id.text_gender);
	    
	    // get application context
        data = (wd_data)getApplicationContext();
       
        mySharedPreferences = getSharedPreferences("mapFile", mode);
	    // Re-read on every resume in case the user index in wd_data has changed since onCreate.
	    myIndex = data.getUserIndex();
	    
	    // get the user object
	    User myUser = new User();
	    
	    // get remote database
        wd_remoteDatabase remoteDb = new wd_remoteDatabase();
        	
	    // get the current user object
	    myUser = remoteDb.getUser(myIndex, this);
	    
	    // assign field values
	    username.setText("Username: " + myUser.username);
	    email.setText("Email: " + myUser.email);
	    state.setText("State: " + myUser.state);
	    city.setText("City: " + myUser.city);
	    age.setText("Date of Birth: " + myUser.age);
	    gender.setText("Gender: " + myUser.gender);
	}
}
