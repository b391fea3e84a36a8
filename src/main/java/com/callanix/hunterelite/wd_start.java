/*
 * Shows a start screen that sends the user to the login screen only after they have accepted the
 * EULA for the installed app version. onCreate compares the version stored in the wd_data
 * application object with the package version code. If they match, login starts at once. Otherwise
 * the raw EULA text is read into a dialog: Accept saves the version and opens login, and Decline
 * closes the screen. The test method fills the database with three users and three coordinates
 * when its stored user has id -1.
 */
package com.callanix.hunterelite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;

import junit.framework.Assert;

public class wd_start extends Activity {
	
	Context context;
	
	/**
	 * Holds the package version code from onCreate; the Accept listener reads it to record which
	 * version was accepted.
	 */
	int version = 0;
	
	/**
	 * Timestamp reused for each coordinate written by test.
	 */
	Long time;
	
	SharedPreferences mySharedPreferences;
	
    int mode = Activity.MODE_PRIVATE;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
				super.onCreate(savedInstanceState);
				setContentView(R.layout.wd_start); 
				
				// Kept so the dialog listener can reach the activity.
				context = this;
				
				// Opens the private preferences file named mapFile; onCreate reads nothing from
				// it.
				mySharedPreferences = getSharedPreferences("mapFile", mode);
				
				// Works only while the app's Application class is wd_data; any other class makes
				// this cast throw ClassCastException.
				final wd_data data = ((wd_data)getApplicationContext());
				
				final int eulaVersion = data.getEulaAcceptedVersion();
				
				
				try {
				    version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					version = 0;
				}
				
				
				// A new version code forces the EULA again: accepted 3 with installed version 4
				// shows the dialog.
				if (eulaVersion == version){
					Intent loginIntent = new Intent(wd_start.this, wd_login.class);
					startActivityForResult(loginIntent, 0);
				}
				else{					

					// Get EULA file from the raw folder
					InputStream inputStream = getResources().openRawResource(R.raw.eulatext);
					
					// Convert the file into a useful string
					InputStreamReader inputreader = new InputStreamReader(inputStream);
					BufferedReader buffreader = new BufferedReader(inputreader);
					String line;
					StringBuilder text = new StringBuilder();
					String str = null;
					
					try {
						// readLine drops line breaks, so one is added back after each line, the
						// last line included.
						while(( line = buffreader.readLine()) != null) {
							text.append(line);
							text.append('\n');
						}
						buffreader.close();
						// If reading throws, str stays null and the dialog gets a null message.
						str = text.toString();
					} catch (IOException e) { }

					// Now launch an alert box with the "EULA"
					AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
					alertbox.setTitle("Hunter Elite EULA");

					alertbox.setMessage(str);
					// add an accept button to the alert box and assign a click listener
					alertbox.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Record the accepted version and open the login screen
							data.setEulaAcceptedVersion(version);
							// Inside the listener, this is the listener, so the activity kept in
							// context gives the intent its context.
							Intent loginIntent = new Intent(context, wd_login.class);
							startActivityForResult(loginIntent, 0);
						}
					});
					alertbox.setNegativeButton("Decline", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Close the activity
							finish();
						}
					});
					// Nothing is shown behind the dialog until a button is pressed; Accept and
					// Decline are the only ways on.
					alertbox.show();
				}
	}
	
	public void test(){
		
		wd_DatabaseHelper db = new wd_DatabaseHelper(this, "hunt.db", null, 1);
		
		User theuser = new User();

		theuser = db.getMyUsername();
		// Seeding happens only when the stored user has id -1; the one User object is refilled and
		// added three times, as ids 1 to 3.
		if(theuser.id == -1){
			String ip = null;
			
			try
			{
			    InetAddress thisIp = InetAddress.getLocalHost(); 
			    ip = thisIp.getHostAddress();
			}
			catch(Exception e)
			{ }

			
			theuser.id = 1;
			theuser.ip = ip;
			theuser.username = "testuser1";
			theuser.password = "<password1>";
			theuser.email = "testuser1@mail.example";
			theuser.state = "MI";
			theuser.city = "Grand Rapids";
			theuser.age = "23";
			theuser.gender = "Male";
			
			mySharedPreferences = getSharedPreferences("mapFile", mode);
			
			db.addUserTable(theuser, false);
			theuser.id = 2;
			theuser.ip = "203.0.113.2";
			theuser.username = "testuser2";
			theuser.password = "<password2>";
			theuser.email = "testuser2@mail.example";
			theuser.state = "MI";
			theuser.city = "Grandville";
			theuser.age = "23";
			theuser.gender = "Male";
			
			db.addUserTable(theuser, false);
			theuser.id = 3;
			theuser.ip = "203.0.113.3";
			theuser.username = "testuser3";
			theuser.password = "<password3>";
			theuser.email = "testuser3@mail.example";
			theuser.state = "WI";
			theuser.city = "Grand Rapids";
			theuser.age = "25";
			theuser.gender = "Male";
			db.addUserTable(theuser, false);
		
			// Each id must read back the username just stored, or junit throws
			// AssertionFailedError.
			Assert.assertEquals("Fail", db.getUsername(1).username, "testuser1");
			Assert.assertEquals("Fail", db.getUsername(2).username, "testuser2");
			Assert.assertEquals("Fail", db.getUsername(3).username, "testuser3");
			
			
			time = System.currentTimeMillis();
			
			Coord testCoord =new Coord();
			
	 		//add coord 1
			testCoord.userId = 1;
			testCoord.timestamp = time;
			testCoord.x = 46.2465916509;
			testCoord.y = -88.4244690335;
			// The type id returned for this name is stored on the coordinate before it is written.
			testCoord.coordType = db.addCoordType("User Location", false);
			db.addCoordTable(testCoord, false);
			
			// The empty loop only spends time, so the next currentTimeMillis reading may land on a
			// later millisecond.
			for(int i = 0; i<=1000000; i++){}
			
			//add coord 2 at different location with new time
			time = System.currentTimeMillis();
			testCoord.userId = 1;
			testCoord.timestamp = time;
			// Each new point moves 0.1 in both x and y from the one before.
			testCoord.x = 46.3465916509;
			testCoord.y = -88.5244690335;
			testCoord.coordType = db.addCoordType("User Location", false);
			db.addCoordTable(testCoord, false);
			
			
			for(int i = 0; i<=1000000; i++){}
			
			//add coord 3 at different location with later time
			time = System.currentTimeMillis();
			testCoord.userId = 1;
			testCoord.timestamp = time;
			testCoord.x = 46.4465916509;
			testCoord.y = -88.6244690335;
			testCoord.coordType = db.addCoordType("User Location", false);
			db.addCoordTable(testCoord, false);
			
			
			db.getCurrentLoc(1);
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Finishing on every pause closes this screen once login or anything else covers it, so
		// Back does not return here.
		finish();
	}
}
