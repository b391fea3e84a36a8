/*
 * Runs as an unbound Android service that tracks the device's GPS position and publishes it
 * through static fields, so other classes can read the latest latitude, longitude, bearing and
 * stored coordinate id without holding a reference to the service. onCreate registers the service
 * as the GPS listener and seeds those fields from the newest last-known fix. Each later fix in
 * onLocationChanged overwrites the fields, stores a coordinate row remotely and notifies the map
 * view. locationManager and context are static and set only in onCreate, so setUpdateFrequency
 * depends on the service having been created first.
 */
package com.callanix.hunterelite;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

public class wd_locationService extends Service implements LocationListener
{
	private static final String LOG_TAG = "MySERVICE";
	 
	int mode = Context.MODE_PRIVATE;
	/**
	 * Shared with the static setUpdateFrequency; set in onCreate and null until the service has
	 * been created.
	 */
	static LocationManager locationManager;
	/**
	 * Holds the service itself as the listener, so the static setUpdateFrequency can register the
	 * same listener again; re-registering a listener replaces its earlier request instead of
	 * adding a second one.
	 */
	static LocationListener context;
	static double lat;
	static double lng;
	static boolean bearingStatus;
	static float direction;
	/**
	 * Row id returned by the remote insert of the latest fix; it stays 0 until the first
	 * onLocationChanged.
	 */
	static int coordId;
	SharedPreferences mySharedPreferences;
	static boolean mapViewLoaded = false;
	int myIndex;
	
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	// access the current latitude and longitude
	public static double getLat(){
		return lat;
	}
	
	public static double getLng(){
		return lng;
	}
	
	public static Float getDirection(){
		return direction;
	}
	
	public static boolean checkHasBearing(){
		return bearingStatus;
	}
	
	public static int getCoordId(){
		return coordId;
	}
	
	public void onCreate(){
		super.onCreate();
		// declare service context
		context = this;
		
		// get the location manager from the context
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        
        // use the GPS provider
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) 
        {
            // Asks for updates at least 60000 ms and 50 m apart, so fixes arrive roughly once a
            // minute and only after real movement.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                60000, 50, this);
            // Seeds the fields at once, because the first onLocationChanged may still be a minute
            // or more away.
            Location loc = getBestLocation(locationManager);
            
         // check to make sure valid location is obtained
    		if(loc != null){
    			lat = loc.getLatitude();
    			lng = loc.getLongitude();
    			direction = loc.getBearing();
    			bearingStatus = loc.hasBearing();
    		}
        } else {
            // registered anyway, so that onProviderEnabled hears when the user turns GPS on
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                60000, 50, this);
        }
        
        // get shared preferences and the current user index
        mySharedPreferences = getSharedPreferences("mapFile", mode);
        
        // get application wide user data
		wd_data data = (wd_data)getApplicationContext();
		// Kept for onLocationChanged, which tags every saved coordinate with this index; it is
		// read only once, so a later change of user is not seen by this service instance.
		myIndex = data.getUserIndex();
	}
	
	/**
	 * Of the last known gps and network fixes, returns the one with the later getTime(). For
	 * example, gps at 1000 and network at 2000 gives the network fix, and equal times also give
	 * the network fix. With one fix missing it returns the other, and with both missing it returns
	 * null.
	 */
	public static Location getBestLocation(LocationManager locationManager) {
		Location location_gps = locationManager.getLastKnownLocation("gps");
		Location location_network = locationManager.getLastKnownLocation("network");
		if (location_gps != null && location_network != null) {
		    return location_gps.getTime() > location_network.getTime() ? location_gps : location_network;
		} else if (location_gps != null || location_network != null) {
		    return location_gps != null ? location_gps : location_network;
		} else {
		    return null;
		}
	}
	
	// changes GPS update intervals
	public static void setUpdateFrequency(int time, int dist){
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, time, dist, context);
	}

	@Override
	public void onLocationChanged(Location loc) {
		// The static fields are overwritten before any remote work, so readers already see the new
		// position while the calls below are still running.
		lat = loc.getLatitude();
		lng = loc.getLongitude();
		direction = loc.getBearing();
		bearingStatus = loc.hasBearing();
		
		// create coord object
		Coord myCoord = new Coord();
		
		// set the values
		myCoord.userId = myIndex;
		// y takes latitude and x takes longitude; the row is stored remotely with hidden "N", and
		// its returned id becomes what getCoordId reports.
		myCoord.y = lat;
		myCoord.x = lng;
		myCoord.hidden = "N";
		
		// get the remote database
		wd_remoteDatabase remoteDb = new wd_remoteDatabase();
		
		// get or create the coord type
		myCoord.coordType = remoteDb.addCoordType("User Location", this);
		
		// add it to the database
		coordId = remoteDb.addCoordTable(myCoord, this);
		
		// update the mapview
		wd_mapView.locationHasChanged();
	}
	
	public static void setLoaded(){
		mapViewLoaded = true;
	}
	
	public static void setUnLoaded(){
		mapViewLoaded = false;
	}

	@Override
	public void onProviderEnabled(String provider) {
		// Registers again with the fixed 60000 ms / 50 m settings, which replaces any interval set
		// earlier through setUpdateFrequency.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
			60000, 50, this);
	}
	
	// The listener stays registered while GPS is off, so that onProviderEnabled hears when it is
	// turned on again; onDestroy removes it.
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	/**
	 * If the system kills the process, the service is not recreated until something starts it
	 * again.
	 */
	public int onStartCommand(Intent intent, int flags, int startId){
		// not sticky service
		return START_NOT_STICKY;
	}
	
	public void onDestroy(){
		// Unregisters before super.onDestroy so the location manager stops delivering fixes to a
		// destroyed service.
		locationManager.removeUpdates(this);
		super.onDestroy();
	}
}
