package com.galberia.requests;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.services.ApiHandler;
import com.galberia.utilities.Util;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * A request for getting referral friend
 * 
 */
public class GetReferFriendRequest extends StringRequest {

	/**
	 * Request priority
	 */
	private Priority priority = Priority.HIGH;

	/**
	 * Listener to handle response
	 */
	private Response.Listener<String> listener;

	/**
	 * Header name for the access token
	 */
	private final String Param_Authorization = "Authorization";

	/**
	 * Fetches referral data for one receipt check. Only context, receiptCheckId, the listeners and
	 * priority affect the request.
	 */
	public GetReferFriendRequest(Context context, boolean bool,
			String receiptCheckId, Type type, Response.Listener<String> listener,
			Response.ErrorListener errorListener, Priority priority) {
		super(Method.GET, getDetailedUrl(context, receiptCheckId), listener,
				errorListener);
		this.priority = priority;
		this.listener = listener;
		this.priority = priority;
		setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(
				R.integer.api_timeout), context.getResources().getInteger(
				R.integer.api_max_retries),
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

	}

	/**
	 * 
	 * Method to create the refer friend url
	 * 
	 * @param context
	 * @return
	 */
	private static String getDetailedUrl(Context context, String transaction_id) {
		// receiptCheckId is passed straight to ApiHandler, which builds the URL from it.
		String url = ApiHandler.getInstance().getApiReferFriend(transaction_id);
		return url;
	}

	/**
	 * Overriding method to add access token
	 */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		String authToken = GalberiaApplication.getAppliation().getAuthToken();
		Map<String, String> header = Util.addAnalyticHeader(null);
		// A blank or missing token omits Authorization instead of sending an empty value.
		if (authToken != null && authToken.trim().length() != 0) {
			header.put(Param_Authorization, authToken);
		}
		return header;
	}

	/**
	 * Overriding method to add priority of request
	 */
	@Override
	public Priority getPriority() {
		return priority;
	}

	/**
	 * Method to set priority of the request
	 * 
	 * @param priority
	 */
	public void setPriority(Priority priority) {
		this.priority = priority;
	}

	/**
	 * Overriding method to get response
	 */
	@Override
	protected void deliverResponse(String response) {
		// A null listener drops the response.
		if (listener != null)
			listener.onResponse(response);
	}

	/**
	 * Overriding method to read the response body as a string
	 */
	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {

		try {
			// Decoded with the charset from Content-Type and passed on as a raw string. A decoding
			// failure becomes a ParseError.
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			return Response.success(json,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}
}
