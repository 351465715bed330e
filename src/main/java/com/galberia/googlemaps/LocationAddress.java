/*
 * Parsed geocoding response holding its status text and list of results; both stay null until set,
 * and MapsJSONParser sets each only when its key is present.
 */
package com.galberia.googlemaps;

import java.util.ArrayList;

//content for Google Map Location Object
public class LocationAddress {

	private String status;
	private ArrayList<Result> arrResults;

	public void setStatus(String strStatus) {
		status = strStatus;
	}

	public String getStatus() {
		return status;
	}

	public ArrayList<Result> getResult() {
		return arrResults;
	}

	public void setResult(ArrayList<Result> arrResults) {
		this.arrResults = arrResults;
	}

}
