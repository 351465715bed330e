/*
 * Creates a check-in by a blocking POST instead of through Volley, so it has to run off the main
 * thread, where Android rejects network calls. Every entry of the caller's map becomes a form
 * parameter. On HTTP 200 or 201 it records the check-in time, marks check-ins dirty, parses the
 * reply and appends it to the application's in-memory list. Other outcomes return a CheckinDetails
 * with creation status false and an error message, and a successful reply that parses to null
 * returns null.
 */
package com.galberia.requests;

import android.content.Context;

import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.CheckinDetails;
import com.galberia.services.ApiHandler;
import com.galberia.services.CacheOnApp;
import com.galberia.services.HttpServiceInteractor;
import com.galberia.services.JSONParser;
import com.galberia.utilities.Util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CreateCheckinRequest {

	public static final String Param_BUSINESS_ID = "business_id";
	public static final String Param_LATITUDE = "latitude";
	public static final String Param_LONGITUDE = "longitude";
	public static final String Param_beacon_Uuid = "beacon_uuid";
	public static final String Param_Beacon_Major = "beacon_major";
	public static final String Param_Beacon_Minor = "beacon_minor";
	/**
	 * This has the same key as Param_LOCATION_ACCURACY, so both constants address one map entry
	 * and only one value is sent.
	 */
	public static final String Param_Beacon_Gps_Accuracy = "gps_accuracy";
	public static final String Param_QR_DECODED = "qr_decoded";
	public static final String Param_CARD_ID = "card_id";
	public static final String Param_Image_URL = "receipt_url";
	public static final String Param_price = "receipt_amount";
	public static final String Param_location = "location_id";
	public static final String Param_Manual = "manual";
	public static final String Param_BAR_CODE = "bar_code";

	public static final String Param_LOCATION_ACCURACY = "gps_accuracy";

	public static CheckinDetails addCheckins(Context context, Map<String, String> checkinParams) {

		String url = ApiHandler.getInstance().getApiUserCheckins();
		HttpURLConnection urlConnection = null;

		CheckinDetails checkinDetails= null;

		List<NameValuePair> listPostParams = new ArrayList<NameValuePair>();

		// A null map posts no parameters, and a map's iteration order sets the parameter order.
		if(checkinParams != null) {
			for(String key : checkinParams.keySet())
				listPostParams.add(new BasicNameValuePair(key, checkinParams.get(key)));
		}

		// Without network access no request is made, and the result carries the no_network_access
		// message.
		if (Util.hasInternetAccess(context)) {

			HttpServiceInteractor httpServiceInteractor = new HttpServiceInteractor();

			urlConnection = httpServiceInteractor
					.retrieveFeedsViaPost(context, url, listPostParams, GalberiaApplication.getAppliation().getAuthToken(), 60000);

			try {
				// Only 200 and 201 count as success, and getResponseCode is where the blocking
				// wait for the server happens.
				if (urlConnection.getResponseCode() == 200 || urlConnection.getResponseCode() == 201) {

					CacheOnApp.getInstance().cacheCheckinTime();
					// The dirty flag marks cached check-ins as stale, and the next CheckinRequest
					// fetch clears it.
					GalberiaApplication.getAppliation().setCheckinDirty(true);

					String jsonString = Util.readInputStreamToString(urlConnection);

					// If the reply cannot be parsed, checkinDetails stays null, the list is left
					// unchanged and the method returns null.
					checkinDetails = JSONParser.getCheckin(jsonString);
					if(checkinDetails != null) {

						GalberiaApplication.getAppliation().setCheckinLocation(checkinDetails.getLocationId());

						ArrayList<CheckinDetails> arrCheckin = GalberiaApplication.getAppliation().getCheckinDetails();

						// The application list may not exist yet, so it is created on first use
						// and then stored back.
						if(arrCheckin == null)
							arrCheckin = new ArrayList<CheckinDetails>();

						arrCheckin.add(checkinDetails);

						GalberiaApplication.getAppliation().setCheckinDetails(arrCheckin);
					}

				} else {
					checkinDetails = new CheckinDetails();
					checkinDetails.setCreationStatus(false);
					checkinDetails.setErrorMsg(Util.readInputStreamToString(urlConnection));
					// The connection is attached so callers can read the HTTP status, and the
					// error body read above becomes the message.
					checkinDetails.setHttpURLConnection(urlConnection);
				}
			}catch(IOException ie) {
				// Failures while reading the status or body produce the generic_error message,
				// with no connection attached.
				ie.printStackTrace();
				checkinDetails = new CheckinDetails();
				checkinDetails.setCreationStatus(false);
				checkinDetails.setErrorMsg(context.getString(R.string.generic_error));
				checkinDetails.setHttpURLConnection(null);

			}
		} else {

			checkinDetails = new CheckinDetails();
			checkinDetails.setCreationStatus(false);
			checkinDetails.setErrorMsg(context.getString(R.string.no_network_access));
			checkinDetails.setHttpURLConnection(null);
		}

		return checkinDetails;
	}

}
