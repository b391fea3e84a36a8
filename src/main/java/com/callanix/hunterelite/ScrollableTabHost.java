/*
 * Hosts the app's five tabbed screens and keeps, in static fields, the sender and contents of the
 * last incoming Hunter Elite text. parseSms checks an SMS body against two fixed layouts,
 * emergency and response. It stores the name, latitude and longitude it finds and sets messageType
 * to 1 or 2, or leaves it at -1 when neither layout matches. If the emergency screen has marked
 * itself started, a matched text refreshes that screen at once through wd_emergency.update;
 * otherwise emergencyTaskFlag is raised for that screen to act on later.
 */
package com.callanix.hunterelite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScrollableTabHost extends ScrollableTabActivity {

	static String theirNumber = null;
	static String theirUsername;
	static String theirLat;
	static String theirLng;
	/**
	 * -1 means no recognised text, 1 an emergency and 2 a response.
	 */
	static int messageType = -1;
	/**
	 * Application context saved in onCreate; it stays null until this activity has been created
	 * once.
	 */
	static Context context;
	static boolean emergencyStarted = false;
	static boolean emergencyTaskFlag = false;
	boolean firstTime = true;

	private class SliderBarActivityDelegateImpl extends SliderBarActivityDelegate {
        @Override
        protected void onTabChanged(int tabIndex) {
        }
    }
	
	@Override
	  public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.main_menu, menu);
	    return true;
	  }
	
	@Override
	  public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result = true;

	    switch (item.getItemId()) {
	    // Both rotate_map and gps are consumed here with no action and return true; any other item
	    // goes to the superclass.
	    case R.id.rotate_map: {

	      break;
	    }

	    case R.id.gps: {
	      break;
	    }

	    default: {
	      result = super.onOptionsItemSelected(item);
	    }
	    }
	    return result;
	  }
	
	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        context = getApplicationContext();
        
        // The delegate's tab-change hook is empty, so switching tabs does no extra work here.
        setDelegate(new SliderBarActivityDelegateImpl());
        setDefaultShade(0, 4);
        
        // Tabs are added in the order Home, Profile, Map, Friends, Emergency, and nothing is
        // committed until commit() at the end.
        Intent tabIntent = new Intent(this, wd_home.class);
        addTab("Home", R.drawable.home, tabIntent);

        tabIntent = new Intent(this, wd_profile.class);
        addTab("Profile", R.drawable.profile, tabIntent);

        tabIntent = new Intent(this, wd_mapView.class);
        addTab("Map", R.drawable.map, tabIntent);

        tabIntent = new Intent(this, wd_friends.class);
        addTab("Friends", R.drawable.friend_tab, tabIntent);

        tabIntent = new Intent(this, wd_emergency.class);
        addTab("Emergency", R.drawable.alert, tabIntent);  

        commit();
        
    }
	
	public static String getTheirUsername() {
		return theirUsername;
	}

	public static String getTheirNumber() {
		return theirNumber;
	}
	
	public static String getTheirLat() {
		return theirLat;
	}
	
	public static String getTheirLng() {
		return theirLng;
	}
	
	public static int getMessageType() {
		return messageType;
	}
	
	public static void parseSms(String number, String body) {
		// theirNumber is overwritten on every call, even when the body matches neither layout,
		// while the name and coordinates keep their values from the last matching text.
		theirNumber = number;
		messageType = -1;
		// Each group captures up to the next newline, so "Hunter Elite: Emergency\nName: Ann\nLat:
		// 1.5\nLong: 2.5\n" yields Ann, 1.5 and 2.5; find() allows text around the match, but the
		// newline after the Long value is required.
		Pattern emergencyPattern = Pattern.compile("Hunter Elite: Emergency\nName: (.*)\nLat: (.*)\nLong: (.*)\n");
		Pattern responsePattern = Pattern.compile("Hunter Elite: Response\nName: (.*)\nLat: (.*)\nLong: (.*)\n");
		Matcher emergencyMatcher = emergencyPattern.matcher(body);
		
		// checking if emergency
		if(emergencyMatcher.find()) {
			theirUsername = emergencyMatcher.group(1);
			theirLat = emergencyMatcher.group(2);
			theirLng = emergencyMatcher.group(3);
			messageType = 1;
		}
		else {
			// checking if response
			Matcher responseMatcher = responsePattern.matcher(body);
			if (responseMatcher.find()) {
				theirUsername = responseMatcher.group(1);
				theirLat = responseMatcher.group(2);
				theirLng = responseMatcher.group(3);
				messageType = 2;
			}
		}
		// A body matching neither pattern is no message of this app, so nothing is shown for it.
		if (messageType == -1) {
			return;
		}
		// Only a matched text reaches this point.
		if (emergencyStarted) {
			wd_emergency.update();
		}
		else {
			emergencyTaskFlag = true;
		}
	}
	
	public static void setEmergencyStarted(boolean status) {
		emergencyStarted = status;
	}
	
	public static boolean getEmergencyTaskFlag() {
		return emergencyTaskFlag;
	}
	
	public static void setEmergencyTaskFlag(boolean status) {
		emergencyTaskFlag = status;
	}
}
