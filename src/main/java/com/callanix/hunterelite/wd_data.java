/*
 * Application-wide store for the signed-in user's settings, backed by the private preferences file
 * "mapFile". onCreate loads every key once into fields, using 0 or an empty string when a key is
 * absent. The getters then read only the fields, and each setter updates its field and writes the
 * value back with a synchronous commit. Activities reach this store by casting
 * getApplicationContext() to wd_data, which works only when the manifest names this class as the
 * application.
 */
package com.callanix.hunterelite;

import android.app.Application;
import android.content.SharedPreferences;

public class wd_data extends Application {
	SharedPreferences mySharedPreferences;
	/**
	 * MODE_PRIVATE keeps the preferences file readable only by this app.
	 */
	int mode = MODE_PRIVATE;
	private int userIndex;
	private int registered;
	private String username;
	private String password;
	private int passCheck;
	private String contact;
	private int eulaAcceptedVersion;

	@Override
	public void onCreate() {
		// Set up application-scoped global variable
		// Initiate the value based on the SharedPreferences
		mySharedPreferences = getSharedPreferences("mapFile", mode);

		// On first run the defaults give index 0, registered 0 and an empty username, password and
		// contact.
		userIndex = mySharedPreferences.getInt("userIndex", 0);
		registered = mySharedPreferences.getInt("registered", 0);
		username = mySharedPreferences.getString("username", "");
		password = mySharedPreferences.getString("password", "");
		passCheck = mySharedPreferences.getInt("passCheck", 0);
		contact = mySharedPreferences.getString("contact", "");
		eulaAcceptedVersion = mySharedPreferences.getInt(
				"eulaAcceptedVersion", 0);
		super.onCreate();
	}

	public int getUserIndex() {
		return this.userIndex;
	}

	public void setUserIndex(int index) {
		this.userIndex = index;
		// Each setter fetches the preferences again; commit() writes to disk before returning,
		// unlike apply().
		mySharedPreferences = getSharedPreferences("mapFile", mode);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putInt("userIndex", userIndex);
		editor.commit();
	}

	public int getRegistered() {
		return registered;
	}

	public void setRegistered(int index) {
		this.registered = index;
		mySharedPreferences = getSharedPreferences("mapFile", mode);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putInt("registered", registered);
		editor.commit();
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String user) {
		this.username = user;
		mySharedPreferences = getSharedPreferences("mapFile", mode);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("username", username);
		editor.commit();
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String pass) {
		this.password = pass;
		mySharedPreferences = getSharedPreferences("mapFile", mode);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("password", password);
		editor.commit();
	}

	public int getPassCheck() {
		return passCheck;
	}

	public void setPassCheck(int set) {
		this.passCheck = set;
		mySharedPreferences = getSharedPreferences("mapFile", mode);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putInt("passCheck", set);
		editor.commit();
	}
	public String getContact() {
		return contact;
	}

	public void setContact(String newContact) {
		this.contact = newContact;
		mySharedPreferences = getSharedPreferences("mapFile", mode);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("contact", newContact);
		editor.commit();
	}
	
	public int getEulaAcceptedVersion() {
		return eulaAcceptedVersion;
	}
	
	public void setEulaAcceptedVersion(int version) {
		// Reads as 0 until a version has been stored here, since that is the default onCreate
		// uses.
		eulaAcceptedVersion = version;
		mySharedPreferences = getSharedPreferences("mapFile", mode);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putInt("eulaAcceptedVersion", eulaAcceptedVersion);
		editor.commit();
	}
}
