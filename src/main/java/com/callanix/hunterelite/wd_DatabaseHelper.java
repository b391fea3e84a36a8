/*
 * Keeps the app's local SQLite store of users, recorded map coordinates, coordinate types, named
 * tracks, public land corners and game types, with one method for each read or write. Every method
 * opens the database through the helper, runs one query or a query-then-write sequence, closes its
 * cursor and the database, and returns plain User, Coord or Corner objects or lists of them, so no
 * connection or cursor lasts beyond a call. Flags such as SYNC, HIDDEN and DELETED are stored as
 * the text Y or N. Coordinates are never removed, only marked deleted, and the read methods filter
 * on that mark. Lookups report a miss with a sentinel id (-1, or 0 in getUsername) rather than
 * null or an exception.
 */
package com.callanix.hunterelite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.net.InetAddress;
import java.util.ArrayList;

public class wd_DatabaseHelper extends SQLiteOpenHelper
{
	static final String dbName = "hunt.db";
	
	//USER TABLE VARS
	static final String userTable = "USER";
	/**
	 * USER_ID is the key of USER and is also the owner column in COORDINATES and GAME_STATS. It is
	 * stored there by value, with no foreign key declared in onCreate. Because the same constant
	 * names the column in all three tables, renaming it changes every one of them.
	 */
	static final String userId = "USER_ID";
	static final String userIp = "USER_IP";
	/**
	 * Declared UNIQUE in onCreate. addUserTable also checks for an existing name before it
	 * inserts, so a duplicate gets a distinct return code.
	 */
	static final String username = "USER_SCREEN_NAME";
	static final String password = "USER_PASSWORD";
	static final String email = "USER_EMAIL";
	static final String state = "USER_STATE_ID";
	static final String city = "USER_CITY";
	static final String age = "USER_AGE";
	static final String gender = "USER_GENDER";
	static final String contact = "USER_CONTACT";
	/**
	 * Holds Y or N in every table that has the column; getOldCoords selects COORDINATES rows whose
	 * value is Y.
	 */
	static final String sync = "SYNC";
	static final String emergencyContact = "USER_EMERGENCY_CONTACT";
	
	//COORDINATE TABLE VARS
	static final String coordTable = "COORDINATES";
	/**
	 * Epoch milliseconds from System.currentTimeMillis when addCoordTable writes the row;
	 * getCurrentLoc treats the largest value as the newest location.
	 */
	static final String timestamp = "DATE_TIME";
	static final String coordX = "X_COORD";
	static final String coordY = "Y_COORD";
	/**
	 * Holds the integer key of a COORDINATE_TYPE row; getCoordMarkers and getOldCoords join on it
	 * against COORDINATE_TYPE_ABBR.
	 */
	static final String coordType = "COORD_TYPE_ABBR";
	static final String coordId = "COORD_ID";
	static final String areaId = "AREA_ID";
	static final String markerId = "MARKER_ID";
	/**
	 * Y or N. Hiding only changes this flag, and getCoordMarkers and getTracks still return hidden
	 * rows along with the flag, so the caller decides what to draw.
	 */
	static final String hidden = "HIDDEN";
	/**
	 * Y or N soft-delete flag. Nothing in this class removes COORDINATES rows, and the read
	 * methods exclude rows marked Y.
	 */
	static final String deleted = "DELETED";
	
	//COORDINATE TYPE TABLE VARS
	static final String coordTypeTable = "COORDINATE_TYPE";
	/**
	 * An autoincrementing integer key, returned by addCoordType and stored in COORDINATES as the
	 * coordinate's type.
	 */
	static final String coordTypeAbbr = "COORDINATE_TYPE_ABBR";
	static final String coordTypeDesc = "COORDINATE_TYPE_DESC";
	
	//TRACKS TABLE VARS
	static final String trackNamesTable = "TRACK_NAMES";
	/**
	 * Key of TRACK_NAMES and the grouping column in COORDINATES. A coordinate that was never given
	 * a track keeps NULL here, and the inner join in getTracks leaves it out.
	 */
	static final String trackId = "TRACK_ID";
	static final String trackDesc = "TRACK_DESC";
	
	//PUBLIC LAND TABLES
	static final String publicCoordsTable = "PUBLIC_LAND_COORDS";
	static final String corner = "CORNER";
	/**
	 * Pairs an AREA_ID with a COORD_ID from PUBLIC_LAND_COORDS; getAreas joins the two tables to
	 * collect the points of each area.
	 */
	static final String publicAreaTable = "PUBLIC_LAND_AREA";
	
	//GAME TABLE VARS
	static final String gameStatsTable = "GAME_STATS";
	static final String gameId = "GAME_ID";
	static final String gameTypeId = "GAME_TYPE_ID";
	static final String points = "POINTS";
	static final String weight = "WEIGHT";
	static final String gameGender = "GENDER";
	
	/**
	 * Lookup table filled by addGameType; GAME_STATS refers to its rows by GAME_TYPE_ID.
	 */
	static final String gameTypeTable = "GAME_TYPE";
	static final String gameDesc = "GAME_DESC";
	
