package com.galberia.models;

/**
 * A Facebook friend in the invite list: id, names, picture and whether the user picked the friend
 * for the invite.
 */
public class UserFilterList {

	private String fbid;
	private Object picture;
	private String name;
	private String fname;
	private String lname;
	private boolean selected;

	public String getFbid() {
		return fbid;
	}

	public void setFbid(String fbid) {
		this.fbid = fbid;
	}

	/**
	 * The "picture" property of the Graph user, as the SDK returns it.
	 */
	public Object getPicture() {
		return picture;
	}

	public void setPicture(Object picture) {
		this.picture = picture;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getLname() {
		return lname;
	}

	public void setLname(String lname) {
		this.lname = lname;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
