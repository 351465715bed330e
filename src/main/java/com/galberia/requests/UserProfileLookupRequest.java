/*
 * Sends an unauthenticated GET to a profile-lookup URL given by the caller. It parses the reply
 * with Gson into the supplied Type and delivers it as a UserProfileLookupDetails. Only analytics
 * headers are sent. Priority starts as the constructor argument and can be changed through
 * setPriority. Timeout and retry limits come from integer resources.
 */
package com.galberia.requests;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.galberia.R;
import com.galberia.models.UserProfileLookupDetails;
import com.galberia.utilities.Util;

import java.lang.reflect.Type;
import java.util.Map;

public class UserProfileLookupRequest<T> extends Request<T> {
	 
	private Listener<T> listener;
	private Type type;
	private final Gson mGson;
	/**
	 * The HIGH default never takes effect, because the constructor assigns the priority argument.
	 */
	private Priority priority = Priority.HIGH;
	
	/**
	 * userLookupApi is used as-is as the full request URL.
	 */
	public UserProfileLookupRequest(Context context, Type type, Listener<T> listener, ErrorListener errorListener, Priority priority, String userLookupApi) {
		super(Method.GET, userLookupApi, errorListener);
		this.priority = priority;
		this.type = type;
		this.listener = listener;
		mGson = new Gson();
		this.priority = priority;
		setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout), context.getResources().getInteger(R.integer.api_max_retries), DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = Util.addAnalyticHeader(null);
		// No Authorization header is added to this lookup.
		return headers;
	}
	
	/**
	 * Volley orders queued requests by this value before their sequence number.
	 */
	@Override
	public Priority getPriority() {
		return priority;
	}

	public void setPriority(Priority priority) {
		this.priority = priority;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void deliverResponse(T response) {
		// The parsed object must be a UserProfileLookupDetails, or a ClassCastException is thrown
		// on delivery.
		UserProfileLookupDetails response_ = (UserProfileLookupDetails) response;
		if (listener != null){
			listener.onResponse((T) response_);
		}
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> result;
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// The Type passed to the constructor decides what Gson builds; it should match the
			// cast in deliverResponse.
			result = Response.success(mGson.fromJson(json, type), HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			e.printStackTrace();
			// Failures in decoding or mapping reach the error listener as a ParseError.
			result = Response.error(new ParseError(e));
		}
		return result;
	}
	
	@Override
	public void deliverError(VolleyError error) {
		// Nothing is added to Volley's default, which calls the constructor's ErrorListener.
		super.deliverError(error);
	}
}
