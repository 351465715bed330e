/*
 * Plain holder for one address component's long and short name; either stays null when the parser
 * finds no matching key.
 */
package com.galberia.googlemaps;

//object for storing address component
public class AddressComponent {
	private String long_name;
	private String short_name;

	public void setLongName(String strLongName) {
		long_name = strLongName;
	}

	public String getLongName() {
		return long_name;
	}

	public void setShortName(String strShortName) {
		short_name = strShortName;
	}

	public String getShortName() {
		return short_name;
	}

}
