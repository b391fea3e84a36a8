/*
 * Plain holder for one account's fields, returned by wd_remoteDatabase.getUser and edited by the
 * profile screen, which writes the fields directly rather than through the setters. The
 * four-argument constructor sets only id, ip, username and password; every other field, including
 * creationTime, which has no accessor, stays null until something assigns it.
 */
package com.callanix.hunterelite;

public class User {
	int id;
	String ip;
	String username;
	String password;
	String email;
	String state;
	String city;
	/**
	 * Age is held as text, the same form as the spinner items that wd_editProfile compares it
	 * with.
	 */
	String age;
	String gender;
	String contact;
	Long creationTime;

	public User() {

	}

	public User(int id, String ip, String username, String password) {
		this.id = id;
		this.ip = ip;
		this.username = username;
		this.password = password;
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIp() {
		return this.ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getUsername() {
		return this.username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return this.email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getState() {
		return this.state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCity() {
		return this.city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAge() {
		return this.age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getGender() {
		return this.gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getContact() {
		return this.contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}
}
