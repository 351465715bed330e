/*
 * Sends an authorized GET to the endpoint for Facebook friends on the network, and StringRequest's
 * own parsing and delivery return the raw body as a string.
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

import java.util.Map;

public class GetFacebookIdRequest<T> extends StringRequest {

	/**
	 * Header name for the access token
	 */
	private static final String Param_Authorization = "Authorization";

	public GetFacebookIdRequest(Context context, String signedRequest,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.GET, getDetailedUrl(context), listener, errorListener);

		// The timeout and retry count come from integer resources, and the backoff uses Volley's
		// default multiplier.
		setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(
				R.integer.api_timeout), context.getResources().getInteger(R.integer.api_max_retries),
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	/**
	 * 
	 * Overriding method to add access token
	 */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		String authToken = GalberiaApplication.getAppliation().getAuthToken();
		Map<String, String> header = Util.addAnalyticHeader(null);
		// The token is put without a null or blank check, so the header carries whatever
		// getAuthToken returns.
		header.put(Param_Authorization, authToken);
		return header;
	}

	/**
	 * 
	 * Method to create the url for Facebook friends on the network
	 * 
	 * @param context
	 * @return
	 */
	private static String getDetailedUrl(Context context) {
		// The base address comes from AppSpecificConstatnts and the path from a string resource,
		// with no query parameters added.
		return AppSpecificConstatnts.getBaseApi()
				+ context.getString(R.string.API_Invite_FB_Friends_On_Network);
	}

}
