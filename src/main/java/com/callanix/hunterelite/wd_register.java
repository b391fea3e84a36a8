/*
 * Collects a new user's details, validates them and adds the user to the remote database, then
 * logs the user in locally and opens the tabbed map screen. The text fields are read when Register
 * is pressed, while the state, age and gender spinners write their selection into fields as it
 * changes. The handler requires a username and two matching non-empty passwords. It then fills a
 * User with the entries, the local host address, the phone's line-1 number and the current time.
 * addUserTable returns either a negative error code, which becomes a message, or the new index,
 * which is stored in wd_data.
 */
package com.callanix.hunterelite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.net.InetAddress;

public class wd_register extends Activity
{
	int mode = Activity.MODE_PRIVATE;
	
	// declare preferences
	SharedPreferences mySharedPreferences;
	
	// application wide user data
	wd_data data;
	
	// application context
	Context context;
	
	// dropdown choices
	String state;
	/**
	 * Written only by the spinner listeners, so each stays null until its spinner reports a
	 * selection.
	 */
	String age;
	String gender;
	
	// TelephonyManager
	TelephonyManager tMgr;
   
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wd_register);
        
        // set context
        context = getApplicationContext();
        
        // get application wide user data
        data = (wd_data)getApplicationContext();
	            	
        // get the telephony manager
        tMgr =(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
	    
        // edit text objects
        final EditText usernameField = (EditText)findViewById(R.id.username);
        final EditText passwordField = (EditText)findViewById(R.id.password);
        final EditText verifyPasswordField = (EditText)findViewById(R.id.verifyPassword);
        final EditText emailField = (EditText)findViewById(R.id.email);
        
        // set up the state spinner
        Spinner stateSpinner = (Spinner) findViewById(R.id.state);
        // Items come from the states array resource and are shown with the platform's simple
        // spinner item layout.
        ArrayAdapter<CharSequence> stateAdapter = ArrayAdapter.createFromResource(
        		this, R.array.states, android.R.layout.simple_spinner_item);
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        stateSpinner.setAdapter(stateAdapter);
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
        	 public void onItemSelected(AdapterView<?> parent, View view,
        			 int pos, long id){
        		 // The item's text is stored as it stands and later copied into the User as the
        		 // state.
        		 state = parent.getItemAtPosition(pos).toString();
        	 }
        	 
        	 public void onNothingSelected(AdapterView<?> parent){
        		 // Becomes an empty string, not null, once the spinner reports that nothing is
        		 // selected.
        		 state = "";
        	 }
        });
        
        final EditText cityField = (EditText)findViewById(R.id.city);
        
        // set up the age spinner
        Spinner ageSpinner = (Spinner) findViewById(R.id.age);
        ArrayAdapter<CharSequence> ageAdapter = ArrayAdapter.createFromResource(
        		this, R.array.ages, android.R.layout.simple_spinner_item);
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        ageSpinner.setAdapter(ageAdapter);
        ageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
        	 public void onItemSelected(AdapterView<?> parent, View view,
        			 int pos, long id){
        		 age = parent.getItemAtPosition(pos).toString();
        	 }
        	 
        	 public void onNothingSelected(AdapterView<?> parent){
        		 age = "";
        	 }
        });
	            
	    // set up the gender spinner
        Spinner genderSpinner = (Spinner) findViewById(R.id.gender);
        ArrayAdapter<CharSequence> genderAdapter = ArrayAdapter.createFromResource(
        		this, R.array.genders, android.R.layout.simple_spinner_item);
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        genderSpinner.setAdapter(genderAdapter);
        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
        	 public void onItemSelected(AdapterView<?> parent, View view,
        			 int pos, long id){
        		 gender = parent.getItemAtPosition(pos).toString();
        	 }
        	 
        	 public void onNothingSelected(AdapterView<?> parent){
        		 gender = "";
        	 }
        });
	   
	    // register button
	    Button register = (Button) findViewById(R.id.register);
	    register.setOnClickListener(new View.OnClickListener() 
	    {
	    	public void onClick(View view)
	    	{
	    		// user object
	    		User myUser = new User();
	    		
	    		// get the field values
	    		String user = usernameField.getText().toString();
	    		String pass = passwordField.getText().toString();
	    		String verifyPass = verifyPasswordField.getText().toString();
	    		String email = emailField.getText().toString();
	    		String city = cityField.getText().toString();
	    		
	    		// make sure all required textboxes are filled out
        		if(!user.equals("") && !pass.equals("") && !verifyPass.equals("")){
        			// error detection
        			if(pass.equals(verifyPass)){
        				// try to get the ip address
        				String myIp = null;
        				try{
        					// Any exception leaves myIp null, and registration goes on without an
        					// address.
        					InetAddress ownIp = InetAddress.getLocalHost();
        					myIp = ownIp.getHostAddress();
        				}catch(Exception exp){
        					// ignore, the ip stays null
        				}
        				
        	    		// set the values
        	    		myUser.ip = myIp;
        	    		myUser.username = user;
        	    		myUser.password = pass;
        	    		myUser.email = email;
        	    		myUser.state = state;
        	    		myUser.city = city;
        	    		myUser.age = age;
        	    		myUser.gender = gender;
        	    		// getLine1Number can return null when no number is available, and that
        	    		// null is stored as the contact.
        	    		myUser.contact = tMgr.getLine1Number();
        	    		// Milliseconds since the epoch, taken from the device clock.
        	    		myUser.creationTime = System.currentTimeMillis();

        	    		// get the remote database
        	    		wd_remoteDatabase remoteDb = new wd_remoteDatabase();
        	    		
        	    		// add user to the remote database and get the index
        	    		int index = remoteDb.addUserTable(myUser);  
        	    		
        	    		// check for errors
        	    		if(index == -1){
        	        		// show error message
        	        		showStdMessage(0);
        	    		}
        	    		else if(index == -2){
        	        		// show error message
        	        		showStdMessage(3);
        	    		}
        	    		else if(index == -3){
        	        		// show error message
        	        		showStdMessage(4);
        	    		}
        	    		else{
        	    			// set the current logged in user
	        		 		data.setUserIndex(index);
	        		 		// Registration logs the user in with no remembered password, so the
	        		 		// login screen won't prefill one later.
	        		 		data.setUsername(myUser.username);
	        		 		data.setPassword("");
	        		 		data.setPassCheck(0);
	        		 		
	        		 		// set the profile exists flag
	        		   		data.setRegistered(1);
	            		 			
	        	    		// start the map tabs
	        	    		Intent skipIntent = new Intent(context, ScrollableTabHost.class);
	        	    		
	        	    		// pass 0 - no login
	        	    		skipIntent.putExtra("NoLogin", 0);
	        	    		
	        	    		// start the main activity
	        	    		startActivityForResult(skipIntent, 0);
        	    		}
        			}
        			else
        			{
        				// show password mismatch message
        				showStdMessage(2);
        			}
        		}
        		else
        		{
        			// NOT all textboxes are filled - user error
        			showStdMessage(1);
        		}
	        }
	    });
    }
    
     /**
      * Codes 0 to 4 mean general failure, missing required fields, password mismatch, duplicate
      * username and no internet; addUserTable's -1, -2 and -3 arrive here as 0, 3 and 4. Any other
      * code shows nothing.
      */
     public void showStdMessage(int messageId)
    {
    	AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
    	
    	// user registration message vars
    	String registrationFailedMsg = "Registration failed, please try again";
    	String requiredFieldsMsg = "Please make sure all required field are filled out";
    	String passwordMismatchMsg = "Please make sure your passwords match";
    	String duplicateUserMsg = "Duplicate user name, please pick a different username";
    	String noInternetMsg = "No internet connection, please try again later";

    	// add button
    	alertbox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface arg0, int arg1) { }
    	});
    	
    	// message switch vars
    	switch (messageId){ 
      
    	case 0 : 
    	  alertbox.setMessage(registrationFailedMsg);
    	  alertbox.show();
    	break; 
     
    	case 1 : 
    	  alertbox.setMessage(requiredFieldsMsg);
    	  alertbox.show();
    	break; 
    	
    	case 2 : 
      	  alertbox.setMessage(passwordMismatchMsg);
      	  alertbox.show();
      	break; 
      	
       	case 3 : 
      	  alertbox.setMessage(duplicateUserMsg);
      	  alertbox.show();
      	break; 
      	
      	case 4 : 
      	  alertbox.setMessage(noInternetMsg);
      	  alertbox.show();
      	break; 
     	 
    	} 	 
    }
    
	// finish intent on view change
    public void onPause(){
        super.onPause();
        // Finishing on pause drops registration from the back stack once the map screen opens over
        // it.
        finish();
    }
}
