/*
 * Turns a geocoding JSON response string into a LocationAddress. It walks the results array and,
 * for each entry, builds a Result holding its address components, formatted address, and latitude
 * and longitude from geometry.location. Each key is checked with has() first, so a missing field
 * leaves that value unset instead of throwing. A null input returns an empty LocationAddress.
 */
package com.galberia.googlemaps;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//parsing object retrieved by API
public class MapsJSONParser {
	public static LocationAddress getLocationDetails(String strJson) {
		LocationAddress locationAddress = new LocationAddress();

		if (strJson != null) {
			try {

				JSONObject jsonObject = new JSONObject(strJson);
				// Without a "results" key the result list stays null rather than becoming an empty
				// list.
				if (jsonObject != null && jsonObject.has("results")) {
					ArrayList<Result> arrResults = new ArrayList<Result>();
					JSONArray jsonResults = jsonObject.getJSONArray("results");
					for (int i = 0; i < jsonResults.length(); i++) {
						Result objResult = new Result();
						JSONObject jsonResult = jsonResults.getJSONObject(i);
						ArrayList<AddressComponent> arrAddressComponent = new ArrayList<AddressComponent>();

						if (jsonResult.has("address_components")) {
							JSONArray jsonAddressComponents = jsonResult
									.getJSONArray("address_components");
							for (int j = 0; j < jsonAddressComponents.length(); j++) {
								AddressComponent addressCompObj = new AddressComponent();

								if (jsonAddressComponents.getJSONObject(j).has("long_name"))
									addressCompObj.setLongName(jsonAddressComponents.getJSONObject(j)
											.getString("long_name"));

								if (jsonAddressComponents.getJSONObject(j).has("short_name"))
									addressCompObj.setShortName(jsonAddressComponents.getJSONObject(j)
											.getString("short_name"));

								arrAddressComponent.add(addressCompObj);
							}
						}
						// Every Result gets a component list, which is empty when
						// address_components is absent.
						objResult.setAddressComponent(arrAddressComponent);

						if (jsonResult.has("formatted_address"))
							objResult.setAddress(jsonResult
									.getString("formatted_address"));

						if (jsonResult.has("geometry")) {
							JSONObject objGeo = jsonResult
									.getJSONObject("geometry");

							if (objGeo.has("location")) {
								JSONObject objLocation = objGeo
										.getJSONObject("location");

								// The coordinate is read as text and parsed, so 48.85 becomes the
								// double 48.85; a value parseDouble rejects throws
								// NumberFormatException, which the JSONException catch below does
								// not cover.
								if (objLocation.has("lat"))
									objResult.setLatitude(Double
											.parseDouble(objLocation
													.getString("lat")));

								if (objLocation.has("lng"))
									objResult.setLongitude(Double
											.parseDouble(objLocation
													.getString("lng")));

							}
						}
						arrResults.add(objResult);
					}
					// Results are stored only after the whole loop, so a JSONException inside it
					// leaves both results and status null in the returned object.
					locationAddress.setResult(arrResults);

				}
				// Status is read even when results are absent, so a response carrying only a
				// status still reports it.
				if (jsonObject.has("status"))
					locationAddress.setStatus(jsonObject.getString("status"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return locationAddress;

	}
}
