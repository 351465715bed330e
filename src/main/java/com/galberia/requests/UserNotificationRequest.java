/*
 * Fetches the user's notification list with a caller-supplied auth token at the URL from
 * ApiHandler. It parses the JSON with Gson into the caller's Type and passes the result to the
 * listener as an ArrayList of UserNotification. Priority is set at construction and can be changed
 * later. Timeout and retry count come from integer resources.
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
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.galberia.R;
import com.galberia.models.UserNotification;
import com.galberia.services.ApiHandler;
import com.galberia.utilities.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class UserNotificationRequest<T> extends Request<T> {
	
	private String authToken;
	private Listener<T> listener;
	private final Gson mGson;
	private Type type;
	private Priority priority = Priority.NORMAL;
	private static final String Param_Authorization = "Authorization";
	
	/**
	 * type must describe a list that Gson builds as an ArrayList, for example a List of
	 * UserNotification; Gson backs List fields with ArrayList.
	 */
	public UserNotificationRequest(Context context, boolean reset, String authToken, Type type, Listener<T> listener, ErrorListener errorListener, Priority priority) {
		super(Method.GET, ApiHandler.getInstance().getApiUserNotifications(), errorListener);
		this.priority = priority;
		this.type = type;
		this.listener = listener;		
		mGson = new Gson();
		this.priority = priority;
		this.authToken = authToken;
		setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout), context.getResources().getInteger(R.integer.api_max_retries), DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));		
	}
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = Util.addAnalyticHeader(null);
		// Every attempt, including retries, sends this same stored token.
		headers.put(Param_Authorization,authToken);
		return headers;
	}
	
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
		// Because of erasure, only the ArrayList class is checked here. A list holding other
		// element types passes this cast and fails later where elements are read.
		ArrayList<UserNotification> resposne = (ArrayList<UserNotification>) response;
		if (listener != null){
			listener.onResponse((T) resposne);
		}
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> result;
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// A JSON object where an array is expected makes Gson throw, and the catch below
			// reports that as a ParseError.
			result = Response.success(mGson.fromJson(json, type), HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			e.printStackTrace();
			// The listener is skipped; the error listener receives the ParseError.
			result = Response.error(new ParseError(e));
		}
		return result;
	}

}
