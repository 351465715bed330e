/*
 * Volley string request that records a beacon entry or exit for the signed-in user, sending the
 * app auth token alongside the analytics headers. One constructor posts an entry for a location
 * id. The other posts an entry with the beacon uuid, major and minor, or, when shouldCheckin is
 * false, sends a DELETE to the exit path with those identifiers as query parameters. Method and
 * URL are chosen by static helpers because they must be ready for the super call, and the body
 * comes from whichever fields that constructor filled.
 */
package com.galberia.requests;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BeaconRequest extends StringRequest {

	/**
	 * Defaults to IMMEDIATE, so these requests are taken ahead of lower-priority ones in the queue
	 * unless setPriority changes it.
	 */
	private Priority mPriority = Priority.IMMEDIATE;

	private final static String Param_Authorization = "Authorization";

	private final static String Param_Beacon_uuid = "beacon_uuid",
			Param_Beacon_major = "beacon_major",
			Param_Beacon_minor = "beacon_minor",
			Param_location = "location_id";

	private String location_id = null, beacon_uuid = null, beacon_major = null,
			beacon_minor = null;

	/**
	 * Posts a beacon entry for the given location.
	 */
	public BeaconRequest(Context context, String locatio_id,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		// Always a POST to the entry path, and the null beacon ids that getApi passes along are
		// ignored because doCheckin is true.
		super(getRequestType(true), getApi(context, true), listener,
				errorListener);
		this.location_id = locatio_id;
		// Uses a fixed 3 retries with backoff multiplier 2.0 instead of the configured
		// api_max_retries; the second constructor does the same.
		setRetryPolicy(new DefaultRetryPolicy(context.getResources()
				.getInteger(R.integer.api_timeout), 3, 2.0f));
	}

	/**
	 * Posts a beacon entry, or deletes it with the beacon identifiers
	 * as query parameters when shouldCheckin is false.
	 */
	public BeaconRequest(Context context, String beacon_uuid,
			String beacon_major, String beacon_minor, boolean shouldCheckin,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {

		// shouldCheckin picks both the method and the URL, so a false value yields a DELETE whose
		// identifiers travel in the query string.
		super(getRequestType(shouldCheckin), getApi(context, shouldCheckin,
				beacon_uuid, beacon_major, beacon_minor), listener,
				errorListener);
		this.beacon_uuid = beacon_uuid;
		this.beacon_major = beacon_major;
		this.beacon_minor = beacon_minor;
		setRetryPolicy(new DefaultRetryPolicy(context.getResources()
				.getInteger(R.integer.api_timeout), 3, 2.0f));
	}

	private static int getRequestType(boolean doCheckin) {
		return doCheckin ? Method.POST : Method.DELETE;
	}

	private static String getApi(Context context, boolean doCheckin,
			String beacon_uuid, String beacon_major, String beacon_minor) {
		// Entry requests use a fixed path, while exit requests build their path with the beacon
		// ids attached.
		return AppSpecificConstatnts.getBaseApi()
				+ (doCheckin ? context.getString(R.string.API_BeaconEntry)
						: getExitUri(context, beacon_uuid, beacon_major,
								beacon_minor));
	}

	private static String getApi(Context context, boolean doCheckin) {
		return getApi(context, doCheckin, null, null, null);
	}

	/**
	 * Adds only the non-null identifiers: with a uuid and a minor but no major, the exit URL
	 * carries beacon_uuid and beacon_minor only.
	 */
	private static String getExitUri(Context context, String beacon_uuid,
			String beacon_major, String beacon_minor) {
		List<NameValuePair> listParams = new ArrayList<NameValuePair>();

		if (beacon_uuid != null)
			listParams.add(new BasicNameValuePair(Param_Beacon_uuid,
					beacon_uuid));
		if (beacon_major != null)
			listParams.add(new BasicNameValuePair(Param_Beacon_major,
					beacon_major));
		if (beacon_minor != null)
			listParams.add(new BasicNameValuePair(Param_Beacon_minor,
					beacon_minor));

		String url = context.getString(R.string.API_BeaconExit);
		url = Util.getUrlWithParams(url, listParams);
		return url;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> header = Util.addAnalyticHeader(null);
		header.put(Param_Authorization, GalberiaApplication.getAppliation()
				.getAuthToken());
		return header;
	}

	/**
	 * Fills the body from whichever fields the constructor set, leaving out nulls: location_id for
	 * the first constructor and the three beacon ids for the second, including when that
	 * constructor issues a DELETE.
	 */
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		Map<String, String> params = new HashMap<String, String>();

		if (beacon_uuid != null)
			params.put(Param_Beacon_uuid, beacon_uuid);
		if (beacon_major != null)
			params.put(Param_Beacon_major, beacon_major);
		if (beacon_minor != null)
			params.put(Param_Beacon_minor, beacon_minor);
		if (location_id != null)
			params.put(Param_location, location_id);
		return params;
	}

	@Override
	public Priority getPriority() {
		return mPriority;
	}

	public void setPriority(Priority priority) {
		this.mPriority = priority;
	}

}
