/*
 * Shows a map screen with the user's position, saved markers and recorded tracks, and lets the
 * user add, hide, show, re-kind and delete them. onCreate binds the location service, loads
 * markers and tracks through wd_remoteDatabase into static lists, and builds one overlay per
 * marker kind, one per visible track and one for the user. Most state is static so that static
 * methods, such as locationHasChanged and the hide/show/delete helpers called from balloons and
 * dialogs, can update the same map; mapViewLoaded tells them whether mapView may be touched.
 * Parallel index lists map each overlay item back to its markerArray or trackArray entry, and
 * every add, hide, show and delete must keep them in step.
 */
package com.callanix.hunterelite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class wd_mapView extends MapActivity {

	/**
	 * Application context, set in onCreate; static methods pass it to database calls and use it to
	 * build list views.
	 */
	private static Context context;
	/**
	 * The activity itself, kept static because AlertDialog needs an activity context and static
	 * methods such as showTrackButtonPressed and setMarkerId build dialogs.
	 */
	static Context dialogContext;
	/**
	 * The most recent list dialog, from the Show button or setMarkerId; goToMapItemLocation and
	 * the marker-kind listener cancel it, so it must be set before they run.
	 */
	static Dialog dialog;
	/**
	 * True while a track is being recorded; locationHasChanged reads it through getTrackStatus on
	 * every fix.
	 */
	static boolean trackChecked = false;
	static Button track;
	static Drawable trackDrawable;
	static Drawable trackDrawableOn;
	static int trackDrawOff = R.drawable.track;
	static int trackDrawOn = R.drawable.track_on;
	static Button layer;
	static boolean layerChecked = false;
	static ArrayList<ArrayList<GeoPoint>> pathArray = new ArrayList<ArrayList<GeoPoint>>();
	/**
	 * Filled by addToPath and emptied by clearPath.
	 */
	static ArrayList<GeoPoint> myPath = new ArrayList<GeoPoint>();
	static GeoPoint LocGeo;
	/**
	 * Heading taken from the location service on each fix.
	 */
	static Float myDirection;
	/**
	 * False until the first fix; that fix creates the user overlay and centres the map, and later
	 * fixes only replace the user item.
	 */
	static boolean haveLocation = false;
	static MapController mc;
	static TapControlledMapView mapView;
	SharedPreferences mySharedPreferences;
	int mode = Context.MODE_PRIVATE;
	/**
	 * Set once a marker name is entered with the Click choice; the next touch-down on the map
	 * drops the marker there and resets it, so each name places one marker.
	 */
	boolean getMapTouch = false;
	static String trackName;
	/**
	 * State of the track name dialog: 0 while open, 1 after OK, 2 after Cancel; locationHasChanged
	 * starts a track only when it is 1.
	 */
	static int trackResponse;
	/**
	 * Index of the signed-in user from wd_data; it selects which markers and tracks are loaded and
	 * becomes userId on new coordinates.
	 */
	static int myIndex;
	static int myStaticIndex;
	/**
	 * Users in an emergency; addToEmergency keeps one entry per userId.
	 */
	static ArrayList<Coord> emergencyUsers = new ArrayList<Coord>();
	/**
	 * Rebuilt by updateFriends, one entry per friend id in the order given, so its index matches
	 * that id list.
	 */
	static ArrayList<Coord> friendArray = new ArrayList<Coord>();
	/**
	 * Each inner list is one track; its element 0 carries the name, the hidden flag and the
	 * trackId used for the whole track.
	 */
	static ArrayList<ArrayList<Coord>> trackArray = new ArrayList<ArrayList<Coord>>();
	static ArrayList<Coord> curTrack = new ArrayList<Coord>();
	/**
	 * True when no recording is in progress; false from the first recorded fix until the first fix
	 * after tracking is switched off.
	 */
	static boolean newTrack = true;
	/**
	 * Database id of the track being recorded, and its trackArray index just below.
	 */
	static int curTrackId = -1;
	static int curTrackIndex = -1;
	static ArrayList<Double> currentLatArea;
	static ArrayList<Double> currentLngArea;
	static ArrayList<ArrayList<Double>> publicAreas;
	/**
	 * Bottom offset for marker balloons, chosen from screen density in onCreate.
	 */
	static int balloonOffset;
	static final double base = 26.941;
	static final double exponent = -0.685;
	/**
	 * True between onCreate and onDestroy; static callers check it before using mapView or
	 * mapOverlays.
	 */
	static boolean mapViewLoaded = false;
	static ArrayList<Integer> mapOverlayList = new ArrayList<Integer>();
	static int overlayIndex = 0;
	static List<Overlay> mapOverlays;
	static ArrayList<String> coordinates;
	static GeoPoint currentGeoPoint;
	static GeoPoint mapCenter;
	static int horSpan;
	static int vertSpan;
	static int mapTop;
	static int mapBottom;
	static int mapLeft;
	static int mapRight;
	/**
	 * Compared with the five markerOverlayIndex values in setCurrentMarker to tell which marker
	 * overlay was tapped.
	 */
	static int tappedOverlayIndex;
	
	static Drawable markerDrawable;
	static Drawable markerDrawableDeer;
	static Drawable markerDrawableShot;
	static Drawable markerDrawableCamp;
	static Drawable markerDrawableBlood;
	/**
	 * One overlay per marker kind: markerOverlay holds markerId 0, then Deer 1, Shot 2, Camp 3 and
	 * Blood 4.
	 */
	static SimpleItemizedOverlay markerOverlay;
	static SimpleItemizedOverlay markerOverlayDeer;
	static SimpleItemizedOverlay markerOverlayShot;
	static SimpleItemizedOverlay markerOverlayCamp;
	static SimpleItemizedOverlay markerOverlayBlood;
	/**
	 * Position of each marker overlay in mapOverlays, recorded right after it is added in
	 * onCreate.
	 */
	static int markerOverlayIndex;
	static int markerOverlayIndexDeer;
	static int markerOverlayIndexShot;
	static int markerOverlayIndexCamp;
	static int markerOverlayIndexBlood;
	/**
	 * For each marker overlay, entry i is the markerArray index of item i of that overlay; items
	 * and entries are appended and removed together so positions match.
	 */
	static ArrayList<Integer> markerOverlayListDeer = new ArrayList<Integer>();
	static ArrayList<Integer> markerOverlayListShot = new ArrayList<Integer>();
	static ArrayList<Integer> markerOverlayListCamp = new ArrayList<Integer>();
	static ArrayList<Integer> markerOverlayListBlood = new ArrayList<Integer>();
	static ArrayList<Coord> markerArray = new ArrayList<Coord>();
	static ArrayList<Integer> markerOverlayList = new ArrayList<Integer>();
	/**
	 * markerArray and trackArray indexes chosen by setCurrentMarker; -1 until then.
	 */
	static int currentMarker = -1;
	static int currentTrack = -1;
	static int currentItemType = 0;

	static Drawable trackOverlayDrawable;
	/**
	 * Overlay most recently built for a loaded or re-shown track.
	 */
	static TrackItemizedOverlay trackOverlay;
	/**
	 * Overlay of the track being recorded; it joins trackOverlays only when recording stops.
	 */
	static TrackItemizedOverlay currentTrackOverlay;
	static ArrayList<TrackItemizedOverlay> trackOverlays;
	/**
	 * Position i here gives the trackArray index of the track drawn by trackOverlays.get(i). The
	 * two lists, plus trackOverlayPositions, are added to and removed from together, so they must keep
	 * the same length and order.
	 */
	static ArrayList<Integer> trackOverlayList = new ArrayList<Integer>();
	static ArrayList<Integer> trackOverlayPositions = new ArrayList<Integer>();
	/**
	 * mapOverlays position of currentTrackOverlay, lowered by removeTrackOverlay when an overlay
	 * below it goes.
	 */
	static int currentTrackPos = 0;
	static Drawable userDrawable;
	static UsersItemizedOverlay userOverlay;
	/**
	 * Position of userOverlay in mapOverlays.
	 */
	static int userOverlayIndex;
	static ArrayList<GeoPoint> poly = new ArrayList<GeoPoint>();
	
	wd_data data;
	ServiceConnection myConnection;
	String markerName;
	
	GeoPoint point1;
	GeoPoint point2;
	GeoPoint point3;
	GeoPoint point4;
	GeoPoint point5;
	GeoPoint point6;
	GeoPoint point7;
	
    Matrix userMatrix = new Matrix();

	boolean markerLoaded = false;
	boolean friendsLoaded = false;
	boolean tracksLoaded = false;
    
    /**
     * Chooses where getLazyLoad finds area corners: false reads the local hunt.db helper, true
     * posts to the server.
     */
    boolean remoteDatabase = false;
	
	/**
	 * Order matters: the user index is read before the arrays load, the arrays load before
	 * overlays are built, and mapViewLoaded is set before the overlays so static callers can reach
	 * the map.
	 */
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.wd_mapview);
		
		context = getApplicationContext();
		dialogContext = this;
		
		// Both callbacks are empty; the binding exists to create the location service with
		// BIND_AUTO_CREATE and keep it bound until onDestroy unbinds it.
		myConnection = new ServiceConnection() {
	        public void onServiceConnected(ComponentName className, IBinder iBinder){
	            
	        }

	        public void onServiceDisconnected(ComponentName className){
	        	
	        }
	    };
	    
	    Intent serviceIntent = new Intent(this, wd_locationService.class);
	    bindService(serviceIntent, myConnection, Context.BIND_AUTO_CREATE);

		mySharedPreferences = getSharedPreferences("mapFile", mode);
		
		// The application object must be a wd_data, or this cast throws.
		data = (wd_data) getApplicationContext();
		
		myIndex = data.getUserIndex();
		myStaticIndex = myIndex;
		
		// Both arrays must be loaded before the overlays are built further down. The static index
		// lists are emptied too, so a recreated map lists only its own new overlays.
		markerOverlayList.clear();
		markerOverlayListDeer.clear();
		markerOverlayListShot.clear();
		markerOverlayListCamp.clear();
		markerOverlayListBlood.clear();
		trackOverlayList.clear();
		trackOverlayPositions.clear();
		loadMarkerArray();
		loadTrackArray();
		
        mapView = (TapControlledMapView) findViewById(R.id.myMap);
        mapView.setBuiltInZoomControls(true);
        
        //Set up callback for the map being touched.
        mapView.setOnSingleTapListener(
        	new OnSingleTapListener() {		
        		public boolean onSingleTap(MotionEvent e) {	
        			if(markerOverlay != null) {
        				markerOverlay.hideAllBalloons();
        			}
        			if(userOverlay != null) {
        				userOverlay.hideAllBalloons();
        			}
        			if (e.getAction() == MotionEvent.ACTION_DOWN) {
        				// Screen pixels become a map point through the current projection, so the
        				// marker lands where the finger touched at the present zoom and scroll.
        				GeoPoint p = mapView.getProjection().fromPixels(
        					(int) e.getX(),
        					(int) e.getY());
        					Coord myCoord = new Coord();
        					if(getMapTouch) {
        						Long time = System.currentTimeMillis();
        						myCoord.userId = myIndex;
        						myCoord.timestamp = time;
        						// E6 microdegrees become degrees: a longitude of -93123456 gives x
        						// = -93.123456.
        						Double tempX =((double) p.getLongitudeE6());
        						Double tempY =((double) p.getLatitudeE6());
        						myCoord.x = tempX/1000000;
        						myCoord.y = tempY/1000000;
        						myCoord.coordTypeDesc = markerName;
        						myCoord.hidden = "N";
        						wd_remoteDatabase remoteDb = new wd_remoteDatabase();
        						// addCoordType returns the type id, and addCoordTable returns the
        						// row id that hide, show and delete later use for this marker.
        						myCoord.coordType = remoteDb.addCoordType(markerName, context);
        						myCoord.id = remoteDb.addCoordTable(myCoord, context);
        						markerArray.add(myCoord);
        						// A tapped marker always goes into the default overlay and
        						// markerOverlayList, at the index it just took as the last
        						// markerArray entry.
        						GeoPoint geoMarker = new GeoPoint((int) (myCoord.y * 1E6), (int) (myCoord.x * 1E6));
        						OverlayItem overlayItem = new OverlayItem(geoMarker, myCoord.coordTypeDesc, "Test Test");
        						markerOverlay.addOverlay(overlayItem);
        						markerOverlayList.add((markerArray.size()-1));
        						mapView.invalidate();
        						getMapTouch = false;
        					}
        				}
        				return true;
        				}
        			
        			});
        trackDrawable = getResources().getDrawable(R.drawable.track);
        trackDrawableOn = getResources().getDrawable(R.drawable.track_on);
        track = (Button) findViewById(R.id.toggleButton1);
        // Recording switches the location service to the faster settings (15000, 20) and asks for
        // a track name; stopping restores (60000, 50) and only clears the flag, and the next fix
        // in locationHasChanged finishes the track.
        track.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		if (trackChecked) {
        			wd_locationService.setUpdateFrequency(60000, 50);
        			trackChecked = false;
        			track.setCompoundDrawablesWithIntrinsicBounds(null, trackDrawable, null, null);
        		} else {
        			wd_locationService.setUpdateFrequency(15000, 20);
        			trackChecked = true;
        			showTrackButtonPressed();
        			track.setCompoundDrawablesWithIntrinsicBounds(null, trackDrawableOn, null, null);
        		}
        	}
        });
        Button markerButton = (Button) findViewById(R.id.markerButton);
        markerButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		showMarkerButtonPressed();
        	}
        });
        // Opens a checklist with one row per marker followed by one row per track; a checked row
        // is shown on the map and clicking it toggles it.
        Button showButton = (Button) findViewById(R.id.showButton);
        showButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        		builder.setTitle("Hide / Show Markers");
        		
        		ListView itemsList = new ListView(context);
        		Coord myCoord = new Coord();
        		int markerArraySize = markerArray.size();
        		int trackArraySize = 0;
        		// trackArraySize stays 0 when trackArray is empty or its first track has no
        		// points, since get(0) then throws.
        		try{
	        		ArrayList<Coord> track = trackArray.get(0);
	        		myCoord = track.get(0);
	        		trackArraySize =  trackArray.size();
        		} catch (Exception e) {
        			trackArraySize = 0;
        		}
        		// The adapter is given these arrays before they are filled; it reads the same
        		// arrays, so the loops below still reach it before the dialog shows.
        		String[] stringArray = new String[markerArraySize + trackArraySize];
        		int[] typeArray = new int[markerArraySize + trackArraySize];
        		final boolean[] checkArray = new boolean[markerArraySize + trackArraySize];
        		final MapAdapter mapAdapter = new MapAdapter(context, R.layout.map_item_row, stringArray, typeArray, checkArray);
        		itemsList.setAdapter(mapAdapter);
        		
        		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        				// Rows below markerArray.size() are markers, and the rest are tracks.
        				// Subtracting the marker count gives the trackArray index that
        				// toggleMapObject(3, …) expects. The track being recorded is left as it is, as
        				// its balloon leaves it.
        				if (!newTrack && position - markerArray.size() == curTrackIndex) {
        					return;
        				}
        				if ((position >= 0) && (position < markerArray.size())) {
        					toggleMapObject(1, position);
        				} else if ((position >= markerArray.size()) && (position < (trackArray.size() + markerArray.size()))) {
        					toggleMapObject(3, position - markerArray.size());
        				}
        				// The row's check is flipped after the toggle so the list matches the new
        				// hidden flag.
        				if (checkArray[position]) {
        					checkArray[position] = false;
        				} else {
        					checkArray[position] = true;
        				}
        				mapAdapter.notifyDataSetChanged();
        			}
        		};
        		
        		itemsList.setOnItemClickListener(listener);
        		itemsList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        		// Markers get type 1 and their own label; tracks get type 2 and the label of their
        		// first point.
        		for (int i = 0; i < markerArraySize; i++) {
        			myCoord = markerArray.get(i);
        			stringArray[i] = myCoord.coordTypeDesc;
        			typeArray[i] = 1;
        		}
        		for (int j = 0; j < trackArraySize; j++) {
        			myCoord = trackArray.get(j).get(0);
        			stringArray[markerArraySize + j] = myCoord.coordTypeDesc;
        			typeArray[markerArraySize + j] = 2;
        		}
        		// Initial checks follow each item's hidden flag, "N" meaning shown.
        		for (int k = 0; k < markerArraySize; k++) {
        			myCoord = markerArray.get(k);
        			if (myCoord.hidden.equals("N")) {
        				itemsList.setItemChecked(k,true);
        				checkArray[k] = true;
        			} else {
        				itemsList.setItemChecked(k,false);
        				checkArray[k] = false;
        			}
        		}
        		for (int l = 0; l < trackArraySize; l++) {
        			myCoord = trackArray.get(l).get(0);
        			if (myCoord.hidden.equals("N")) {
        				itemsList.setItemChecked(l + markerArraySize,true);
        				checkArray[l + markerArraySize] = true;
        			} else {
        				itemsList.setItemChecked(l + markerArraySize,false);
        				checkArray[l + markerArraySize] = false;
        			}
        		}
        		builder.setView(itemsList);

        		dialog = builder.create();
        	    dialog.show();
        		
        	}
        });
        // Switches between satellite and street view; layerChecked remembers which is on.
        layer = (Button) findViewById(R.id.layerButton);
        layer.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		if (layerChecked) {
        			layerChecked = false;
        			mapView.setSatellite(false);
        			mapView.invalidate();
        		} else {
        			layerChecked = true;
        			mapView.setSatellite(true);
        			mapView.invalidate();
        		}
        	}
        });
        // From here static callers may use the map, and the location service is told the screen is
        // up.
        mapViewLoaded = true;
        wd_locationService.setLoaded();
        mc = mapView.getController();
        
        // With a known position the map centres on it at zoom 15; without one it only sets zoom 16
        // and waits for the first fix to centre.
        if (LocGeo != null) {
        	mc.animateTo(LocGeo);
        		mc.setZoom(15);
        	} else {
        		mc.setZoom(16);
        	}

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // density times 160 gives the dpi bucket, e.g. 1.5 × 160 = 240, which is DENSITY_HIGH and
        // gives an offset of 50.
        int density = (int) (metrics.density * DisplayMetrics.DENSITY_DEFAULT);
        switch (density) {
        	case DisplayMetrics.DENSITY_LOW:
        		balloonOffset = 20; break; //LDPI
        	case DisplayMetrics.DENSITY_MEDIUM:
        		balloonOffset = 30; break; //MDPI
        	case DisplayMetrics.DENSITY_HIGH:
        		balloonOffset = 50; break; //HDPI
        	case DisplayMetrics.DENSITY_XHIGH:
        		balloonOffset = 50; break; //XHDPI
    		default:
    			balloonOffset = 50;
        }
        
        // mapOverlays is the map's own list, so adding here draws the overlay and the recorded
        // indexes are positions in it.
        mapOverlays = mapView.getOverlays();
        userDrawable = this.getResources().getDrawable(R.drawable.user_icon_no_dir);
        // With no position yet, locationHasChanged creates this overlay on the first fix.
        if (LocGeo != null) {
			userOverlay = new UsersItemizedOverlay(userDrawable, mapView);
			userOverlay.myPopulate();
			userOverlay.setBalloonBottomOffset(15);
			OverlayItem userItem = new OverlayItem(LocGeo, "UserLocation", "Lat: " + LocGeo.getLatitudeE6()/1E6 + " Long: " + LocGeo.getLongitudeE6()/1E6);
			userOverlay.addOverlay(userItem);
			mapOverlays.add(userOverlay);
        	userOverlayIndex = mapOverlays.size()-1;
        }
        markerDrawable = this.getResources().getDrawable(R.drawable.new_marker2);
        markerDrawableDeer = this.getResources().getDrawable(R.drawable.marker_deer);
        markerDrawableShot = this.getResources().getDrawable(R.drawable.marker_shot);
        markerDrawableCamp = this.getResources().getDrawable(R.drawable.marker_camp);
        markerDrawableBlood = this.getResources().getDrawable(R.drawable.marker_blood);
        // Each overlay is populated before items are added, so an empty overlay can still be
        // drawn.
        markerOverlay = new SimpleItemizedOverlay(markerDrawable, mapView);
        markerOverlayDeer = new SimpleItemizedOverlay(markerDrawableDeer, mapView);
        markerOverlayShot = new SimpleItemizedOverlay(markerDrawableShot, mapView);
        markerOverlayCamp = new SimpleItemizedOverlay(markerDrawableCamp, mapView);
        markerOverlayBlood = new SimpleItemizedOverlay(markerDrawableBlood, mapView);
        markerOverlay.myPopulate();
        markerOverlayDeer.myPopulate();
        markerOverlayShot.myPopulate();
        markerOverlayCamp.myPopulate();
        markerOverlayBlood.myPopulate();
        markerOverlay.setBalloonBottomOffset(balloonOffset);
        markerOverlayDeer.setBalloonBottomOffset(balloonOffset);
        markerOverlayShot.setBalloonBottomOffset(balloonOffset);
        markerOverlayCamp.setBalloonBottomOffset(balloonOffset);
        markerOverlayBlood.setBalloonBottomOffset(balloonOffset);
        Coord marker = new Coord();
        // Only markers flagged "N" get overlay items; markerId picks the overlay, and a markerId
        // outside 0 to 4 leaves the marker off the map. The index i is stored beside each item so
        // a tap can find the marker again.
        for (int i = 0; i < markerArray.size(); i++) {
        	marker = markerArray.get(i);
        	if (marker.hidden.equals("N")) {
        		GeoPoint geoMarker = new GeoPoint((int) (marker.y * 1E6), (int) (marker.x * 1E6));
        		OverlayItem overlayItem = new OverlayItem(geoMarker, marker.coordTypeDesc, "Lat: " + marker.y + " Long: " + marker.x);
        		switch (marker.markerId) {
        			case 0: 
    	    			markerOverlay.addOverlay(overlayItem);
    	    			markerOverlayList.add(i);
    	    			break;
        			case 1: 
    	    			markerOverlayDeer.addOverlay(overlayItem);
    	    			markerOverlayListDeer.add(i);
    	    			break;
        			case 2: 
    	    			markerOverlayShot.addOverlay(overlayItem);
    	    			markerOverlayListShot.add(i);
    	    			break;
        			case 3: 
    	    			markerOverlayCamp.addOverlay(overlayItem);
    	    			markerOverlayListCamp.add(i);
    	    			break;
        			case 4: 
    	    			markerOverlayBlood.addOverlay(overlayItem);
    	    			markerOverlayListBlood.add(i);
    	    			break;
        		}
        	}
        }
        // Each index is read right after its add, so it is that overlay's position, in the order
        // default, deer, shot, camp, blood.
        mapOverlays.add(markerOverlay);
        markerOverlayIndex = mapOverlays.size() - 1;
        mapOverlays.add(markerOverlayDeer);
        markerOverlayIndexDeer = mapOverlays.size() - 1;
        mapOverlays.add(markerOverlayShot);
        markerOverlayIndexShot = mapOverlays.size() - 1;
        mapOverlays.add(markerOverlayCamp);
        markerOverlayIndexCamp = mapOverlays.size() - 1;
        mapOverlays.add(markerOverlayBlood);
        markerOverlayIndexBlood = mapOverlays.size() - 1;
        trackOverlays = new ArrayList<TrackItemizedOverlay>();
        trackOverlayDrawable = this.getResources().getDrawable(R.drawable.user_icon_no_dir);
        Coord trackCoord = new Coord();
        ArrayList<Coord> myTrack = new ArrayList<Coord>();
        Coord testCoord;
        // Each visible track with at least one point gets its own overlay, with one item per
        // point.
        if (trackArray.size() >= 1) {
        	for (int l = 0; l < trackArray.size(); l++) {
        		myTrack = new ArrayList<Coord>();
        		myTrack = trackArray.get(l);
        		if (myTrack.size() >= 1) {
	        		testCoord = myTrack.get(0);
	        		if (testCoord.hidden.equals("N")) {
	        			trackOverlay = new TrackItemizedOverlay(trackOverlayDrawable, mapView);
	        			trackOverlay.myPopulate();
	        			for (int m = 0; m < myTrack.size(); m++) {
	        				trackCoord = myTrack.get(m);
	        				GeoPoint geoTrack = new GeoPoint((int) (trackCoord.y * 1E6), (int) (trackCoord.x * 1E6));
	        				OverlayItem trackItem = new OverlayItem(geoTrack, trackCoord.coordTypeDesc, "Lat: " + trackCoord.y + " Long: " + trackCoord.x);
	        				trackOverlay.addOverlay(trackItem);
	        			}
	        			// mapOverlays.size() taken before the add is the position the overlay is
	        			// about to take.
	        			trackOverlayPositions.add(mapOverlays.size());
	        			mapOverlays.add(trackOverlay);
	        			trackOverlays.add(trackOverlay);
	        			trackOverlayList.add(l);
	        		}
        		}
        	}
        }
        mapView.invalidate();
	
	}

	public static Context getAppContext() { 
        return wd_mapView.context; 
    } 
	
	public static boolean getTrackStatus() {
		return trackChecked;
	}
	
	void writeCoordDB(Coord myCoord) {
        wd_remoteDatabase remoteDb = new wd_remoteDatabase();
        remoteDb.addCoordTable(myCoord, this);
	}
	
	/**
	 * Returns outlines of areas with a corner in view, as alternating lists of x values and y
	 * values, one pair per area. An area qualifies when a corner's latitude lies between bottom
	 * and top, or else when its longitude lies between left and right; bounds are in microdegrees
	 * and divided by 1E6. An area with several matching corners is listed once per corner.
	 */
	ArrayList<ArrayList<Double>> getLazyLoad(int top, int bottom, int left, int right) {
		ArrayList<ArrayList<Double>> inView = new ArrayList<ArrayList<Double>>();
		ArrayList<Integer> validAreas = new ArrayList<Integer>();

		if(!remoteDatabase) {
			wd_DatabaseHelper helper = new wd_DatabaseHelper(this, "hunt.db", null, 1);
			ArrayList<Corner> cornerList = helper.getCorners();
			
			for (int i = 0; i < cornerList.size(); i++) {
				Corner curCorner = cornerList.get(i);
				if (	(curCorner.y <= top/1E6)
						& (curCorner.y >= bottom/1E6)) {
					validAreas.add(curCorner.areaId);
				} else if	(	(curCorner.x >= left/1E6)
								& (curCorner.x <= right/1E6)) {
					validAreas.add(curCorner.areaId);
				}
			}
			// The local helper turns the collected area ids straight into outlines.
			inView = helper.getAreas(validAreas);
		} else {
			String result = "";
			InputStream is = null;
		    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		    // Remote path: an empty form post returns all corners as a JSON array, filtered with
		    // the same test as the local path. Each stage catches its own exceptions and carries
		    // on with the values it already has.
		    try{
		        HttpClient httpclient = new DefaultHttpClient();
		        HttpPost httppost = new HttpPost("https://maps.example:12322/getCorners.php");
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		        is = httpclient.execute(httppost).getEntity().getContent();
		    }catch (Exception e) {
		    }

		    try{
		        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"),8);
		        StringBuilder sb = new StringBuilder();
		        sb.append(reader.readLine() + "\n");
		        String line = "0";
		        while ((line = reader.readLine()) != null) {
		                        sb.append(line + "\n");
		        }
		        is.close();
		        result=sb.toString();
		    }catch(Exception e){
		    }
		    try{
		        JSONArray jArray = new JSONArray(result);
		        for(int i=0;i<jArray.length();i++){
		                JSONObject json_data = jArray.getJSONObject(i);
		                Double coordX = json_data.getDouble("X_COORD");
		                Double coordY = json_data.getDouble("Y_COORD");
		                int areaId = json_data.getInt("AREA_ID");
		                
		                if (	(coordY <= top/1E6)
		                		& (coordY >= bottom/1E6)) {
		    				validAreas.add(areaId);
		    			} else if	(	(coordX >= left/1E6)
		    							& (coordX <= right/1E6)) {
		    				validAreas.add(areaId);
		    			}
		        }
		    } catch (JSONException e) {

	        } catch (ParseException e1) {
	
	        }
		    try{
		        ArrayList<NameValuePair> areas = new ArrayList<NameValuePair>();
		        
		        // Every chosen area id is sent as a repeated areaid[] form field.
		        for (int i = 0; i < validAreas.size(); i++) {
		        	areas.add(new BasicNameValuePair("areaid[]", validAreas.get(i).toString()));
		        }
		        
		    	HttpClient httpclient = new DefaultHttpClient();
		        HttpPost httppost = new HttpPost("https://maps.example:12322/getAreas.php");
		        httppost.setEntity(new UrlEncodedFormEntity(areas));
		        is = httpclient.execute(httppost).getEntity().getContent();
		    }catch (Exception e) {
		    }

		    try{
		        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"),8);
		        StringBuilder sb = new StringBuilder();
		        sb.append(reader.readLine() + "\n");
		        String line = "0";
		        while ((line = reader.readLine()) != null) {
		                        sb.append(line + "\n");
		        }
		        is.close();
		        result=sb.toString();
		    }catch(Exception e){
		    }
		    
		    ArrayList<Double> tempX = new ArrayList<Double>();
		    ArrayList<Double> tempY = new ArrayList<Double>();
		    
			    // In the area rows, CORNER "Y" marks the start of a new area and closes the lists
			    // built so far, except in the first two rows. For rows Y, p1, p2, Y, p3 the result
			    // is [x1, x2], [y1, y2], [x3], [y3]; the last pair is added after the loop.
			    try{
			        JSONArray jArray = new JSONArray(result);
			        for(int i=0;i<jArray.length();i++){
			                JSONObject json_data = jArray.getJSONObject(i);
			                Double coordX = json_data.getDouble("X_COORD");
			                Double coordY = json_data.getDouble("Y_COORD");
			                String corner = json_data.getString("CORNER");
			                
			                if ("Y".equals(corner)) {
			                	if (!((i == 0) | (i == 1))) {
			                		inView.add(tempX);
			                		inView.add(tempY);
			                		tempX = new ArrayList<Double>();
			                		tempY = new ArrayList<Double>();
			                	}
			                } else {
			                	tempX.add(coordX);
			                	tempY.add(coordY);
			                }
			        }
			        inView.add(tempX);
            		inView.add(tempY);
			    } catch (JSONException e) {
	
		        } catch (ParseException e1) {
	
		        }
		}
		return inView;
	}

	/**
	 * Turns item i of the tapped marker overlay into its markerArray index. Every branch also maps
	 * i through trackOverlayList to set currentTrack when i is in range; a tappedOverlayIndex that
	 * matches no marker overlay changes nothing.
	 */
	public static void setCurrentMarker(int i) {
		if (tappedOverlayIndex == markerOverlayIndex) {
			if (i < markerOverlayList.size()) {
				currentMarker = markerOverlayList.get(i);
			}
			if (i < trackOverlayList.size()) {
				currentTrack = trackOverlayList.get(i);
			}
		} else if (tappedOverlayIndex == markerOverlayIndexDeer) {
			if (i < markerOverlayListDeer.size()) {
				currentMarker = markerOverlayListDeer.get(i);
			}
			if (i < trackOverlayList.size()) {
				currentTrack = trackOverlayList.get(i);
			}
		} else if (tappedOverlayIndex == markerOverlayIndexShot) {
			if (i < markerOverlayListShot.size()) {
				currentMarker = markerOverlayListShot.get(i);
			}
			if (i < trackOverlayList.size()) {
				currentTrack = trackOverlayList.get(i);
			}
		} else if (tappedOverlayIndex == markerOverlayIndexCamp) {
			if (i < markerOverlayListCamp.size()) {
				currentMarker = markerOverlayListCamp.get(i);
			}
			if (i < trackOverlayList.size()) {
				currentTrack = trackOverlayList.get(i);
			}
		} else if (tappedOverlayIndex == markerOverlayIndexBlood) {
			if (i < markerOverlayListBlood.size()) {
				currentMarker = markerOverlayListBlood.get(i);
			}
			if (i < trackOverlayList.size()) {
				currentTrack = trackOverlayList.get(i);
			}
		}
	}
	
	public static int getCurrentMarker() {
		return currentMarker;
	}
	
	public static int getCurrentTrack() {
		return currentTrack;
	}
	
	public static void setCurrentItemType(int i) {
		currentItemType = i;
	}
	
	public static int getCurrentItemType() {
		return currentItemType;
	}
	
	/**
	 * Each button passes its which-value (BUTTON_POSITIVE for Location, BUTTON_NEGATIVE for Click)
	 * on to markerNameEntry, which uses it to choose how the marker is placed.
	 */
	public void showMarkerButtonPressed() {
		String str = "Would you like to add a marker based on your current location, or by clicking on the map?";

		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setMessage(str);
		alertbox.setPositiveButton("Location", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				markerNameEntry(arg1);
			}
		});
		alertbox.setNegativeButton("Click", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface arg0, int arg1) {
				markerNameEntry(arg1);
	
			}
		});
	
		alertbox.show();
	}
	
	/**
	 * trackResponse drops to 0 while the dialog is open, so fixes arriving before an answer do not
	 * start a track. Cancel reverts the button, the flag and the update settings just as stopping
	 * does.
	 */
	public static void showTrackButtonPressed() {
		final String str = "Please enter a name for this track";
		trackResponse = 0;
		AlertDialog.Builder alertbox = new AlertDialog.Builder(dialogContext);
		
		final EditText input = new EditText(dialogContext);
		alertbox.setMessage(str);
		alertbox.setView(input);
		alertbox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				trackName = input.getText().toString();
				trackResponse = 1;
			}
		});
		alertbox.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface arg0, int arg1) {
				trackName = null;
				trackResponse = 2;
				track.setCompoundDrawablesWithIntrinsicBounds(null, trackDrawable, null, null);
				trackChecked = false;
				wd_locationService.setUpdateFrequency(60000, 50);
			}
		});
	
		alertbox.show();
	} 
	
	// choice is the button pressed in the previous dialog: positive = current location, negative = tap on map
	public void markerNameEntry(final int choice) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		String str = null;
		if (choice == DialogInterface.BUTTON_POSITIVE) {
			str = "Please enter the name for this marker.";
		} else if (choice == DialogInterface.BUTTON_NEGATIVE) {
			str = "Please enter the name for this marker then click on the map where you would like it placed.";
		}
		
		final EditText input = new EditText(this);
		alertbox.setMessage(str);
		alertbox.setView(input);
		alertbox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				// The trimmed name is stored on the activity; Location places the marker now
				// through addLocMarker, while Click waits for the next map tap.
				markerName = input.getText().toString().trim();
				if (choice == DialogInterface.BUTTON_POSITIVE) {
					addLocMarker();
				} else if (choice == DialogInterface.BUTTON_NEGATIVE) {
					getMapTouch = true;
				}
			}
		});
		alertbox.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
	
		alertbox.show();
	}
	
	/**
	 * Only messageId 0 sets a message and shows the dialog; any other id builds the dialog without
	 * showing it.
	 */
	public void showStdMessage(int messageId) { 
		  AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		  String noLocationMessage = "Sorry, your current location could not be found.";

		  alertbox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface arg0, int arg1) {
		   }
		  });

		  switch(messageId) { 
		   case 0: alertbox.setMessage(noLocationMessage); 
		    alertbox.show(); 
		    break; 
		  } 
		}

	/**
	 * objCode 1 is a marker, 2 is a track (trackArray index), and 3 is a friend (friendArray
	 * index). Friends get only an Ok button, with no Hide or Delete. For a track, Hide and Delete
	 * get its position in trackOverlays, which hideMapObject and deleteMapObject take for objCode 2.
	 */
	public void showMapObjectClicked(int objCode, int index) {
		Coord myCoord = new Coord();
		String str = null;
		if (objCode == 1) {
			myCoord = markerArray.get(index);
			str = "Marker: " + myCoord.coordTypeDesc;
		} else if (objCode == 2) {
			myCoord = trackArray.get(index).get(0);
			str = "Track: " + myCoord.coordTypeDesc;
		} else if (objCode == 3) {
			ArrayList<Integer> idArray = new ArrayList<Integer>();
			myCoord = friendArray.get(index);
			idArray.add(myCoord.userId);
			wd_remoteDatabase remoteDb = new wd_remoteDatabase();
			ArrayList<String> nameArray = remoteDb.getFriendNames(idArray);
			// The friend's name is the first entry returned for the single id sent.
			str = "Friend: " + nameArray.get(0);
		}
		// For a track the index passed on is its position in trackOverlayList, or -1 when the
		// track has no overlay.
		final int passIndex = objCode == 2 ? trackOverlayList.indexOf(index) : index;
		final int passCode = objCode;
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setMessage(str);
		if (objCode != 1 && objCode != 2) {
			alertbox.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
				}
			});
		} else {
			alertbox.setPositiveButton("Hide", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					hideMapObject(passCode, passIndex, false);
				}
			});
			alertbox.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					deleteMapObject(passCode, passIndex);
				}
			});
		}
		alertbox.show();
	}

	/**
	 * Places a default-kind marker at the last known position, storing it like a tapped marker;
	 * with no fix yet it shows the no-location message instead.
	 */
	public void addLocMarker() {
		if (LocGeo == null) {
			showStdMessage(0);
		} else {
			Coord myCoord = new Coord();
			Long time = System.currentTimeMillis();
			myCoord.userId = myIndex;
			myCoord.timestamp = time;
			Double tempX = ((double) LocGeo.getLongitudeE6());
			Double tempY = ((double) LocGeo.getLatitudeE6());
			myCoord.x = tempX/1000000;
			myCoord.y = tempY/1000000;
			myCoord.hidden = "N";
			myCoord.coordTypeDesc = markerName;
			wd_remoteDatabase remoteDb = new wd_remoteDatabase();
			myCoord.coordType = remoteDb.addCoordType(markerName, this);
			myCoord.id = remoteDb.addCoordTable(myCoord, this);
			markerArray.add(myCoord);
			GeoPoint geoMarker = new GeoPoint((int) (myCoord.y * 1E6), (int) (myCoord.x * 1E6));
			OverlayItem overlayItem = new OverlayItem(geoMarker, "UserLocation", "Lat: " + LocGeo.getLatitudeE6()/1E6 + " Long: " + LocGeo.getLongitudeE6()/1E6);
			markerOverlay.addOverlay(overlayItem);
			markerOverlayList.add((markerArray.size()-1));
			mapView.invalidate();
		}
	}
	
	/**
	 * Centres on a friend's stored position only when both coordinates came back and the map is
	 * loaded.
	 */
	public static void goToFriendLocation(int id) {
		wd_remoteDatabase remoteDb = new wd_remoteDatabase();
		Coord friendCoord = new Coord();
		friendCoord = remoteDb.getCurrentLoc(id, context);
		if (friendCoord.x != null && friendCoord.y != null) {
			GeoPoint friendGeo = new GeoPoint((int) (friendCoord.y * 1E6), (int) (friendCoord.x * 1E6));
			if (mapViewLoaded) {
				mc = mapView.getController();
				mc.animateTo(friendGeo);
			}
		}
	}
	
	/**
	 * Centres on the listed emergency user with this id, if it has coordinates and the map is
	 * loaded.
	 */
	public static void goToEmergencyLocation(int uId) {
		Coord myCoord = new Coord();
		for (int i = 0; i < emergencyUsers.size(); i++) {
			myCoord = emergencyUsers.get(i);
			if(myCoord.userId == uId) {
				if (myCoord.x != null && myCoord.y != null) {
					GeoPoint emergencyGeo = new GeoPoint((int) (myCoord.y * 1E6), (int) (myCoord.x * 1E6));
					if (mapViewLoaded) {
						mc = mapView.getController();
						mc.animateTo(emergencyGeo);
					}
				}
			}
		}
	}
	
	/**
	 * pos is a row of the Show dialog, so a track's trackArray index is pos minus the marker
	 * count. The dialog is cancelled at the end in every case, so it must exist.
	 */
	public static void goToMapItemLocation(int objType, int pos) {
		Coord myCoord = new Coord();
		if (objType == 1) {
			myCoord = markerArray.get(pos);
			if (myCoord.x != null && myCoord.y != null) {
				GeoPoint markerGeo = new GeoPoint((int) (myCoord.y * 1E6), (int) (myCoord.x * 1E6));
				if (mapViewLoaded) {
					mc = mapView.getController();
					mc.animateTo(markerGeo);
				}
			}
		} else if (objType == 2) {
			ArrayList<Coord> myTrack = new ArrayList<Coord>();
			myTrack = trackArray.get(pos - markerArray.size());
			Coord firstCoord = new Coord();
			firstCoord = myTrack.get(0);
			if (firstCoord.x != null && firstCoord.y != null) {
				GeoPoint markerGeo = new GeoPoint((int) (firstCoord.y * 1E6), (int) (firstCoord.x * 1E6));
				if (mapViewLoaded) {
					mc = mapView.getController();
					mc.animateTo(markerGeo);
				}
			}
		}
		dialog.cancel();
	}
	
	/**
	 * Called on each new fix. It updates the user item, centres the map on the first fix, and
	 * while recording either starts a new track (once a name is entered) or appends the point.
	 * When recording has stopped, the finished track is registered with the loaded tracks.
	 */
	public static void locationHasChanged() {
		double lat = wd_locationService.getLat();
		double lng = wd_locationService.getLng();
		// Degrees become microdegrees: 45.5 gives 45500000.
		LocGeo = new GeoPoint((int) (lat*1e6), (int) (lng*1e6));
		myDirection = wd_locationService.getDirection();
		// Clearing before re-adding leaves one user item, at the newest position.
		if (haveLocation) {
			if (userOverlay != null) {
				userOverlay.clear();
			}
		}

		if (mapViewLoaded) {
			if (!haveLocation) {
				userOverlay = new UsersItemizedOverlay(userDrawable, mapView);
				userOverlay.myPopulate();
				userOverlay.setBalloonBottomOffset(15);
			}
			OverlayItem userItem = new OverlayItem(LocGeo, "UserLocation", "Lat: " + LocGeo.getLatitudeE6()/1E6 + " Long: " + LocGeo.getLongitudeE6()/1E6);
			userOverlay.addOverlay(userItem);
			if (!haveLocation) {
				mapOverlays.add(userOverlay);
				userOverlayIndex = mapOverlays.size() - 1;
			}
		}
		if (!haveLocation) {
			if (mapViewLoaded) {
				mc = mapView.getController();
				mc.animateTo(LocGeo);
			}
		}
		haveLocation = true;
		if (mapViewLoaded) {
			mapView.invalidate();
		}
		
		if (mapViewLoaded) {
			if (getTrackStatus()) {
				Coord myCoord = new Coord();
				myCoord.x = lng;
				myCoord.y = lat;
				myCoord.hidden = "N";
				// The id the location service gave this fix; addToTrack links that stored point to
				// the track.
				int myCoordId = wd_locationService.getCoordId();
				Context passContext = getAppContext();
				wd_remoteDatabase remoteDb = new wd_remoteDatabase();
				if (newTrack) {
					if (trackResponse == 1) {
						myCoord.coordTypeDesc = trackName;
						curTrackId = remoteDb.addNewTrack(trackName, passContext);
						myCoord.trackId = curTrackId;
						remoteDb.addToTrack(myCoordId, curTrackId, passContext);
						curTrack = new ArrayList<Coord>();
						curTrack.add(myCoord);
						// The size before the add is the index the new track takes.
						curTrackIndex = trackArray.size();
						trackArray.add(curTrack);
						currentTrackOverlay = new TrackItemizedOverlay(trackOverlayDrawable, mapView);
						currentTrackOverlay.myPopulate();
						GeoPoint geoTrack = new GeoPoint((int) (myCoord.y * 1E6), (int) (myCoord.x * 1E6));
						OverlayItem trackItem = new OverlayItem(geoTrack, myCoord.coordTypeDesc, "Lat: " + myCoord.y + " Long: " + myCoord.x);
						currentTrackOverlay.addOverlay(trackItem);
						mapOverlays.add(currentTrackOverlay);
						// The new overlay is last in mapOverlays, so its position is size minus
						// one.
						currentTrackPos = mapOverlays.size() - 1;
						newTrack = false;
					}
				} else {
					myCoord.coordTypeDesc = trackName;
					myCoord.trackId = curTrackId;
					remoteDb.addToTrack(myCoordId, curTrackId, passContext);
					curTrack.add(myCoord);
					// The growing track is moved to the end of trackArray on every fix, and its
					// overlay to the end of mapOverlays, where currentTrackPos and its
					// myOverlayIndex follow it.
					trackArray.remove(curTrackIndex);
					trackArray.add(curTrack);
					removeTrackOverlay(currentTrackOverlay);
					GeoPoint geoTrack = new GeoPoint((int) (myCoord.y * 1E6), (int) (myCoord.x * 1E6));
					OverlayItem trackItem = new OverlayItem(geoTrack, myCoord.coordTypeDesc, "Lat: " + myCoord.y + " Long: " + myCoord.x);
					currentTrackOverlay.addOverlay(trackItem);
					mapOverlays.add(currentTrackOverlay);
					currentTrackPos = currentTrackOverlay.myOverlayIndex = mapOverlays.size() - 1;
				}
				
			} else {
				// When tracking stops, the finished track is registered like a loaded one, at the
				// positions kept for it in curTrackIndex and currentTrackPos.
				if (!newTrack) {
					newTrack = true;
					trackOverlays.add(currentTrackOverlay);
					trackOverlayList.add(curTrackIndex);
					trackOverlayPositions.add(currentTrackPos);
				}
			}
		}
	}

	/**
	 * Stores the point in microdegrees, e.g. lat 45.5 becomes 45500000.
	 */
	public static void addToPath(double lat, double lng) {
		GeoPoint next = new GeoPoint((int) (lat*1e6), (int) (lng*1e6));
		myPath.add(next);
	}
	
	public static void clearPath() {
		myPath.clear();
	}
	
	/**
	 * Required by MapActivity; no route is drawn on this map.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * An existing entry with the same userId is replaced rather than added again, so the list
	 * keeps one entry per user.
	 */
	public static void addToEmergency(Coord emCoord) {
		Coord curCoord = new Coord();
		for (int i = 0; i < emergencyUsers.size(); i++) {
			curCoord = emergencyUsers.get(i);
			if (curCoord.userId == emCoord.userId) {
				updateEmergency(emCoord);
				return;
			}
		}
		emergencyUsers.add(emCoord);
	}
	
	/**
	 * Replaces the first entry with the same userId; with no match nothing changes.
	 */
	public static void updateEmergency(Coord emCoord) {
		Coord curCoord = new Coord();
		for (int i = 0; i < emergencyUsers.size(); i++) {
			curCoord = emergencyUsers.get(i);
			if (curCoord.userId == emCoord.userId) {
				emergencyUsers.set(i, emCoord);
				break;
			}
		}
	}
	
	/**
	 * Removes the first entry with this userId, if any.
	 */
	public static void removeFromEmergency(int userId) {
		Coord curCoord = new Coord();
		for (int i = 0; i < emergencyUsers.size(); i++) {
			curCoord = emergencyUsers.get(i);
			if (curCoord.userId == userId) {
				emergencyUsers.remove(i);
				break;
			}
		}
	}
	
	/**
	 * Replaces friendArray with one freshly fetched position per id, in the same order as the ids.
	 */
	public static void updateFriends(ArrayList<Integer> friends) {
		friendArray = new ArrayList<Coord>();
		wd_remoteDatabase remoteDb = new wd_remoteDatabase();
		Coord myCoord = new Coord();
		if (friends.size() > 0) {
			for (int i = 0; i < friends.size(); i++) {
				int friend = friends.get(i);
				myCoord = remoteDb.getCurrentLoc(friend, context);
				friendArray.add(myCoord);
			}
		}
	}

	/**
	 * Copies every item of oldOverlay except the one at pos into newOverlay; with pos 1 of three
	 * items, items 0 and 2 are copied.
	 */
	public static void removeFromOverlay(SimpleItemizedOverlay newOverlay, SimpleItemizedOverlay oldOverlay, int pos) {
		for (int i = 0; i < oldOverlay.size(); i++) {
			if (i != pos) {
				newOverlay.addOverlay(oldOverlay.getItem(i));
			}
		}
	}

	/**
	 * objCode 1 hides the marker at markerArray index; with falseHide it only leaves the map,
	 * keeping its flag and database row, as refreshMarker needs. objCode 2 takes a trackOverlays
	 * position and objCode 3 a trackArray index; both flag the track hidden and drop it from the
	 * three parallel lists and the map.
	 */
	public static void hideMapObject(int objCode, int index, boolean falseHide) {
		Coord myCoord = new Coord();
		ArrayList<Coord> myTrack = new ArrayList<Coord>();
		wd_remoteDatabase remoteDb = new wd_remoteDatabase();
		if (objCode == 1) {
			markerOverlay.hideBalloon();
			markerOverlayDeer.hideBalloon();
			markerOverlayShot.hideBalloon();
			markerOverlayCamp.hideBalloon();
			markerOverlayBlood.hideBalloon();
			myCoord = markerArray.get(index);
			if (!falseHide) {
				myCoord.hidden = "Y";
				markerArray.set(index, myCoord);
			}
			// The five lists are searched in turn; because items and list entries are kept in
			// step, pos is both the list entry and the overlay item to remove.
			int pos = markerOverlayList.indexOf(index);
			if (pos != -1) {
				markerOverlayList.remove(pos);
				markerOverlay.removeOverlay(pos);
				markerOverlay.myPopulate();
			} else {
				pos = markerOverlayListDeer.indexOf(index);
				if (pos != -1) {
					markerOverlayListDeer.remove(pos);
					markerOverlayDeer.removeOverlay(pos);
					markerOverlayDeer.myPopulate();
				} else {
					pos = markerOverlayListShot.indexOf(index);
					if (pos != -1) {
						markerOverlayListShot.remove(pos);
						markerOverlayShot.removeOverlay(pos);
						markerOverlayShot.myPopulate();
					} else {
						pos = markerOverlayListCamp.indexOf(index);
						if (pos != -1) {
							markerOverlayListCamp.remove(pos);
							markerOverlayCamp.removeOverlay(pos);
							markerOverlayCamp.myPopulate();
						} else {
							pos = markerOverlayListBlood.indexOf(index);
							if (pos != -1) {
								markerOverlayListBlood.remove(pos);
								markerOverlayBlood.removeOverlay(pos);
								markerOverlayBlood.myPopulate();
							}
						}
					}
				}
			}
			mapView.invalidate();
			if (!falseHide) {
				remoteDb.hideCoord(myCoord.id, context);
			}
		} else if (objCode == 2) {
			for (int i = 0; i < trackOverlays.size(); i++) {
				trackOverlays.get(i).hideBalloon();
			}
			// Converts the overlay position into the track's trackArray index.
			int pos = trackOverlayList.get(index);
			myTrack = trackArray.get(pos);
			myCoord = myTrack.get(0);
			myCoord.hidden = "Y";
			myTrack.set(0, myCoord);
			trackArray.set(pos, myTrack);
			// The three parallel lists lose the same position, so they stay aligned.
			trackOverlayPositions.remove(index);
			trackOverlayList.remove(index);
			removeTrackOverlay(trackOverlays.get(index));
			trackOverlays.remove(index);
			mapView.invalidate();
			remoteDb.hideTrack(myCoord.trackId, context);
		} else if (objCode == 3) {
			for (int i = 0; i < trackOverlays.size(); i++) {
				trackOverlays.get(i).hideBalloon();
			}
			int pos = trackOverlayList.indexOf(index);
			myTrack = trackArray.get(index);
			myCoord = myTrack.get(0);
			myCoord.hidden = "Y";
			myTrack.set(0, myCoord);
			trackArray.set(index, myTrack);
			trackOverlayPositions.remove(pos);
			trackOverlayList.remove(pos);
			removeTrackOverlay(trackOverlays.get(pos));
			trackOverlays.remove(pos);
			mapView.invalidate();
			remoteDb.hideTrack(myCoord.trackId, context);
		}
	}
	
	/**
	 * objCode 1 re-adds a marker to the overlay of its kind, and objCode 3 rebuilds the overlay
	 * for the track at a trackArray index. falseShow only puts the marker back on the map, leaving
	 * its flag and database row alone.
	 */
	public static void showMapObject(int objCode, int index, boolean falseShow) {
		Coord myCoord = new Coord();
		ArrayList<Coord> myTrack = new ArrayList<Coord>();
		wd_remoteDatabase remoteDb = new wd_remoteDatabase();
		if (objCode == 1) {
			myCoord = markerArray.get(index);
			if (!falseShow) {
				myCoord.hidden = "N";
				markerArray.set(index, myCoord);
			}
			// The item goes at the end of the overlay and its index at the end of the matching
			// list, keeping their positions equal; a markerId outside 0 to 4 adds nothing.
			if(myCoord.markerId == 0) {
				markerOverlayList.add(index);
				GeoPoint geoMarker = new GeoPoint((int) (myCoord.y * 1E6), (int) (myCoord.x * 1E6));
				OverlayItem overlayItem = new OverlayItem(geoMarker, myCoord.coordTypeDesc, "Lat: " + myCoord.y + " Long: " + myCoord.x);
				markerOverlay.addOverlay(overlayItem);
			} else if (myCoord.markerId == 1) {
				markerOverlayListDeer.add(index);
				GeoPoint geoMarker = new GeoPoint((int) (myCoord.y * 1E6), (int) (myCoord.x * 1E6));
				OverlayItem overlayItem = new OverlayItem(geoMarker, myCoord.coordTypeDesc, "Lat: " + myCoord.y + " Long: " + myCoord.x);
				markerOverlayDeer.addOverlay(overlayItem);
			} else if (myCoord.markerId == 2) {
				markerOverlayListShot.add(index);
				GeoPoint geoMarker = new GeoPoint((int) (myCoord.y * 1E6), (int) (myCoord.x * 1E6));
				OverlayItem overlayItem = new OverlayItem(geoMarker, myCoord.coordTypeDesc, "Lat: " + myCoord.y + " Long: " + myCoord.x);
				markerOverlayShot.addOverlay(overlayItem);
			} else if (myCoord.markerId == 3) {
				markerOverlayListCamp.add(index);
				GeoPoint geoMarker = new GeoPoint((int) (myCoord.y * 1E6), (int) (myCoord.x * 1E6));
				OverlayItem overlayItem = new OverlayItem(geoMarker, myCoord.coordTypeDesc, "Lat: " + myCoord.y + " Long: " + myCoord.x);
				markerOverlayCamp.addOverlay(overlayItem);
			}  else if (myCoord.markerId == 4) {
				markerOverlayListBlood.add(index);
				GeoPoint geoMarker = new GeoPoint((int) (myCoord.y * 1E6), (int) (myCoord.x * 1E6));
				OverlayItem overlayItem = new OverlayItem(geoMarker, myCoord.coordTypeDesc, "Lat: " + myCoord.y + " Long: " + myCoord.x);
				markerOverlayBlood.addOverlay(overlayItem);
			}
			mapView.invalidate();
			if (!falseShow) {
				remoteDb.showCoord(myCoord.id, context);
			}
		} else if (objCode == 3) {
			for (int i = 0; i < trackOverlays.size(); i++) {
				trackOverlays.get(i).hideBalloon();
			}
			myTrack = trackArray.get(index);
			myCoord = myTrack.get(0);
			myCoord.hidden = "N";
			myTrack.set(0, myCoord);
			trackArray.set(index, myTrack);
			// A new overlay is built from every point of the track, as in onCreate.
			trackOverlay = new TrackItemizedOverlay(trackOverlayDrawable, mapView);
			trackOverlay.myPopulate();
			for (int m = 0; m < myTrack.size(); m++) {
				Coord trackCoord = myTrack.get(m);
				GeoPoint geoTrack = new GeoPoint((int) (trackCoord.y * 1E6), (int) (trackCoord.x * 1E6));
				OverlayItem trackItem = new OverlayItem(geoTrack, trackCoord.coordTypeDesc, "Lat: " + trackCoord.y + " Long: " + trackCoord.x);
				trackOverlay.addOverlay(trackItem);
			}
			mapOverlays.add(trackOverlay);
			trackOverlayPositions.add(trackOverlay.myOverlayIndex);
			trackOverlays.add(trackOverlay);
			trackOverlayList.add(index);
			mapView.invalidate();
			remoteDb.showTrack(myCoord.trackId, context);
		} 
	}
	
	/**
	 * objCode 1 deletes the marker at a markerArray index; objCode 2 deletes the track at a
	 * trackOverlays position. Both remove the database row and the map item, and shift stored
	 * indexes so the remaining entries still point at the right items.
	 */
	public static void deleteMapObject(int objCode, int index) {
		Coord myCoord = new Coord();
		ArrayList<Coord> myTrack = new ArrayList<Coord>();
		wd_remoteDatabase remoteDb = new wd_remoteDatabase();
		if (objCode == 1) {
			markerOverlay.hideBalloon();
			markerOverlayDeer.hideBalloon();
			markerOverlayShot.hideBalloon();
			markerOverlayCamp.hideBalloon();
			markerOverlayBlood.hideBalloon();
			myCoord = markerArray.get(index);
			remoteDb.deleteCoord(myCoord.id, context);
			int pos = markerOverlayList.indexOf(index);
			if (pos != -1) {
				markerOverlayList.remove(pos);
				// The list entry is removed before indexes are shifted, and markerArray loses its
				// entry last. For example, with markerOverlayList [0, 2, 5], deleting 2 leaves [0,
				// 4], matching markerArray after its element 2 goes.
				updateMarkers(index);
				markerOverlay.removeOverlay(pos);
				markerOverlay.myPopulate();
			} else {
				pos = markerOverlayListDeer.indexOf(index);
				if (pos != -1) {
					markerOverlayListDeer.remove(pos);
					updateMarkers(index);
					markerOverlayDeer.removeOverlay(pos);
					markerOverlayDeer.myPopulate();
				} else {
					pos = markerOverlayListShot.indexOf(index);
					if (pos != -1) {
						markerOverlayListShot.remove(pos);
						updateMarkers(index);
						markerOverlayShot.removeOverlay(pos);
						markerOverlayShot.myPopulate();
					} else {
						pos = markerOverlayListCamp.indexOf(index);
						if (pos != -1) {
							markerOverlayListCamp.remove(pos);
							updateMarkers(index);
							markerOverlayCamp.removeOverlay(pos);
							markerOverlayCamp.myPopulate();
						} else {
							pos = markerOverlayListBlood.indexOf(index);
							if (pos != -1) {
								markerOverlayListBlood.remove(pos);
								updateMarkers(index);
								markerOverlayBlood.removeOverlay(pos);
								markerOverlayBlood.myPopulate();
							}
						}
					}
				}
			}
			mapView.invalidate();
			markerArray.remove(index);
		} else if (objCode == 2) {
			for (int i = 0; i < trackOverlays.size(); i++) {
				trackOverlays.get(i).hideBalloon();
			}
			// Converts the overlay position into the trackArray index being removed.
			int pos = trackOverlayList.get(index);
			myTrack = trackArray.get(pos);
			myCoord = myTrack.get(0);
			remoteDb.deleteTrack(myCoord.trackId, context);
			trackArray.remove(pos);
			trackOverlayPositions.remove(index);
			trackOverlayList.remove(index);
			// The trackArray indexes above the removed track drop by one, as updateMarkers does
			// for markers.
			for (int i = 0; i < trackOverlayList.size(); i++) {
				if (trackOverlayList.get(i) > pos) {
					trackOverlayList.set(i, trackOverlayList.get(i) - 1);
				}
			}
			// The recording track keeps pointing at its own entry when an earlier track is
			// removed.
			if (curTrackIndex > pos) {
				curTrackIndex--;
			}
			removeTrackOverlay(trackOverlays.get(index));
			trackOverlays.remove(index);
			mapView.invalidate();
		} 
	}
	
	/**
	 * Takes a track overlay off the map. The overlays above it move down one place, so the
	 * positions kept for them in trackOverlayPositions, myOverlayIndex and currentTrackPos drop by one.
	 */
	static void removeTrackOverlay(TrackItemizedOverlay overlay) {
		int gone = mapOverlays.indexOf(overlay);
		// An overlay that is not on this map leaves nothing to remove or shift.
		if (gone < 0) {
			return;
		}
		mapOverlays.remove(gone);
		for (int i = 0; i < trackOverlayPositions.size(); i++) {
			if (trackOverlayPositions.get(i) > gone) {
				trackOverlayPositions.set(i, trackOverlayPositions.get(i) - 1);
			}
		}
		for (Overlay shown : mapOverlays) {
			if (shown instanceof TrackItemizedOverlay && ((TrackItemizedOverlay) shown).myOverlayIndex > gone) {
				((TrackItemizedOverlay) shown).myOverlayIndex--;
			}
		}
		if (currentTrackPos > gone) {
			currentTrackPos--;
		}
	}

	/**
	 * Lowers by one every stored markerArray index above pos in all five lists; it is called when
	 * markerArray entry pos is about to be removed.
	 */
	public static void updateMarkers(int pos) {
		for (int i = 0; i < markerOverlayList.size(); i++) {
			int in = markerOverlayList.get(i);
			if(in > pos) {
				--in;
				markerOverlayList.set(i, in);
			}
		}
		for (int j = 0; j < markerOverlayListDeer.size(); j++) {
			int in = markerOverlayListDeer.get(j);
			if(in > pos) {
				--in;
				markerOverlayListDeer.set(j, in);
			}
		}
		for (int k = 0; k < markerOverlayListShot.size(); k++) {
			int in = markerOverlayListShot.get(k);
			if(in > pos) {
				--in;
				markerOverlayListShot.set(k, in);
			}
		}
		for (int l = 0; l < markerOverlayListCamp.size(); l++) {
			int in = markerOverlayListCamp.get(l);
			if(in > pos) {
				--in;
				markerOverlayListCamp.set(l, in);
			}
		}
		for (int m = 0; m < markerOverlayListBlood.size(); m++) {
			int in = markerOverlayListBlood.get(m);
			if(in > pos) {
				--in;
				markerOverlayListBlood.set(m, in);
			}
		}
	}
	
	/**
	 * Shows the item when its hidden flag is "Y" and hides it when it is "N"; any other value
	 * changes nothing. objCode 1 takes a markerArray index and objCode 3 a trackArray index.
	 */
	public void toggleMapObject(int objCode, int index) {
		Coord myCoord = new Coord();
		ArrayList<Coord> myTrack = new ArrayList<Coord>();
		if (objCode == 1) {
			myCoord = markerArray.get(index);
			if (myCoord.hidden.equals("Y")) {
				showMapObject(1, index, false);
			} else if (myCoord.hidden.equals("N")) {
				hideMapObject(1, index, false);
			}
			markerArray.set(index, myCoord);
		} else if (objCode == 2) {
			myTrack = trackArray.get(index);
			myCoord = myTrack.get(0);
			if (myCoord.hidden.equals("Y")) {
				showMapObject(2, index, false);
			} else if (myCoord.hidden.equals("N")) {
				hideMapObject(2, index, false);
			}
			myTrack.set(0, myCoord);
			trackArray.set(index, myTrack);
		} else if (objCode == 3) {
			myTrack = trackArray.get(index);
			myCoord = myTrack.get(0);
			if (myCoord.hidden.equals("Y")) {
				showMapObject(3, index, false);
			} else if (myCoord.hidden.equals("N")) {
				hideMapObject(3, index, false);
			}
			myTrack.set(0, myCoord);
			trackArray.set(index, myTrack);
		} 
	}
	
	/**
	 * Lists the five marker kinds, whose rows 0 to 4 match the markerId values of the five
	 * overlays, with the marker's current kind checked. A click stores the new kind in the
	 * database, moves the marker to that kind's overlay and closes the dialog.
	 */
	public static void setMarkerId(int mIndex) {
		final int mIndexF = mIndex;
		Coord coord = new Coord();
		coord = markerArray.get(mIndex);
		int id = coord.markerId;
		final Coord newCoord = coord;
		final wd_remoteDatabase remoteDb = new wd_remoteDatabase();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle("Edit Marker");
		ListView itemsList = new ListView(context);
		int size = 5;
		final int sizeF = size;
		String[] stringArray = new String[size];
		int[] typeArray = new int[size];
		final boolean[] checkArray = new boolean[size];
		final MarkerAdapter markerAdapter = new MarkerAdapter(context, R.layout.marker_select_row, stringArray, typeArray, checkArray);
		itemsList.setAdapter(markerAdapter);
		
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				remoteDb.setMarkerId(newCoord.id, position, context);
				
				//Remove item type from overlay then readd it
				refreshMarker(position, mIndexF);

				
				// Only the clicked row stays checked.
				if (!checkArray[position]) {
					checkArray[position] = true;
				}
				for (int i = 0; i < sizeF; i++) {
					if (i != position) {
						checkArray[i] = false;
					}
				}
				markerAdapter.notifyDataSetChanged();
				dialog.cancel();

			}
		};
		
		itemsList.setOnItemClickListener(listener);
		itemsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		for (int g = 0; g < size; g++) {
			typeArray[g] = 1;
		}
		stringArray[0] = "Default";
		stringArray[1] = "Deer Marker";
		stringArray[2] = "Shot Marker";
		stringArray[3] = "Camp Marker";
		stringArray[4] = "Blood Marker";
		for (int h = 0; h < size; h++) {
			if (h == id) {
				itemsList.setItemChecked(h,true);
				checkArray[h] = true;
			} else {
				itemsList.setItemChecked(h,false);
				checkArray[h] = false;
			}
		}
		builder.setView(itemsList);

		// Stored in the static dialog field so the click listener above can cancel it.
		dialog = builder.create();
	    dialog.show();
	}

	/**
	 * The marker leaves its old kind's overlay and list, gets the new markerId, and is then
	 * appended to the overlay and list of the new kind. Both calls pass true, so its hidden flag
	 * and database row are left alone.
	 */
	public static void refreshMarker(int pos, int mIndex) {
		hideMapObject(1, mIndex, true);
		Coord coord = new Coord();
		coord = markerArray.get(mIndex);
		coord.setMarkerId(pos);
		markerArray.set(mIndex, coord);
		showMapObject(1, mIndex, true);
	}
	
	/**
	 * Replaces the static list with markers fetched for myIndex, so myIndex must be set first.
	 */
	public void loadMarkerArray() {
		wd_remoteDatabase remoteDb = new wd_remoteDatabase();
		markerArray = remoteDb.getCoordMarkers(myIndex, this);
		markerLoaded = true;
	}
	
	/**
	 * Replaces the static list with tracks fetched for myIndex, so myIndex must be set first.
	 */
	public void loadTrackArray() {
		wd_remoteDatabase remoteDb = new wd_remoteDatabase();
		trackArray = remoteDb.getTracks(myIndex, this);
		tracksLoaded = true;
	}

	/**
	 * Clearing mapViewLoaded stops static callers from touching the closed map, and unbinding
	 * matches the bind made in onCreate.
	 */
	protected void onDestroy() { 
		super.onDestroy();
		wd_locationService.setUnLoaded();
		mapViewLoaded = false;
		unbindService(myConnection);
	}
	
}
