/*
 * Exercises the map tab offline, so every read and write goes to the phone's hunt.db, which the
 * tests reach through the db field. Helpers seed markers and tracks in that database before
 * openMap logs bob in and opens Map. The tests then drive fixes, taps, menu buttons and the
 * Hide/Show list, and check both the COORDINATES rows and the wd_mapView overlays. Several tests
 * mix deletes, hides and recordings to check that each tapped marker or track still acts on its
 * own row after the overlay list has shifted.
 */
package com.callanix.hunterelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.widget.ListView;

import com.google.android.maps.GeoPoint;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The map tab, reached through the tab host, with the web service unreachable so
 * that everything goes to the phone's own database.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
	Phone phone;
	/**
	 * Opened on the application context with the app's database name, so rows written here are the
	 * ones the map reads.
	 */
	wd_DatabaseHelper db = new wd_DatabaseHelper(RuntimeEnvironment.getApplication(), "hunt.db", null, 1);

	@After
	public void tearDown() {
		phone.stop();
	}

	/** bob, known to the phone's database, logs in offline and opens the Map tab. */
	void openMap() throws Exception {
		phone = Phone.offline();
		// The web service cannot be reached, so bob must already be in the local users table for
		// the login to match.
		db.addUserTable(new User(1, "10.0.0.2", "bob", "pw"), false);
		phone.login("bob", "pw").click("Map");
	}

	/**
	 * Adds a coordinate for user 1 with its own coordinate type called name and the given marker
	 * id, and returns the new COORD_ID. In these tests marker id 0 lands in markerOverlay and id 1
	 * in markerOverlayDeer.
	 */
	int marker(String name, double lat, double lng, int markerId) {
		Coord coord = new Coord();
		coord.userId = 1;
		coord.y = lat;
		coord.x = lng;
		coord.coordType = db.addCoordType(name, false);
		coord.markerId = markerId;
		return db.addCoordTable(coord, false);
	}

	/**
	 * latLngs is read in pairs, latitude then longitude, so (42.8, -85.4, 42.81, -85.41) gives two
	 * points. Each point is stored as a User Location coordinate and linked to the new track,
	 * whose id is returned.
	 */
	int track(String name, double... latLngs) {
		int trackId = db.addNewTrack(name, false);
		for (int i = 0; i < latLngs.length; i += 2) {
			Coord coord = new Coord();
			coord.userId = 1;
			coord.y = latLngs[i];
			coord.x = latLngs[i + 1];
			coord.coordType = db.addCoordType("User Location", false);
			db.addToTrack(db.addCoordTable(coord, false), trackId, false);
		}
		return trackId;
	}

	static GeoPoint point(double lat, double lng) {
		// Scales degrees to the integer microdegrees that GeoPoint takes, with the cast truncating
		// toward zero; 42.9 gives roughly 42900000.
		return new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
	}

	/**
	 * Concatenates three columns of one coordinate row; "YN1" means HIDDEN is Y, DELETED is N and
	 * MARKER_ID is 1.
	 */
	static String hiddenAndDeleted(wd_DatabaseHelper db, int coordId) {
		android.database.Cursor c = db.getReadableDatabase().rawQuery(
				"SELECT HIDDEN, DELETED, MARKER_ID FROM COORDINATES WHERE COORD_ID = ?", new String[] { "" + coordId });
		c.moveToFirst();
		String row = c.getString(0) + c.getString(1) + c.getInt(2);
		c.close();
		return row;
	}

	@Test
	public void aFixIsStoredAsUserLocationAndMovesTheUserMarker() throws Exception {
		openMap();
		// The fix is stored as bob's current location, and the map centres on it.
		phone.fix(42.9, -85.5);
		Coord stored = db.getCurrentLoc(1);
		assertEquals(42.9, stored.y, 1E-9);
		assertEquals(-85.5, stored.x, 1E-9);
		assertEquals(point(42.9, -85.5).getLatitudeE6(), wd_mapView.userOverlay.getItem(0).getPoint().getLatitudeE6());
		assertEquals(42900000, wd_mapView.mapView.getMapCenter().getLatitudeE6());

		// A second fix moves the single user item instead of adding another.
		phone.fix(43.0, -85.6);
		assertEquals(1, wd_mapView.userOverlay.size());
		assertEquals(43000000, wd_mapView.userOverlay.getItem(0).getPoint().getLatitudeE6());
	}

	@Test
	public void aFixAfterGpsIsTurnedOnIsStored() throws Exception {
		phone = Phone.offline();
		// GPS starts disabled and is turned on only after the map is open, so the later fix has to
		// reach the app all the same.
		shadowOf(Phone.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		db.addUserTable(new User(1, "10.0.0.2", "bob", "pw"), false);
		phone.login("bob", "pw").click("Map");
		shadowOf(Phone.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		phone.fix(42.9, -85.5);
		assertEquals(42.9, db.getCurrentLoc(1).y, 1E-9);
	}

	@Test
	public void storedMarkersAndTracksShowAndTheLayerButtonTogglesSatellite() throws Exception {
		phone = Phone.offline();
		marker("Stand", 42.9, -85.5, 0);
		marker("Buck", 42.91, -85.51, 1);
		marker("Gone", 42.92, -85.52, 4);
		// Coordinate 3 is the Gone marker, the third row added; once hidden it is drawn on no
		// overlay.
		db.hideCoord(3, false);
		track("Walk", 42.8, -85.4, 42.81, -85.41);
		// This track has the same name as the first but gets a separate track id.
		track("Walk", 42.7, -85.3);
		openMap();
		assertEquals("Stand", wd_mapView.markerOverlay.getItem(0).getTitle());
		assertEquals("Buck", wd_mapView.markerOverlayDeer.getItem(0).getTitle());
		assertEquals(0, wd_mapView.markerOverlayBlood.size());
		assertEquals("a second track of the same name is a track of its own", 2, wd_mapView.trackOverlays.size());
		assertEquals(2, wd_mapView.trackOverlays.get(0).size());
		assertTrue(wd_mapView.mapView.getOverlays().contains(wd_mapView.trackOverlays.get(0)));

		phone.click("Layer");
		assertTrue(wd_mapView.mapView.isSatellite());
		phone.click("Layer");
		assertFalse(wd_mapView.mapView.isSatellite());
	}

	@Test
	public void markerAtTheCurrentLocationIsStoredAndWithoutAFixTheUserIsTold() throws Exception {
		openMap();
		// Without a fix, a marker at the current location is refused with a dialog.
		phone.click("Marker").click("Location").input("Stand").click("OK");
		assertEquals("Sorry, your current location could not be found.", Phone.dialogMessage());

		phone.fix(42.9, -85.5);
		// The spaces around the name are trimmed before it is stored.
		phone.click("OK").click("Marker").click("Location").input(" Stand ").click("OK");
		ArrayList<Coord> markers = db.getCoordMarkers(1);
		assertEquals("Stand", markers.get(0).coordTypeDesc);
		assertEquals(42.9, markers.get(0).y, 1E-6);
		assertEquals(1, wd_mapView.markerOverlay.size());
	}

	@Test
	public void markerByTappingTheMap() throws Exception {
		openMap();
		phone.fix(42.9, -85.5);
		phone.click("Marker").click("Click").input("Blind").click("OK");
		// The stored marker must match, to six decimals, the GeoPoint that the projection gives
		// for the same pixel.
		phone.tap(100, 80);
		GeoPoint tapped = wd_mapView.mapView.getProjection().fromPixels(100, 80);
		Coord stored = db.getCoordMarkers(1).get(0);
		assertEquals("Blind", stored.coordTypeDesc);
		assertEquals(tapped.getLatitudeE6() / 1E6, stored.y, 1E-6);
		assertEquals(tapped.getLongitudeE6() / 1E6, stored.x, 1E-6);
		assertEquals(1, wd_mapView.markerOverlay.size());

		// The second tap adds nothing, because the marker mode ends after one placement.
		phone.tap(150, 150);
		assertEquals("one tap places one marker", 1, db.getCoordMarkers(1).size());
	}

	@Test
	public void aNamedTrackRecordsTheFixesAndCancelTurnsTrackingOff() throws Exception {
		openMap();
		phone.fix(42.9, -85.5);
		// Naming a track starts recording, and each later fix adds a point until Track is clicked
		// again.
		phone.click("Track").input("Morning").click("OK");
		phone.fix(42.91, -85.51);
		phone.fix(42.92, -85.52);
		// Clicking Track while recording stops it, so the fix at 42.93 is not stored and the track
		// keeps two points.
		phone.click("Track");
		phone.fix(42.93, -85.53);
		ArrayList<ArrayList<Coord>> tracks = db.getTracks(1);
		assertEquals(1, tracks.size());
		assertEquals("Morning", tracks.get(0).get(0).coordTypeDesc);
		assertEquals(2, tracks.get(0).size());
		assertEquals(2, wd_mapView.trackOverlays.get(0).size());

		// Clicking Track when not recording opens the naming dialog; Cancel leaves tracking off
		// and adds no track.
		phone.click("Track").click("Cancel");
		assertFalse(wd_mapView.getTrackStatus());
		phone.fix(42.94, -85.54);
		assertEquals(1, db.getTracks(1).size());
	}

	@Test
	public void hideShowListsMarkersAndTracksTogglesThemAndCentresOnOne() throws Exception {
		phone = Phone.offline();
		int stand = marker("Stand", 42.9, -85.5, 0);
		int buck = marker("Buck", 42.91, -85.51, 1);
		// buck starts hidden, so its Hide/Show row starts unchecked.
		db.hideCoord(buck, false);
		track("Walk", 42.8, -85.4, 42.81, -85.41);
		openMap();
		phone.click("Hide/Show");
		ListView list = (ListView) Phone.find(phone.root(), ListView.class);
		// There are three rows: the two markers, then the track.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Walk", list.getAdapter().getItem(2));
		assertEquals(true, ((MapAdapter) list.getAdapter()).status[0]);
		assertEquals(false, ((MapAdapter) list.getAdapter()).status[1]);
		assertEquals(true, ((MapAdapter) list.getAdapter()).status[2]);

		// Clicking each row toggles it: Stand becomes hidden, Buck is shown again, and the Walk
		// track becomes hidden.
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(1), 1, 1);
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertEquals("YN0", hiddenAndDeleted(db, stand));
		assertEquals("NN1", hiddenAndDeleted(db, buck));
		assertEquals(0, wd_mapView.markerOverlay.size());
		assertEquals(1, wd_mapView.markerOverlayDeer.size());
		assertEquals("Y", db.getTracks(1).get(0).get(0).hidden);
		assertEquals(0, wd_mapView.trackOverlays.size());

		// The row's go-to button centres the map on Buck at 42.91 and leaves no dialog open.
		list.getChildAt(1).findViewById(R.id.goToMapButton).performClick();
		assertEquals(42910000, wd_mapView.mapView.getMapCenter().getLatitudeE6());
		assertEquals(null, Phone.dialog());
	}

	@Test
	public void aTappedMarkerShowsItsBalloonWhoseButtonsActOnIt() throws Exception {
		phone = Phone.offline();
		int stand = marker("Stand", 42.9, -85.5, 0);
		int blind = marker("Blind", 42.901, -85.501, 0);
		openMap();
		phone.fix(42.9005, -85.5005);
		phone.tap(point(42.9, -85.5));
		assertNotNull(Phone.find(phone.root(), "Stand"));
		// The balloon shows the marker's name and its coordinates.
		assertNotNull(Phone.find(phone.root(), "Lat: 42.9 Long: -85.5"));
		// Edit then Deer Marker sets the marker id to 1 and moves Stand to the deer overlay,
		// leaving only Blind in the default overlay.
		phone.click("Edit").click("Deer Marker");
		assertEquals("NN1", hiddenAndDeleted(db, stand));
		assertEquals(1, wd_mapView.markerOverlayDeer.size());
		assertEquals(1, wd_mapView.markerOverlay.size());

		phone.tap(point(42.9, -85.5));
		// Hide marks the row hidden and keeps its marker id.
		phone.click("Hide");
		assertEquals("YN1", hiddenAndDeleted(db, stand));
		assertEquals(0, wd_mapView.markerOverlayDeer.size());

		phone.tap(point(42.901, -85.501));
		assertNotNull(Phone.find(phone.root(), "Blind"));
		// A tap away from every marker hides the balloon.
		phone.tap(10, 10);
		assertEquals(null, Phone.find(phone.root(), "Blind"));
		phone.tap(point(42.901, -85.501));
		phone.click("Delete");
		// Delete sets DELETED and removes Blind from the default overlay, which is then empty.
		assertEquals("NY0", hiddenAndDeleted(db, blind));
		assertEquals(0, wd_mapView.markerOverlay.size());
	}

	@Test
	public void afterADeletedMarkerTheOthersStillActOnThemselves() throws Exception {
		phone = Phone.offline();
		int first = marker("A", 42.9, -85.5, 0);
		int second = marker("B", 42.901, -85.501, 0);
		marker("C", 42.902, -85.502, 1);
		openMap();
		phone.fix(42.898, -85.498);
		// C is in the deer overlay; after C is deleted, hiding B must change only B's row and
		// leave A's row as it was.
		phone.tap(point(42.902, -85.502));
		phone.click("Delete");
		phone.tap(point(42.901, -85.501));
		phone.click("Hide");
		assertEquals("YN0", hiddenAndDeleted(db, second));
		assertEquals("NN0", hiddenAndDeleted(db, first));
	}

	@Test
	public void aRecreatedMapActsOnTheMarkersItShows() throws Exception {
		phone = Phone.offline();
		int first = marker("A", 42.9, -85.5, 0);
		int second = marker("B", 42.901, -85.501, 0);
		openMap();
		phone.fix(42.898, -85.498);
		// Hidden and shown again, A comes after B in the default overlay until the map is made anew.
		phone.click("Hide/Show").click("A").click("A").back();
		// recreate rebuilds the top activity on the phone's stack, so the map that opens next is
		// built anew from the stored rows.
		phone.stack.get(phone.stack.size() - 1).recreate();
		phone.follow();
		phone.click("Map").tap(point(42.9, -85.5));
		phone.click("Delete");
		assertEquals("NY0", hiddenAndDeleted(db, first));
		assertEquals("NN0", hiddenAndDeleted(db, second));
	}

	@Test
	public void afterADeletedTrackTheOtherStillActsOnItself() throws Exception {
		phone = Phone.offline();
		track("A", 42.9, -85.5, 42.9005, -85.5005);
		track("B", 42.902, -85.502, 42.9025, -85.5025);
		openMap();
		phone.fix(42.901, -85.501);
		// Deleting track A removes its overlay and shifts B's overlay down; the tap on B must then
		// hide B itself.
		phone.tap(point(42.9, -85.5));
		phone.click("Delete");
		phone.tap(point(42.902, -85.502));
		phone.click("Hide");
		ArrayList<ArrayList<Coord>> tracks = db.getTracks(1);
		assertEquals(1, tracks.size());
		assertEquals("B", tracks.get(0).get(0).coordTypeDesc);
		assertEquals("Y", tracks.get(0).get(0).hidden);
		assertEquals(0, wd_mapView.trackOverlays.size());
	}

	@Test
	public void theTrackDialogHidesThatTrackWhileAnotherIsHidden() throws Exception {
		phone = Phone.offline();
		db.hideTrack(track("A", 42.9, -85.5), false);
		track("B", 42.902, -85.502);
		openMap();
		((wd_mapView) phone.screen()).showMapObjectClicked(2, 1);
		phone.click("Hide");
		// B is the second track in getTracks, because A is listed first.
		assertEquals("Y", db.getTracks(1).get(1).get(0).hidden);
		assertEquals(0, wd_mapView.trackOverlays.size());
	}

	@Test
	public void afterATrackLeavesTheMapTappedAndRecordedTracksStillActOnThemselves() throws Exception {
		phone = Phone.offline();
		track("A", 42.9, -85.5, 42.9005, -85.5005);
		track("B", 42.902, -85.502, 42.9025, -85.5025);
		db.addUserTable(new User(1, "10.0.0.2", "bob", "pw"), false);
		phone.login("bob", "pw");
		phone.fix(42.901, -85.501);
		phone.click("Map");
		phone.tap(point(42.9, -85.5));
		phone.click("Delete");
		// Track C is recorded after A's deletion has shifted the overlays.
		phone.click("Track").input("C").click("OK");
		phone.fix(42.904, -85.504);
		phone.fix(42.905, -85.505);
		phone.click("Track");
		phone.fix(42.906, -85.506);
		// Tapping a point of C, the track just recorded, must hide C and leave B shown.
		phone.tap(point(42.904, -85.504));
		phone.click("Hide");
		ArrayList<ArrayList<Coord>> tracks = db.getTracks(1);
		assertEquals("B", tracks.get(0).get(0).coordTypeDesc);
		assertEquals("N", tracks.get(0).get(0).hidden);
		assertEquals("C", tracks.get(1).get(0).coordTypeDesc);
		assertEquals("Y", tracks.get(1).get(0).hidden);

		phone.click("Track").input("D").click("OK");
		phone.fix(42.907, -85.507);
		// Hiding B while D records must not stop the recording, so D also gets the fix at 42.908,
		// two points in all.
		phone.tap(point(42.902, -85.502));
		phone.click("Hide");
		phone.fix(42.908, -85.508);
		tracks = db.getTracks(1);
		assertEquals("Y", tracks.get(0).get(0).hidden);
		assertEquals("D", tracks.get(2).get(0).coordTypeDesc);
		assertEquals(2, tracks.get(2).size());
	}

	@Test
	public void whileATrackIsRecordedOtherTracksCanBeDeletedAndShownAndItsOwnRowStaysOn() throws Exception {
		phone = Phone.offline();
		track("A", 42.9, -85.5, 42.9005, -85.5005);
		db.hideTrack(track("B", 42.902, -85.502, 42.9025, -85.5025), false);
		openMap();
		phone.fix(42.901, -85.501);
		phone.click("Track").input("D").click("OK");
		phone.fix(42.904, -85.504);
		phone.fix(42.905, -85.505);
		phone.tap(point(42.9, -85.5));
		phone.click("Delete");
		phone.fix(42.906, -85.506);
		phone.click("Hide/Show").click("B").click("D");
		ListView list = (ListView) Phone.find(phone.root(), ListView.class);
		assertEquals(true, ((MapAdapter) list.getAdapter()).status[1]);
		phone.back();
		phone.fix(42.907, -85.507);
		phone.fix(42.908, -85.508);
		// Each track overlay appears exactly once in mapOverlays, so showing B and toggling D's
		// row added no duplicate.
		assertEquals(1, Collections.frequency(wd_mapView.mapOverlays, wd_mapView.trackOverlays.get(0)));
		assertEquals(1, Collections.frequency(wd_mapView.mapOverlays, wd_mapView.currentTrackOverlay));

		phone.click("Track").click("Hide/Show").click("B").click("B").back();
		phone.fix(42.909, -85.509);
		phone.tap(point(42.904, -85.504));
		phone.click("Hide");
		phone.tap(point(42.902, -85.502));
		phone.click("Hide");
		ArrayList<ArrayList<Coord>> tracks = db.getTracks(1);
		assertEquals(2, tracks.size());
		assertEquals("B", tracks.get(0).get(0).coordTypeDesc);
		assertEquals("Y", tracks.get(0).get(0).hidden);
		assertEquals("D", tracks.get(1).get(0).coordTypeDesc);
		assertEquals("Y", tracks.get(1).get(0).hidden);
		// D holds five points, the fixes from 42.904 to 42.908; clicking Track before 42.909
		// stopped the recording.
		assertEquals(5, tracks.get(1).size());
	}

	@Test
	public void localQueriesThatNoScreenReachesKeepTheirRowsApart() throws Exception {
		phone = Phone.offline();
		android.database.sqlite.SQLiteDatabase rows = db.getWritableDatabase();
		for (int i = 1; i <= 5; i++) {
			// Five coordinates with x = i and y = 10 + i, where only coordinate 3 is marked as a
			// corner.
			rows.execSQL("INSERT INTO PUBLIC_LAND_COORDS (COORD_ID, X_COORD, Y_COORD, CORNER) VALUES (?, ?, ?, ?)",
					new Object[] { i, i, 10 + i, i == 3 ? "Y" : "N" });
			rows.execSQL("INSERT INTO PUBLIC_LAND_AREA (AREA_ID, COORD_ID) VALUES (?, ?)", new Object[] { i, i });
		}
		// Areas 1 to 4, where the corner row of area 3 starts a new list; area 5 is not asked for.
		assertEquals("[[1.0, 2.0], [11.0, 12.0], [4.0], [14.0]]",
				db.getAreas(new ArrayList<Integer>(Arrays.asList(1, 2, 3, 4))).toString());
		// An empty id list gives an empty result.
		assertEquals("[]", db.getAreas(new ArrayList<Integer>()).toString());

		assertEquals(1, db.addGameType("Deer"));
		assertEquals(2, db.addGameType("Turkey"));
		// Adding an existing game type returns its id, 1, instead of adding a new row.
		assertEquals(1, db.addGameType("Deer"));

		// changeUsername must reach the same row that getMyUsername returns afterwards.
		db.addUserTable(new User(1, InetAddress.getLocalHost().getHostAddress(), "bob", "pw"), false);
		db.changeUsername(1, "bobby");
		assertEquals("bobby", db.getMyUsername().username);
	}
}
