/*
 * Plain data holder for one stored coordinate: its ids, a timestamp, x and y position, a numeric
 * type with a text description, a track id and a marker id, and a hidden flag stored as a String.
 */
package com.callanix.hunterelite;

public class Coord {
	int id, userId, coordType, trackId, markerId;
	Long timestamp;
	/**
	 * The timestamp and position use boxed types, so they are null until set, and unboxing a null
	 * one throws.
	 */
	Double x, y;
	String coordTypeDesc, hidden;
	
	/**
	 * Only markerId is set, to 0, which is also the int default; the boxed fields and Strings stay
	 * null.
	 */
	public Coord() {
	    this.markerId = 0;
	}
	
	/**
	 * The arguments come in a different order from the fields: timestamp comes third, and x and y
	 * come before coordType.
	 */
	public Coord(int newId, int newUserId, Long newTimestamp, Double newX, Double newY, int newCoordType, int newTrackId, String newCoordTypeDesc, String newHidden, int newMarkerId) {	    
	    this.id = newId;
	    this.userId = newUserId;
	    this.timestamp = newTimestamp;
	    this.x = newX;
	    this.y = newY;
	    this.coordType = newCoordType;
	    this.trackId = newTrackId;
	    this.coordTypeDesc = newCoordTypeDesc;
	    this.hidden = newHidden;
	    this.markerId = newMarkerId;
	}
	
	public int getId() {
		return this.id;
	}
	
	public void setId(int newId) {
		this.id = newId;
	}
	
	public int getUserId() {
		return this.userId;
	}
	
	public void setUserId(int newUserId) {
		this.userId = newUserId;
	}
	
	public Long getTimestamp() {
		return this.timestamp;
	}
	
	public void setTimestamp(Long newTimestamp) {
		this.timestamp = newTimestamp;
	}
	
	public Double getX() {
		return this.x;
	}
	
	public void setX(Double newX) {
		this.x = newX;
	}
	public Double getY() {
		return this.y;
	}
	
	public void setY(Double newY) {
		this.y = newY;
	}
	
	public int getCoordType() {
		return this.coordType;
	}
	
	public void setCoordType(int newCoordType) {
		this.coordType = newCoordType;
	}
	
	public int getTrackId() {
		return this.trackId;
	}
	
	public void setTrackId(int newTrackId) {
		this.trackId = newTrackId;
	}
	
	public String getCoordTypeDesc() {
		return this.coordTypeDesc;
	}
	
	public void setCoordTypeDesc(String newCoordTypeDesc) {
		this.coordTypeDesc = newCoordTypeDesc;
	}
	
	public String getHidden() {
		return this.hidden;
	}
	
	public void setHidden(String newHidden) {
		this.hidden = newHidden;
	}
	
	public int getMarkerId() {
		return this.markerId;
	}
	
	public void setMarkerId(int newId) {
		this.markerId = newId;
	}
}
