/*
 * Presents the login screen and prefills the username and, when remembered, the password from the
 * application-wide wd_data object. A login starts from either the Go key or the button and goes
 * through doLogin, which checks credentials against the remote database on a background thread and
 * posts messages and navigation back to the UI thread. Codes 1 and 5 count as success. Code 5
 * takes the user id from the local database and skips copying the user record locally. On success
 * the code stores the session data, starts a contact-sync thread and opens ScrollableTabHost; the
 * activity finishes itself whenever it is paused.
 */
package com.callanix.hunterelite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

public class wd_login extends Activity
{
	// application context
	Context context;
	
	// integer login options
	int loginCode;
	int mode = Activity.MODE_PRIVATE;
	
	// application wide user data
	wd_data data;
	
	// waiting diaologue
	ProgressDialog dialog;
	
	// declare preferences
	SharedPreferences mySharedPreferences;
	
	static int myIndex;
    
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // set layout
        setContentView(R.layout.wd_login);
          
        // get and set the context
        context = getApplicationContext();
        
        // set edit text fields
        final CheckBox passCheck = (CheckBox)findViewById(R.id.passCheck);
        final EditText usernameField = (EditText)findViewById(R.id.username);
        final EditText passwordField = (EditText)findViewById(R.id.password);
        
        // click login from the on screen keyboard
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener(){
        	public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
        		// Only the Go action triggers a login, but the listener returns true for every
        		// action, so other editor actions are reported as handled too.
        		if(actionId == EditorInfo.IME_ACTION_GO)
        		{
        			// try to login the user
    	        	doLogin(usernameField, passwordField, passCheck);
        			
        			// dismiss the onscreen keyboard
        			InputMethodManager imm = (InputMethodManager)getSystemService(
        				    Context.INPUT_METHOD_SERVICE);
        			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        		}
        		return true;
        	}
        });
       
        // reference the class level preferences
        mySharedPreferences = getSharedPreferences("mapFile", mode);
         
        // set class level data
        data = (wd_data)getApplicationContext();
        
        // set the preferences with the tentatively logged in user 
        mySharedPreferences = getSharedPreferences("mapFile", mode);
        
        // set editTexts based on saved preferences
        usernameField.setText(data.getUsername());
	            	
        // 1 means the user ticked the remember box on the last successful login; doLogin writes
        // this value together with the password.
        if(data.getPassCheck() == 1)
        {
        	// set the preferences with the tentatively logged in user and get the password
        	mySharedPreferences = getSharedPreferences("mapFile", mode);
        	passwordField.setText(data.getPassword());
	        passCheck.setChecked(true);
        }
	            
        // login button
        Button login = (Button) findViewById(R.id.loginButton);
        login.setOnClickListener(new View.OnClickListener() 
        {
            // Only this path opens the progress dialog; the keyboard path does not, which is why
            // doLogin checks dialog for null before closing it.
            public void onClick(View view)
            {
            	// show the progress dialogue
            	dialog = ProgressDialog.show(wd_login.this, "", "Loading Please wait...", true);
            	
            	// login the user
            	doLogin(usernameField, passwordField, passCheck);
            }
        });
	            
	    // register button
	    Button register = (Button) findViewById(R.id.registerButton);
	    register.setOnClickListener(new View.OnClickListener() 
	    {
	    	public void onClick(View view)
	    	{
	    		// start register activity
	    		Intent registerIntent = new Intent(view.getContext(), wd_register.class);
	            // Opened for result with request code 0; this activity finishes in onPause as soon
	            // as the register screen covers it.
	            startActivityForResult(registerIntent, 0);
	        }
	    });
    } 
    
    
    /**
     * Each call starts its own thread, so two quick taps start two independent logins. Every
     * result goes to showStdMessage. Codes 1 and 5 continue to save preferences, resolve the user
     * id, mark the user registered and open the map. Any other code only closes the dialog.
     */
    public void doLogin(final EditText usernameField, final EditText passwordField, final CheckBox passCheck)
    {
    	// the remote calls run in the background, so the screen and the progress dialog stay drawn;
    	// what the user sees next is shown on the main thread
    	new Thread(new Runnable() {
    	    // Built with the application context that onCreate saved, not with the activity, so
    	    // the helper does not depend on this screen staying alive.
    	    public void run(){
		    	// get the local database helper
		    	wd_DatabaseHelper t_dbHelper = new wd_DatabaseHelper(context, "hunt.db", null, 1);
    	
		    	// get remote database
				wd_remoteDatabase remoteDb = new wd_remoteDatabase();
				    	
		    	// set class level user preferences
		        loginCode = remoteDb.loginCheck(usernameField.getText().toString(), passwordField.getText().toString(), wd_login.this);
        
		        // show login message if failed
		        runOnUiThread(new Runnable() {
		        	public void run(){
		        		// Runs for every code; the success codes 1 and 5 match no case in
		        		// showStdMessage, so only failures show an alert.
		        		showStdMessage(loginCode);
		        	}
		        });
        
		        // login success
		        if(loginCode == 1 || loginCode == 5)
		        {
		        	// give application wide username access to user name
			        data.setUsername(usernameField.getText().toString());
	        
			        // add their data for future login
			        if(passCheck.isChecked()){
			        	// These remembered values are what onCreate reads back on the next start
			        	// to fill the password field and tick the box.
			        	data.setPassCheck(1);
			        	data.setPassword(passwordField.getText().toString());
			        }
	        
			        // user data check - clear data if checkbox is blank
			        if(!passCheck.isChecked()){
			        	// clear the data
			        	data.setPassCheck(0);
			        	// Unticking the box wipes any earlier saved password, so only the choice
			        	// made at the latest login is kept.
			        	data.setPassword("");
			        }
        
			        // get the user id
			        int id;
			        // Code 5 takes the id from the local hunt.db by username; every other success
			        // code asks the remote database.
			        if(loginCode != 5){
			        	id = remoteDb.getUserId(usernameField.getText().toString(), wd_login.this);
			        }
			        else
			        {
			        	id = t_dbHelper.getUserId(usernameField.getText().toString());
			        }
	        
			        // check to see if this is a new user
			        if(loginCode != 5){
			        	// get the user
				        User myUser = new User();
				        // The remote record is copied into the local database together with the
				        // typed password, so the local database holds this user for later logins
				        // that use code 5.
				        myUser = remoteDb.getUser(id, wd_login.this);
		        
				        // set password
				        myUser.password = passwordField.getText().toString();
		        
				        // add user to the local database
						t_dbHelper.addUserTable(myUser, false);
			        }
	        
			        // set ID
			        data.setUserIndex(id);
	        
			        // profile exists - show the map
			    	data.setRegistered(1);
			
			    	// sync the user contact in the background
			    	new Thread(new Runnable() { 
			    	    // Runs on its own thread so the map opens without waiting for the contact
			    	    // sync.
			    	    public void run(){
			    			startupTask();
			    	    } 
			    	}).start();
			
			    	// start the map tab, closing the progress dialog first
			    	runOnUiThread(new Runnable() {
			    		public void run(){
			    			// The dialog is closed before the map starts; once the map covers this
			    			// activity, onPause finishes it.
			    			if(dialog != null){
			    				dialog.dismiss();
			    			}
			    			Intent skipIntent = new Intent(context, ScrollableTabHost.class);
			    			startActivityForResult(skipIntent, 0);
			    		}
			    	});
		        }
		        // otherwise dismiss the progress bar
		        else
		        {
		        	// no dialog is shown when logging in from the keyboard
		        	if(dialog != null){
		        		dialog.cancel();
		        	}
		        }
    	    }
    	}).start();
    }
    
	/**
	 * Builds a new alert on each call and must run on the UI thread, which is why doLogin posts to
	 * it. Code 2 means invalid password, 3 database error and 4 invalid username; any other code
	 * shows nothing.
	 */
	public void showStdMessage(int messageId)
	{
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
	
		// user login message vars
		String invalidPasswordMsg = "Login failed: Invalid password";
		String databaseErrorMsg = "Login failed: Database error";
		String invalidUsernameMsg = "Login failed: Invalid username";
		
		// add button
		alertbox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) { }
		});
		
		// message switch vars
		switch (messageId){ 
	  
		case 2 : 
			alertbox.setMessage(invalidPasswordMsg);
			alertbox.show();
		break; 
	 
		case 3 : 
			alertbox.setMessage(databaseErrorMsg);
			alertbox.show();
		break;
		
		case 4 : 
			alertbox.setMessage(invalidUsernameMsg);
			alertbox.show();
		break;
	 
		} 	 
	}
	
	/**
	 * Runs on a background thread after a successful login. Compares the phone's line-1 number
	 * with the contact stored remotely for the current user index. It writes the local number only
	 * when that number is non-null and differs, so a device that reports no number never clears
	 * the stored one.
	 */
	public void startupTask(){
		// open the preferences
		getSharedPreferences("mapFile", mode);
		
		// get application wide user data
		wd_data t_data = (wd_data)getApplicationContext();
		// Read from wd_data, because doLogin stored it there with setUserIndex before starting
		// this thread.
		int t_myIndex = t_data.getUserIndex();
		
		// get the user contact
		TelephonyManager tMgr =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		String t_localContact = tMgr.getLine1Number();
		
		// get remote database
		wd_remoteDatabase t_remoteDb = new wd_remoteDatabase();
		
		// check to see if contact number matches what's in the DB
		String t_dbContact = t_remoteDb.getUserContact(t_myIndex);
		
		// if it doesn't sync the two DBs
		if(t_localContact != null && !t_localContact.equals(t_dbContact)){
			User user = new User();
			
			// set the user data
			user.id = t_myIndex;
			user.contact = t_localContact;
			
			// update the user contact
			t_remoteDb.updateUserContact(user, null);
		}
	}
	
    // finish intent on view change
    public void onPause(){
        super.onPause();
        // Finishing on every pause removes login from the back stack once the map or register
        // screen opens, so going back does not return here.
        finish();
    }
}