	/**
	 * Passes a fixed schema version of 2 to SQLiteOpenHelper. The file is created or opened on the
	 * first getWritableDatabase call, and a stored version below 2 triggers onUpgrade.
	 */
	public wd_DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) 
	{
		super(context, name, null, 2);
	}

	/**
	 * Runs once, when the database file does not exist yet, and builds all eight tables in one
	 * pass. USER_ID in USER is INTEGER PRIMARY KEY, which makes it SQLite's rowid: an explicit id
	 * from addUserTable is kept as given, and a missing one is assigned. The AUTOINCREMENT keys
	 * never reuse a value, and addNewTrack relies on that to find the row it just inserted.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		//CREATE THE USER TABLE
		db.execSQL("CREATE TABLE " + userTable + " (" + userId + " INTEGER PRIMARY KEY" +
				" , " + userIp + " TEXT" +
				" , " + username + " TEXT UNIQUE" +
				" , " + password + " TEXT" +
				" , " + email + " TEXT" +
				" , " + state + " TEXT" +
				" , " + city + " TEXT" +
				" , " + age + " TEXT" +
				" , " + gender + " TEXT" +
				" , " + contact + " TEXT" +
				" , " + emergencyContact +" TEXT" + 
				" , " + sync + " TEXT" +
				")");
		
		//CREATE THE COORDINATES TABLE
		db.execSQL("CREATE TABLE " + coordTable + " (" + userId + " INTEGER" +
				" , " + timestamp + " INTEGER" +
				" , " + coordX + " REAL" +
				" , " + coordY + " REAL" +
				" , " + coordType + " TEXT" +
				" , " + trackId + " INTEGER" +
				" , " + coordId + " INTEGER PRIMARY KEY AUTOINCREMENT" +
				" , " + hidden + " TEXT" +
				" , " + deleted + " TEXT" +
				" , " + markerId + " INTERGER" +
				" , " + sync + " TEXT" +
				")");
		
		//CREATE THE COORDINATE TYPES TABLE
		db.execSQL("CREATE TABLE " + coordTypeTable + " (" + coordTypeAbbr + " INTEGER PRIMARY KEY AUTOINCREMENT" +
				" , " + coordTypeDesc + " TEXT" +
				" , " + sync + " TEXT" +
				")");
		
		//CREATE THE TRACKS TABLE
		db.execSQL("CREATE TABLE " + trackNamesTable + " (" + trackId + " INTEGER PRIMARY KEY AUTOINCREMENT" +
				", " + trackDesc + " TEXT" +
				" , " + sync + " TEXT" +
				")");
		
		//CREATE THE PUBLIC LAND CORNER TABLE
		db.execSQL("CREATE TABLE " + publicCoordsTable + " (" + coordId + " INTEGER PRIMARY KEY AUTOINCREMENT" + 
				" , " + coordX + " REAL" + 
				" , " + coordY + " REAL" +
				" , " + corner + " INTEGER" +
				")");
		
		//CREATE THE PUBLIC LAND AREA PAIRS TABLE
		db.execSQL("CREATE TABLE " + publicAreaTable + " (" + areaId + " INTEGER PRIMARY KEY" +
				" , " + coordId + " INTEGER" +
				")");
		
		//CREATE THE GAME STATS TABLE
		db.execSQL("CREATE TABLE " + gameStatsTable + " (" + gameId + " INTEGER PRIMARY KEY AUTOINCREMENT" +
				" , " + userId + " INTEGER" +
				" , " + coordX + " REAL" +
				" , " + coordY + " REAL" +
				" , " + timestamp + " INTEGER" +
				" , " + gameTypeId + " INTEGER" +
				" , " + points + " INTEGER" +
				" , " + weight + " INTEGER" +
				" , " + gameGender + " TEXT" +
				")");
		
		//CREATE THE GAME TYPE TABLE
		db.execSQL("CREATE TABLE " + gameTypeTable + " (" + gameTypeId + " INTEGER PRIMARY KEY AUTOINCREMENT" +
				" , " + gameDesc + " TEXT" +
				")");
	}

	/**
	 * Drops every table and rebuilds them through onCreate, so any version change wipes all local
	 * users, coordinates, tracks and public land data; nothing is migrated. The DROP list must
	 * stay in step with onCreate, because a table left in place makes its CREATE TABLE, which has
	 * no IF NOT EXISTS, fail.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		//DROP ALL TABLES
		db.execSQL("DROP TABLE IF EXISTS " + userTable);
		db.execSQL("DROP TABLE IF EXISTS " + coordTable);
		db.execSQL("DROP TABLE IF EXISTS " + coordTypeTable);
		db.execSQL("DROP TABLE IF EXISTS " + trackNamesTable);
		db.execSQL("DROP TABLE IF EXISTS " + publicCoordsTable);
		db.execSQL("DROP TABLE IF EXISTS " + publicAreaTable);
		db.execSQL("DROP TABLE IF EXISTS " + gameStatsTable);
		db.execSQL("DROP TABLE IF EXISTS " + gameTypeTable);
		onCreate(db);
	}
	
	/*
	 * loginCheck
	 * 
	 * Check there is a user in the database with the given password.
	 * Return:
	 * 2: Given password does not match password in database for given user.
	 * 3: Not the only user matching the given username.
	 * 4: No user matching the given username exists.
	 * 5: User matching username exists and given password is correct.
	 */
	public int loginCheck(String user, String pass)
	{
		// Every branch below overwrites this 0, so callers only ever see 2, 3, 4 or 5.
		int retVal = 0;
		String dbPass;
		String sqlString = "SELECT USER_PASSWORD FROM USER WHERE USER_SCREEN_NAME = ?";
		//Open the database for reading.
		SQLiteDatabase db = this.getWritableDatabase();
		//Get some data from the database.
		Cursor c = db.rawQuery(sqlString, new String[] {String.valueOf(user)});
		
		// The name is bound as a parameter, so quotes or other SQL characters in it are matched
		// literally.
		if(c.moveToFirst() == true) //There is at least one user with the matching username
		{
			dbPass = c.getString(0);
			// Right after moveToFirst, isLast is false only when the cursor holds a second row,
			// which detects more than one match without counting rows. For example, two rows named
			// bob give 3 before any password is compared.
			if(c.isLast() == false) //There is more than one user with that username
			{
				retVal = 3;
			}
			else
			{
				// Exact, case-sensitive string comparison: a stored Secret with a given secret
				// yields 2.
				if(dbPass.equals(pass)) //The passwords match
				{
					retVal = 5;
				}
				else //The username exists but the password doesn't match
				{
					retVal = 2;
				}
			}
		}
		else //No user with the given username exists
		{
			retVal = 4;
		}
		
		c.close();
		db.close();
		return retVal;
	}
	
	/*
	 * addUserTable
	 * 
	 * Adds a row to the user table with the given User object. Returns either the id of the row just added
	 * or -2 if the user already exists.
	 * @param myUser A User object with all the fields filled in with the user's info.
	 * @param syncFlag A flag signifying whether or not to add an N (false) or Y (true) to the sync field.
	 * @return int Either the id of the newly added row or -2 if the user already exists.
	 */
	public int addUserTable(User myUser, boolean syncFlag)
	{
		// Returns -2 for an existing name. Otherwise it returns the result of insert narrowed to
		// int: the new rowid, or -1 if the insert fails. Because USER_ID is the rowid, the new
		// rowid equals myUser.id when one is supplied.
		int retVal;
		String sqlString = "SELECT USER_ID FROM USER WHERE USER_SCREEN_NAME = ?;";
		
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery(sqlString, new String[] {String.valueOf(myUser.username)});
		
		// The existence check runs before the insert, so a duplicate name gives -2 rather than the
		// -1 that the UNIQUE constraint would cause insert to return.
		if(c.moveToFirst() == true) //There is already a user with the given username
		{
			retVal = -2;
		}
		else //We did not find a user with the given username, add the new user.
		{
			//Insert the respective values into the database for the given user.
			ContentValues userValues = new ContentValues();
			// Writing USER_ID explicitly keeps the local id equal to the one in the User object;
			// an id already taken makes the insert fail with -1.
			userValues.put(userId, myUser.id);
			userValues.put(userIp, myUser.ip);
			userValues.put(username, myUser.username);
			userValues.put(password, myUser.password);
			userValues.put(email, myUser.email);
			userValues.put(state, myUser.state);
			userValues.put(city, myUser.city);
			userValues.put(age, myUser.age);
			userValues.put(gender, myUser.gender);
			// USER_EMERGENCY_CONTACT is not written here; it stays NULL until setEmergencyContact
			// runs.
			userValues.put(contact, myUser.contact);
			if(syncFlag == true)
			{
				userValues.put(sync, "Y");
			}
			else
			{
				userValues.put(sync, "N");
			}
			long newId = db.insert(userTable, null, userValues);
			retVal = (int) newId;
		}
		c.close();
		db.close(); //Closing the database
		return retVal;
	}
	
	/*
	 * getUser
	 * 
	 * Retrieves all values from the database for a given userId and returns
	 * a User object with the values stored in the database.
	 * @param userId An integer for the id of the user to retrieve values for.
	 * @return User myUser A User object with all of the user's information stored in the database.
	 */
	public User getUser(int userId)
	{
		// The column order in this SELECT fixes the cursor indexes read below, so adding or moving
		// a column means shifting those getString and getInt positions. The password is not
		// selected.
		String sqlString = "SELECT USER_SCREEN_NAME , USER_IP , USER_EMAIL , USER_STATE_ID , USER_CITY , USER_AGE" +
				" , USER_GENDER , USER_CONTACT , USER_ID FROM " + userTable + " WHERE USER_ID = '" + userId + "'";
		
		User myUser = new User();
		
		SQLiteDatabase db = this.getWritableDatabase(); //Open the db for reading
		Cursor c = db.rawQuery(sqlString, null); //Get the user info
		
		if(c.moveToFirst() == true) //A valid user exists for the given user_id
		{
			//Unpack the results and store them to the User object
			myUser.username = c.getString(0);
			myUser.ip = c.getString(1);
			myUser.email = c.getString(2);
			myUser.state = c.getString(3);
			myUser.city = c.getString(4);
			myUser.age = c.getString(5);
			myUser.gender = c.getString(6);
			myUser.contact = c.getString(7);
			myUser.id = c.getInt(8);
		}
		else //There was no valid user
		{
			// On a miss only id is set to -1; the other fields keep whatever a new User holds.
			myUser.id = -1;
		}
		
		c.close();
		db.close(); //Closes the db
		return myUser;
	}
	
	/*
	 * getUsername
	 * 
	 * Retrieves the username for a given user id.
	 * 
	 * @param id A user_id value to search for
	 * @return ret A temporary User object with the username and ip for the given user_id
	 */
	public User getUsername(int id)
	{
		// Reads only id, IP and screen name, leaving the rest of the User at its defaults.
		User ret = new User();
		
		//Open db for reading
		SQLiteDatabase db = this.getWritableDatabase();
		
		//Get the user row that we want
		Cursor c = db.query(userTable, new String[] {wd_DatabaseHelper.userId, wd_DatabaseHelper.userIp, wd_DatabaseHelper.username}, 
				wd_DatabaseHelper.userId + "=?", new String[] {String.valueOf(id)}, null, null, null);
		
		if(c.moveToFirst() == true) //A valid user id was given
		{
			ret.id = c.getInt(0);
			ret.ip = c.getString(1);
			ret.username = c.getString(2);
		}
		else //Bad user id
		{
			// A miss is reported as id 0 here, not -1 as in getUser and getMyUsername, so callers
			// of this method must test for 0.
			ret.id = 0;
			ret.ip = null;
			ret.username = null;
		}
		
		c.close();
		db.close(); //Close the db
		
		return ret;
	}
	
	/*
	 * getUserId
	 * 
	 * Gets the user's silent id.
	 * @param user A String containing the username to search for.
	 * @return int The integer id of the user or -1 for a failure.
	 */
	public int getUserId(String user)
	{
		// Returns -1 when no row has exactly this screen name.
		int ret;
		
		SQLiteDatabase db = this.getWritableDatabase();
		// String.valueOf turns a null name into the text null, so a null argument searches for a
		// user literally named null instead of throwing.
		Cursor c = db.query(userTable, new String[] {wd_DatabaseHelper.userId}, wd_DatabaseHelper.username + "=?", new String[] {String.valueOf(user)},
				null, null, null);
		
		if(c.moveToFirst() == true) //We got a valid id
		{
			ret = c.getInt(0);
		}
		else //The username does not exist
		{
			ret = -1;
		}
		
		c.close();
		db.close();
		
		return ret;
	}
	
	/*
	 * getMyUsername
	 * 
	 * Retrieves the username for the device's user.
	 * 
	 * @return ret A temporary User object with the given user's username, ip and user_id.
	 */
	public User getMyUsername()
	{
		User ret = new User();
		String myIp = null;
		try
		{
			// The local host address is the key that ties a USER row to this device;
			// changeUsername writes the same value into USER_IP. If the lookup throws, the
			// exception is swallowed and myIp stays null.
			InetAddress ownIp = InetAddress.getLocalHost();
			myIp = ownIp.getHostAddress();
		}
		catch(Exception ex){}
		
		SQLiteDatabase db = this.getWritableDatabase();
		// When several rows share the address, only the first row the cursor returns is used. When
		// none match, the result has id -1 and null ip and name.
		Cursor c = db.query(userTable, new String[] {wd_DatabaseHelper.userId, wd_DatabaseHelper.userIp, 
				wd_DatabaseHelper.username}, wd_DatabaseHelper.userIp + "=?", new String[] {myIp},
				null, null, null);
		
		if(c.moveToFirst() == true) //Our user exists in the database
		{
			ret.id = c.getInt(0);
			ret.ip = c.getString(1);
			ret.username = c.getString(2);
		}
		else //Something is wrong
		{
			ret.id = -1;
			ret.ip = null;
			ret.username = null;
		}
		
		c.close();
		db.close();
		
		return ret;
	}
	
	/**
	 * Rewrites the row's USER_IP with the current device address as well as the name, which ties
	 * that row to this device for getMyUsername. SYNC is not touched. An id that matches no row
	 * changes nothing, and no result is reported.
	 */
	public void changeUsername(int id, String user)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put(wd_DatabaseHelper.userId, id);
		String myIp = null;
		try
		{
			myIp = InetAddress.getLocalHost().getHostAddress();
		}
		catch(Exception ex){}
		cv.put(wd_DatabaseHelper.userIp, myIp); //The device's address, which getMyUsername looks up
		cv.put(wd_DatabaseHelper.username, user);
		
		db.update(wd_DatabaseHelper.userTable, cv, wd_DatabaseHelper.userId + "=?", new String[] {String.valueOf(id)});
		db.close();
	}
	
	/*
	 * updateUser
	 * 
	 * Updates a user's information in the USER table.
	 * @param myUser A User object with all the local data for a user.
	 * @param syncFlag A flag containing either a true if SYNC == Y or a false if SYNC == N
	 */
	public void updateUser(User myUser, boolean syncFlag)
	{
		// Only the profile fields below and SYNC change; USER_ID, name, password, IP and emergency
		// contact keep their stored values. The row is chosen by myUser.id, so an id that matches
		// no row makes this call do nothing.
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put(wd_DatabaseHelper.email, myUser.email);
		cv.put(wd_DatabaseHelper.state, myUser.state);
		cv.put(wd_DatabaseHelper.city, myUser.city);
		cv.put(wd_DatabaseHelper.age, myUser.age);
		cv.put(wd_DatabaseHelper.gender, myUser.gender);
		cv.put(wd_DatabaseHelper.contact, myUser.contact);
		if(syncFlag == true)
		{
			cv.put(wd_DatabaseHelper.sync, "Y");
		}
		else
		{
			cv.put(wd_DatabaseHelper.sync, "N");
		}
		
		db.update(wd_DatabaseHelper.userTable, cv, wd_DatabaseHelper.userId + "=?", new String[] {String.valueOf(myUser.id)});
		db.close();
	}
	
	/*
	 * getUserContact
	 * 
	 * Retrieves a user's contact info from the database.
	 * @param uId An integer of the user_id to search for.
	 * @return String A String containing the user's contact info or null for failure.
	 */
	public String getUserContact(int uId)
	{
		// A user whose contact column is empty also yields null, so null alone does not show that
		// the user is missing.
		String ret;
		SQLiteDatabase db = this.getWritableDatabase();
		
		Cursor c = db.query(userTable, new String[] {wd_DatabaseHelper.contact}, wd_DatabaseHelper.userId + "=?",
				new String[] {Integer.toString(uId)}, null, null, null);
		
		if(c.moveToFirst() == true) //We found the contact info
		{
			ret = c.getString(0);
		}
		else //Failure
		{
			ret = null;
		}
		
		c.close();
		db.close();
		
		return ret;
	}
	
	/*
	 * setEmergencyContact
	 * 
	 * Updates a user's emergency contact in the user table of the local database.
	 * @param uId An integer with the user_id value for the user to update the contact for.
	 * @param contact A string containing the contact to set.
	 */
	public void setEmergencyContact(int uId, String contact, boolean syncFlag)
	{
		// The SYNC value is written into one of two fixed statements, and only the contact and id
		// are bound. A null contact becomes the text null through String.valueOf.
		String sqlString;
		
		if(syncFlag == true)
		{
			sqlString = "UPDATE USER SET USER_EMERGENCY_CONTACT = ?, SYNC = 'Y' WHERE USER_ID = ?;";
		}
		else
		{
			sqlString = "UPDATE USER SET USER_EMERGENCY_CONTACT = ?, SYNC = 'N' WHERE USER_ID = ?;";
		}
		
		SQLiteDatabase db = this.getWritableDatabase();
		// execSQL returns nothing, so a uId with no row is ignored without any signal.
		db.execSQL(sqlString, new Object[] {String.valueOf(contact), String.valueOf(uId)});
		db.close();
	}
	
	/*
	 * getEmergencyContact
	 * 
	 * Retrieves a user's emergency contact from the database
	 * @param uId An integer with the user's user_id
	 * @return String The emergency contact or null for failure.
	 */
	public String getEmergencyContact(int uId)
	{
		// Stays null when no row matches. A user whose emergency contact was never set also yields
		// null, so the caller cannot tell the two cases apart.
		String ret = null;
		String sqlString = "SELECT USER_EMERGENCY_CONTACT FROM USER WHERE USER_ID = '" + uId + "';";
		
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery(sqlString, null);
		
		if(c.moveToFirst() == true) //We got the emergency contact
		{
			ret = c.getString(0);
		}
		
		c.close();
		db.close();
		
		return ret;
	}
	
	/*
	 * getCurrentLoc
	 * 
	 * Retrieves the last recorded value for the user's current location.
	 * Returns a Coord object with all of the information from the database
	 * or a Coord object with myCoord.id == -1
	 * @param curUserId A user_id value to search for
	 * @return myCoord A Coord object containing all the information from the database.
	 */
	public Coord getCurrentLoc(int curUserId)
	{
		// Holds the newest DATE_TIME seen so far. Because it starts at 0, rows with a timestamp of
		// 0 or less never replace the initial Coord.
		Long curTestTime = 0L;
		Long newTestTime;
		
		Coord myCoord = new Coord(); //Creates a new Coord object inside this function as it will be returned
		
		//Open the database for reading
		SQLiteDatabase db = this.getWritableDatabase();
		
		// Reads all of the user's coordinates, of every type and including hidden or deleted ones,
		// and picks the newest in the loop rather than with ORDER BY.
		Cursor c = db.query(coordTable, new String[] {coordId, userId, timestamp, coordX, coordY, coordType}, 
				userId + "=?", new String[] {String.valueOf(curUserId)}, null, null, null);
		if(c.moveToFirst())
		{
			do
			{
				newTestTime = c.getLong(2);
				// Strictly greater: with timestamps 100, 300, 300, 200 in cursor order, the first
				// 300 row is kept and the later equal one does not replace it.
				if(newTestTime > curTestTime)
				{
					myCoord.id = c.getInt(0);
					myCoord.userId = c.getInt(1);
					myCoord.timestamp = newTestTime;
					myCoord.x = c.getDouble(3);
					myCoord.y = c.getDouble(4);
					myCoord.coordType = c.getInt(5);
					curTestTime = newTestTime;
				}
			}while(c.moveToNext()); //Loop through all rows that match the given user_id.
		}
		else //No user location exists
		{
			// Only the no-rows case sets -1; a user who has rows always gets the newest one with a
			// positive timestamp.
			myCoord.id = -1;
		}
		c.close();
		db.close(); //Close the db
		return myCoord;
	}
	
	/*
	 * addCoordTable
	 * 
	 * Given a Coord object, add a line to the COORDINATES table in the database.
	 * @param myCoord A Coord object containing values that need to be stored in the database.
	 * @param syncFlag A flag containing true for adding a Y to the sync column or false for N.
	 */
	public int addCoordTable(Coord myCoord, boolean syncFlag)
	{
		//Get the epoch time in milliseconds. This is GMT time in milliseconds
		Long time = System.currentTimeMillis();
		
		//Open the database for writing
		SQLiteDatabase db = this.getWritableDatabase();  //Open the database for writing
		
		//Insert the values for the new coordinate into the database
		ContentValues coordValues = new ContentValues();
		// DATE_TIME comes from the clock at insert time, not from myCoord.timestamp. TRACK_ID is
		// left NULL until addToTrack assigns one, and every new row starts visible and not
		// deleted.
		coordValues.put(userId, myCoord.userId);
		coordValues.put(timestamp, time);
		coordValues.put(coordX, myCoord.x);
		coordValues.put(coordY, myCoord.y);
		coordValues.put(coordType, myCoord.coordType);
		coordValues.put(hidden, "N"); //Default to not hiding
		coordValues.put(deleted, "N");
		coordValues.put(markerId, myCoord.markerId);
		if(syncFlag == true)
		{
			coordValues.put(sync, "Y");
		}
		else
		{
			coordValues.put(sync, "N");
		}
		
		// insert returns the new COORD_ID, or -1 if the row could not be written, and that value
		// is what the caller receives.
		int lastId = (int) db.insert(coordTable, null, coordValues);
		
		db.close(); //Close the database
		return lastId;
	}
	
	/*
	 * getCoordMarkers
	 * 
	 * Given a valid user_id, retrieves coordinate markers assocated with that user from the database, including the
	 * coordinate type description.
	 * @param myUserId An integer value for the user_id of the user to search for
	 * @return markerArray An ArrayList of Coord objects containing all information stored in the database
	 */
	public ArrayList<Coord> getCoordMarkers(int myUserId)
	{
		// The inner join leaves out any coordinate whose type has no COORDINATE_TYPE row. The
		// query also skips rows of the type described as User Location and soft-deleted rows,
		// while hidden rows are included. The result is an empty list when nothing matches.
		Coord myCoord = new Coord();
		ArrayList<Coord> markerArray = new ArrayList<Coord>();
		//Build the sqlString
		String sqlString = "SELECT USER_ID , DATE_TIME , X_COORD , Y_COORD , COORD_TYPE_ABBR , COORD_ID" +
					" , COORDINATE_TYPE.COORDINATE_TYPE_DESC , HIDDEN , MARKER_ID FROM" +
					" COORDINATES JOIN COORDINATE_TYPE ON COORDINATES.COORD_TYPE_ABBR = COORDINATE_TYPE.COORDINATE_TYPE_ABBR" +
					" WHERE USER_ID = '" + myUserId + "' AND COORDINATE_TYPE.COORDINATE_TYPE_DESC != 'User Location'" +
					" AND DELETED != 'Y';";
		
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery(sqlString, null);
		
		if(c.moveToFirst() == true)
		{
			do
			{
				// A fresh Coord is needed for each row; reusing one object would make every list
				// entry refer to the values of the last row.
				myCoord = new Coord();
				myCoord.userId = c.getInt(0);
				myCoord.timestamp = c.getLong(1);
				myCoord.x = c.getDouble(2);
				myCoord.y = c.getDouble(3);
				myCoord.coordType = c.getInt(4);
				myCoord.id = c.getInt(5);
				myCoord.coordTypeDesc = c.getString(6);
				myCoord.hidden = c.getString(7);
				myCoord.markerId = c.getInt(8);
				markerArray.add(myCoord);
			} while (c.moveToNext() == true);
		}
		c.close();
		db.close();
		return markerArray;
	}
	
	/*
	 * setMarkerId
	 * 
	 * Sets the markerId for a given coordId.
	 * @param cId The coord id for the marker
	 * @param mId The marker id
	 * @param syncFlag Not used; the SYNC column is always set to Y
	 */
	public void setMarkerId(int cId, int mId, boolean syncFlag)
	{
		String sqlString = "UPDATE COORDINATES SET MARKER_ID = '" + mId + "' WHERE COORD_ID = '" + cId + "';";
		
		SQLiteDatabase db = this.getWritableDatabase();
		// Sets MARKER_ID and SYNC on the single row whose COORD_ID matches; if no row matches,
		// nothing changes.
		ContentValues cv = new ContentValues();
		cv.put(markerId, mId);
		if(true)
		{
			cv.put(sync, "Y");
		}
		else
		{
			cv.put(sync, "N");
		}
		db.update(coordTable, cv, coordId + "=?", new String[] {String.valueOf(cId)});
		db.close();
	}
	
	/*
	 * hideCoord
	 * 
	 * Hides a single coordinate marker given a coord_id.
	 * @param cId An integer tag for the coordinate to be hidden.
	 * @param syncFlag Not used; the SYNC column is always set to Y
	 */
	public void hideCoord(int cId, boolean syncFlag)
	{
		String sqlString = "UPDATE COORDINATES SET HIDDEN = 'Y' WHERE COORD_ID = '" + cId + "';";
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		// Only the HIDDEN flag changes on the single matching row, and getCoordMarkers and
		// getTracks keep returning it with HIDDEN Y.
		cv.put(hidden, "Y");
		if(true)
		{
			cv.put(sync, "Y");
		}
		else
		{
			cv.put(sync, "N");
		}
		db.update(coordTable, cv, coordId + "=?", new String[] {String.valueOf(cId)});
		db.close();
	}
	
	/*
	 * showCoord
	 * 
	 * Shows a single coordinate marker given a coord_id.
	 * @param cId An integer value for the coordinate to be shown.
	 * @param syncFlag Not used; the SYNC column is always set to Y
	 */
	public void showCoord(int cId, boolean syncFlag)
	{
		String sqlString = "UPDATE COORDINATES SET HIDDEN = 'N' WHERE COORD_ID = '" + cId +"';";
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		// Reverses hideCoord by setting HIDDEN back to N on the same single row.
		cv.put(hidden, "N");
		if(true)
		{
			cv.put(sync, "Y");
		}
		else
		{
			cv.put(sync, "N");
		}
		db.update(coordTable, cv, coordId + "=?", new String[] {String.valueOf(cId)});
		db.close();
	}
	
	/*
	 * deleteCoord
	 * 
	 * Deletes a single coordinate marker given a coord_id.
	 * @param cId An integer value for the coordinate to be deleted.
	 * @param syncFlag Not used; the SYNC column is always set to Y
	 */
	public void deleteCoord(int cId, boolean syncFlag)
	{
		String sqlString = "UPDATE COORDINATES SET DELETED = 'Y' WHERE COORD_ID = '" + cId +"';";
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		// A soft delete: the row stays in COORDINATES with DELETED Y, and getCoordMarkers,
		// getTracks and getOldCoords all filter it out.
		cv.put(deleted, "Y");
		if(true)
		{
			cv.put(sync, "Y");
		}
		else
		{
			cv.put(sync, "N");
		}
		db.update(coordTable, cv, coordId + "=?", new String[] {String.valueOf(cId)});
		db.close();
	}
	
	/*
	 * getOldCoords
	 * 
	 * Gets any coordinate markers that are labeled as already synced with the server.
	 * Returns an ArrayList of Coord objects representing the synced markers, which is
	 * empty if there are no synced markers in the database.
	 * 
	 * @return myCoords An ArrayList of Coord objects for all synced user coordinates
	 */
	public ArrayList<Coord> getOldCoords()
	{
		// Returns rows from every user that carry SYNC Y and DELETED N. The list is empty, not
		// null, when none match.
		ArrayList<Coord> myCoords = new ArrayList<Coord>();
		Coord myCoord = new Coord();
		
		// COORDINATES.SYNC is qualified because COORDINATE_TYPE also has a SYNC column, and an
		// unqualified name would be ambiguous in this join.
		String sqlString = "SELECT COORD_ID , X_COORD , Y_COORD , COORD_TYPE_ABBR , USER_ID , TRACK_ID , HIDDEN , DELETED , COORDINATE_TYPE.COORDINATE_TYPE_DESC FROM COORDINATES" +
				" JOIN COORDINATE_TYPE ON COORDINATES.COORD_TYPE_ABBR = COORDINATE_TYPE.COORDINATE_TYPE_ABBR" +
				" WHERE COORDINATES.SYNC = 'Y' AND" +
				" DELETED = 'N';";
		
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery(sqlString, null);
		
		if(c.moveToFirst()) //We found at least one Y
		{
			do
			{
				myCoord = new Coord();
				myCoord.id = c.getInt(0);
				myCoord.x = c.getDouble(1);
				myCoord.y = c.getDouble(2);
				myCoord.coordType = c.getInt(3);
				myCoord.userId = c.getInt(4);
				myCoord.trackId = c.getInt(5);
				myCoord.hidden = c.getString(6);
				myCoord.coordTypeDesc = c.getString(8);
				myCoords.add(myCoord);
			}while(c.moveToNext());
		}
		
		c.close();
		db.close();
		return myCoords;
	}
	
	/*
	 * addCoordType
	 * 
	 * Adds a new entry to the COORDINATE_TYPES table in the database with a new coordinate type and
	 * returns the new coordinate_type value or -1 for failure.
	 * @param type A string containing the description to be added to the database.
	 * @param syncFlag A flag containing true for adding a Y to the SYNC column or false for N
	 */
	public int addCoordType(String type, boolean syncFlag)
	{
		// Lookup-or-insert. An existing description returns its key unchanged; otherwise a row is
		// inserted and the same SELECT is rerun to read the generated key. For example, the first
		// call with Stand on an empty table returns 1, and a second call returns 1 again without
		// inserting. The value stays -1 only if the rerun finds nothing.
		int retVal = -1;
		
		String sqlString = "SELECT COORDINATE_TYPE_ABBR, COORDINATE_TYPE_DESC FROM COORDINATE_TYPE" +
					" WHERE COORDINATE_TYPE_DESC = ?;";
		String[] sqlArgs = new String[] {String.valueOf(type)};
		
		SQLiteDatabase db = this.getWritableDatabase();  //Open the database for writing
		Cursor c = db.rawQuery(sqlString, sqlArgs);
		// The sync flag applies only to a newly inserted row; a type that already exists keeps its
		// stored SYNC.
		if(c.moveToFirst() == true)
		{
			//We have a match
			retVal = (int) c.getLong(0);
		}
		else
		{
			//We don't have a match. Add the new row.
			ContentValues cv = new ContentValues();
			if(syncFlag == true)
			{
				cv.put(sync, "Y");
			}
			else
			{
				cv.put(sync, "N");
			}
			cv.put(coordTypeDesc, type);
			db.insert(coordTypeTable, null, cv);
			
			// The first cursor is closed before c is reassigned; otherwise that cursor would be
			// left open.
			c.close();
			c = db.rawQuery(sqlString, sqlArgs);
			if(c.moveToFirst() == true)
			{
				//We have a match
				retVal = (int) c.getLong(0);
			}
		}
		c.close();
		db.close(); //Close the db (whichever case)
		return retVal;
	}
	
	/*
	 * getCorners
	 * 
	 * Returns an ArrayList of Corner objects with all the corners that are listed in the database.
	 * 
	 * @return cornerList An ArrayList of Corner objects for all corners in the database
	 */
	public ArrayList<Corner> getCorners()
	{
		// Only rows whose CORNER equals 1 are returned, and only their x and y are copied. The
		// result is an empty list when no such row exists.
		ArrayList<Corner> cornerList = new ArrayList<Corner>();
		Corner curCorner = new Corner();
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		Cursor c = db.query(publicCoordsTable, new String[] {coordId, coordX, coordY, corner}, 
				corner + "=?", new String[] {String.valueOf(1)}, null, null, null);
		
		if(c.moveToFirst() == true) //At least one corner exists
		{
			do
			{
				curCorner = new Corner();
				curCorner.x = c.getDouble(1);
				curCorner.y = c.getDouble(2);
				cornerList.add(curCorner);
			} while(c.moveToNext());
		}
		
		c.close();
		db.close();
		
		return cornerList;
	}

	/*
	 * getAreas
	 * 
	 * Returns an ArrayList of ArrayList<Double>'s for all the areas and corners for the given array
	 * for areas the user is in.
	 * @param validAreas An ArrayList of Integers for all the area_id's of the areas the user is in
	 * @return retList An ArrayList of ArrayList<Double>'s containing the x-coordinates and y-coordinates of all corners for the regions
	 * that the user is in.
	 */
	public ArrayList<ArrayList<Double>> getAreas(ArrayList<Integer> validAreas)
	{
		// One ? placeholder is built per requested area id, so the ids are bound rather than
		// written into the SQL text; three ids produce IN (?, ?, ?).
		String sqlString = "SELECT X_COORD, Y_COORD, CORNER FROM PUBLIC_LAND_COORDS JOIN PUBLIC_LAND_AREA" +
				" ON PUBLIC_LAND_COORDS.COORD_ID = PUBLIC_LAND_AREA.COORD_ID WHERE PUBLIC_LAND_AREA.AREA_ID IN (";
		String[] sqlArgs = new String[validAreas.size()];
		ArrayList<ArrayList<Double>> retList = new ArrayList<ArrayList<Double>>();
		ArrayList<Double> tempX = new ArrayList<Double>();
		ArrayList<Double> tempY = new ArrayList<Double>();
		for(int i=0;i<validAreas.size();i++)
		{
			//If we're on the first item, just add it to the end.
			//If we're not on the first item, put a comma between it and previous values
			sqlArgs[i] = validAreas.get(i).toString();
			if(i==0)
			{
				sqlString = sqlString + "?";
			}
			else //Not our first area
			{
				sqlString = sqlString + ", ?";
			}
		}
		sqlString = sqlString + ");"; //Finish off the statement
		
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery(sqlString, sqlArgs);
		
		// Rows whose CORNER is Y act as separators between areas and add no point. Every other row
		// appends its x to tempX and its y to tempY.
		if(c.moveToFirst() == true) //Some corners were returned
		{
			do
			{
				if("Y".equals(c.getString(2))) //New area
				{
					boolean firstpos = false;
					// A separator at cursor position 0 or 1 does not close an area, so a leading
					// separator never adds an empty pair of lists.
					firstpos = firstpos | (c.getPosition() == 0); //Don't put it in if this is the first area
					firstpos = firstpos | (c.getPosition() == 1); 
					if(firstpos == false)
					{
						// Each finished area is added as two entries, the x list and then the y
						// list, so area k sits at indexes 2k and 2k+1.
						retList.add(tempX);
						retList.add(tempY);
						tempX = new ArrayList<Double>();
						tempY = new ArrayList<Double>();
					}
				}
				else //Not a new area, add it to the array
				{
					tempX.add(c.getDouble(0));
					tempY.add(c.getDouble(1));
				}
			}while(c.moveToNext());
			
			// The last area has no separator after it, so it is added here. For example, rows Y,
			// p1, p2, Y, p3 give [[x1, x2], [y1, y2], [x3], [y3]], and an empty cursor gives an
			// empty list.
			retList.add(tempX);
			retList.add(tempY);
		}
		
		
		c.close();
		db.close();
		
		return retList;
	}
	
	/*
	 * addNewTrack
	 * 
	 * Add a new track to the TRACK_NAMES table
	 * @param desc A String containing the description of the track.
	 * @param syncFlag A flag containing true for adding a Y to the SYNC column or false for N 
	 * @return retVal An integer value containing either the track id of the newly inserted line or a -1 for an error
	 */
	public int addNewTrack(String desc, boolean syncFlag)
	{
		// Always inserts a new TRACK_NAMES row, even when the description already exists, then
		// looks up the highest TRACK_ID with that description. AUTOINCREMENT keeps ids rising, so
		// that row is the one just inserted. For example, with two tracks named Ridge at ids 3 and
		// 8, a third call inserts 9 and returns 9.
		int retVal = -1; //In case something fails
		SQLiteDatabase db = this.getWritableDatabase();
		String sqlString = "SELECT TRACK_ID FROM TRACK_NAMES WHERE TRACK_DESC = ? ORDER BY TRACK_ID DESC LIMIT 1;";
		ContentValues myCoord = new ContentValues();
		
		//Insert the description into the TRACK_NAMES database
		myCoord.put(trackDesc,desc);
		if(syncFlag == true)
		{
			myCoord.put(sync, "Y");
		}
		else
		{
			myCoord.put(sync, "N");
		}
		// A null desc is stored as NULL but searched below as the text null, so the lookup misses
		// and -1 is returned.
		db.insert(trackNamesTable, null, myCoord);
		
		//Get the ID of the newly inserted track, the newest one with this description
		Cursor c = db.rawQuery(sqlString, new String[] {String.valueOf(desc)});
		
		if(c.moveToFirst() == true) //The found the trackId
		{
			retVal = c.getInt(0);
		}
		
		if(c.moveToNext() == true) //More than one row, which LIMIT 1 rules out
		{
			retVal = -1;
		}
		
		c.close();
		db.close();
		
		return retVal;
	}
	
	/*
	 * addToTrack
	 * 
	 * Adds a member to an existing track.
	 * @param cId An integer value for the coord id.
	 * @param tId An integer value for the track id.
	 * @param syncFlag A flag containing true for adding a Y to the SYNC column or false for N
	 */
	public void addToTrack(int cId, int tId, boolean syncFlag)
	{
		String sqlString = "UPDATE COORDINATES SET TRACK_ID = '" + tId + "' WHERE COORD_ID = '" + cId + "';";
		
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		// Moves one coordinate into track tId. Any earlier TRACK_ID on that row is replaced, so a
		// coordinate belongs to at most one track.
		cv.put(trackId, tId);
		if(syncFlag == true)
		{
			cv.put(sync, "Y");
		}
		else
		{
			cv.put(sync, "N");
		}
		db.update(coordTable, cv, coordId + "=?", new String[] {String.valueOf(cId)});
		db.close();
	}
	
	/*
	 * getTracks
	 * 
	 * Gets all the tracks from the database for a user and returns them in a nested
	 * ArrayList<ArrayList<Coord>> structure, one track per outer ArrayList.
	 * @param uId An integer containing the user id for the user to get tracks for
	 * @return tracks An ArrayList<ArrayList<Coord>> for a nested array for a user
	 */
	public ArrayList<ArrayList<Coord>> getTracks(int uId)
	{
		// Ordering by TRACK_ID and then COORD_ID keeps each track's rows together and in insertion
		// order, and the grouping loop below depends on that. Without the ordering, one track
		// could be split across several lists.
		String sqlString = "SELECT X_COORD , Y_COORD , TRACK_NAMES.TRACK_ID , TRACK_NAMES.TRACK_DESC , HIDDEN FROM COORDINATES JOIN TRACK_NAMES" +
				" ON COORDINATES.TRACK_ID = TRACK_NAMES.TRACK_ID WHERE COORDINATES.USER_ID = '" + uId + "'" +
						" AND COORDINATES.DELETED != 'Y' ORDER BY COORDINATES.TRACK_ID , COORDINATES.COORD_ID;";
		// -1 marks that no track has been started yet.
		int curId = -1;
		Coord myCoord = new Coord();
		ArrayList<ArrayList<Coord>> tracks = new ArrayList<ArrayList<Coord>>();
		ArrayList<Coord> track = new ArrayList<Coord>();
		
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery(sqlString, null);
		
		if(c.moveToFirst() == true) //At least one track exists
		{
			do
			{
				myCoord = new Coord();
				myCoord.x = c.getDouble(0);
				myCoord.y = c.getDouble(1);
				myCoord.trackId = c.getInt(2);
				myCoord.coordTypeDesc = c.getString(3); //Put the track name in the type description coord object var
				myCoord.hidden = c.getString(4);
				// A change of track id closes the current list. For example, rows with track ids
				// 4, 4, 7 give [[c1, c2], [c3]].
				if(curId != myCoord.trackId) //This is a new track
				{
					if(curId == -1) //Check if its the first one
					{
						curId = myCoord.trackId;
						track.add(myCoord);
					}
					else
					{
						//If we had a previous track, add the previous track to the arraylist of arraylists
						tracks.add(track);
						track = new ArrayList<Coord>(); //Clear the arraylist for the new track
						curId = myCoord.trackId; //Put the new track id in curId
						track.add(myCoord); //Add the new item to the new track
					}
				}
				else //This isn't a new track
				{
					track.add(myCoord);
				}
			} while(c.moveToNext());
			// The final track is never closed inside the loop, so it is added here. With no rows
			// the result is an empty list.
			tracks.add(track); //Add the last track to the arraylist of arraylists
		}
		
		c.close();
		db.close();
		
		return tracks;
	}
	
	/*
	 * hideTrack
	 * 
	 * Hide the coords for a track given a track id.
	 * @param tId An integer value for the track id of the track to hide
	 * @param syncFlag A flag containing true for adding a Y to the SYNC column or false for N
	 */
	public void hideTrack(int tId, boolean syncFlag)
	{
		// Updates every COORDINATES row with this TRACK_ID at once; the TRACK_NAMES row is not
		// touched.
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put(hidden, "Y");
		if(syncFlag == true)
		{
			cv.put(sync, "Y");
		}
		else
		{
			cv.put(sync, "N");
		}
		db.update(coordTable, cv, trackId + "=?", new String[] {String.valueOf(tId)});
		db.close();
	}
	
	/*
	 * showTrack
	 * 
	 * Show the coords for a track given a track id.
	 * @param tId An integer value for the track id of the track to show
	 * @param syncFlag A flag containing true for adding a Y to the SYNC column or false for N
	 */
	public void showTrack(int tId, boolean syncFlag)
	{
		// Counterpart of hideTrack: sets HIDDEN back to N for every coordinate in the track,
		// including ones already soft-deleted.
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put(hidden, "N");
		if(syncFlag == true)
		{
			cv.put(sync, "Y");
		}
		else
		{
			cv.put(sync, "N");
		}
		db.update(coordTable, cv, trackId + "=?", new String[] {String.valueOf(tId)});
		db.close();
	}
	
	/*
	 * deleteTrack
	 * 
	 * Deletes the coords for a track given a track id.
	 * @param tId An integer value for the track id of the track to delete
	 * @param syncFlag A flag containing true for adding a Y to the SYNC column or false for N
	 */
	public void deleteTrack(int tId, boolean syncFlag)
	{
		// Soft-deletes all of the track's coordinates, so getTracks stops returning them, while
		// the TRACK_NAMES row stays in place.
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put(deleted, "Y");
		if(syncFlag == true)
		{
			cv.put(sync, "Y");
		}
		else
		{
			cv.put(sync, "N");
		}
		db.update(coordTable, cv, trackId + "=?", new String[] {String.valueOf(tId)});
		db.close();
	}
	
	/*
	 * addGameType
	 * 
	 * Add a new game type to the local database of game types.
	 * 
	 * @param type A String containing the name of the game type.
	 */
	public int addGameType(String type)
	{
		// Follows the same lookup-or-insert sequence as addCoordType, without a SYNC column. An
		// existing GAME_DESC returns its GAME_TYPE_ID; otherwise the row is inserted and the
		// SELECT rerun to fetch the new key. The value stays -1 only if that rerun finds nothing.
		int retVal = -1;
		
		String sqlString = "SELECT GAME_TYPE_ID, GAME_DESC FROM GAME_TYPE" +
					" WHERE GAME_DESC = ?;";
		String[] sqlArgs = new String[] {String.valueOf(type)};
		
		SQLiteDatabase db = this.getWritableDatabase();  //Open the database for writing
		Cursor c = db.rawQuery(sqlString, sqlArgs);
		if(c.moveToFirst() == true)
		{
			//We have a match
			retVal = (int) c.getLong(0);
		}
		else
		{
			//We don't have a match. Add the new row.
			ContentValues cv = new ContentValues();
			cv.put(gameDesc, type);
			db.insert(gameTypeTable, null, cv);
			
			c.close();
			c = db.rawQuery(sqlString, sqlArgs);
			if(c.moveToFirst() == true)
			{
				//We have a match
				retVal = (int) c.getLong(0);
			}
		}
		c.close();
		db.close(); //Close the db (whichever case)
		return retVal;
	}
}
