package com.galberia.googlemaps;

import java.util.ArrayList;

//one geocoding result: address, its components and position
public class Result {

	private ArrayList<AddressComponent> arrAddressComponent;
	private String address;
	private double latitude;
	private double longitude;

	public void setAddressComponent(ArrayList<AddressComponent> arrAddressComponent) {
		this.arrAddressComponent = arrAddressComponent;
	}

	public void setAddress(String strAddress) {
		address = strAddress;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLongitude() {
		return longitude;
	}

}
