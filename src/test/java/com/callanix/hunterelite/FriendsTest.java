/*
 * Runs the friend flows across several logins on one Phone, with users and locations written
 * straight to the remote database by the helpers. A request goes from bob to ann, ann accepts it,
 * and bob's list then shows it as accepted; the row's button opens the map centred on ann's stored
 * location. Adding yourself or an unknown name brings up the matching dialog, and the unknown name
 * offers an SMS invitation.
 */
package com.callanix.hunterelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ImageButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Friends, against the web service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	Phone phone;

	@After
	public void tearDown() {
		phone.stop();
	}

	/** A user of the web service, made as another phone's registration makes one. */
	static int user(String name, String contact) {
		User user = new User(0, "10.0.0.9", name, "pw");
		user.contact = contact;
		return new wd_remoteDatabase().addUserTable(user);
	}

	/** The user's location, as that user's phone stores a fix. */
	static void location(int userId, double lat, double lng) {
		wd_remoteDatabase remoteDb = new wd_remoteDatabase();
		Coord coord = new Coord();
		coord.userId = userId;
		coord.y = lat;
		coord.x = lng;
		coord.hidden = "N";
		// The location is stored as a coordinate of type User Location that is not hidden, with y
		// holding the latitude and x the longitude.
		coord.coordType = remoteDb.addCoordType("User Location", RuntimeEnvironment.getApplication());
		remoteDb.addCoordTable(coord, RuntimeEnvironment.getApplication());
	}

	static void assertRow(Phone phone, String name, String status) {
		// The failure message includes a dump of the view tree to show what was actually listed.
		assertNotNull(name + " listed in\n" + Start.dump(phone.root(), ""), Phone.find(phone.root(), name));
		assertNotNull(name + " is " + status, Phone.find(phone.root(), status));
	}

	@Test
	public void aRequestIsAcceptedAndGoToMapCentresOnTheFriend() throws Exception {
		phone = Phone.online();
		user("bob", "5550001");
		user("ann", "5550002");
		location(2, 43.1, -85.2);
		phone.login("bob", "pw").click("Friends").click("Add Friend").input("ann").click("Add");
		assertRow(phone, "ann", "Friend request sent");

		phone.login("ann", "pw").click("Friends");
		assertRow(phone, "bob", "Wants to be your friend");
		// The image button in bob's row accepts the request.
		phone.click(ImageButton.class);
		assertRow(phone, "bob", "Accepted");

		phone.login("bob", "pw").click("Map").click("Friends");
		assertRow(phone, "ann", "Accepted");
		phone.click(ImageButton.class);
		assertEquals(wd_mapView.class, phone.screen().getClass());
		// 43.1 degrees times one million is 43100000, the map centre's latitude in E6 units.
		assertEquals(43100000, wd_mapView.mapView.getMapCenter().getLatitudeE6());
	}

	@Test
	public void addingYourselfOrAnUnknownNameIsAnswered() throws Exception {
		phone = Phone.online();
		user("bob", "5550001");
		phone.login("bob", "pw").click("Friends").click("Add Friend").input("bob").click("Add");
		assertEquals("You cannot add yourself as a friend, you do have friends don't you?", Phone.dialogMessage());

		phone.click("OK").click("Add Friend").input("zed").click("Add");
		assertEquals("The username you entered does not exist. Would you like to invite them to download Hunter Elite?",
				Phone.dialogMessage());
		phone.click("Yes").input("5551234").click("Send");
		assertEquals("5551234", EmergencyTest.lastSms().getDestinationAddress());
		// The invitation text is the sender's name followed by messageIStart.
		assertEquals("bob" + wd_SmsSender.messageIStart, EmergencyTest.lastText());
	}
}
