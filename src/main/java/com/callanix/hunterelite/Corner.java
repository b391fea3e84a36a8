/*
 * Plain data holder for one corner point of an area, linked to it by areaId, with boxed x and y
 * that stay null when built by the no-arg constructor.
 */
package com.callanix.hunterelite;

public class Corner {
	int areaId;
	Double x, y;
		
	public Corner() {
		
	}
	
	public Corner(int newAreaId, Double newX, Double newY) {	    
	    this.areaId = newAreaId;
	    this.x = newX;
	    this.y = newY;
	 	 
	}
	
	public int getAreaId() {
		return this.areaId;
	}
	
	public void setAreaId(int newAreaId) {
		this.areaId = newAreaId;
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
}
