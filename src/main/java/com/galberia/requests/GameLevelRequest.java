package com.galberia.requests;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.utilities.Util;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * A request for fetching game level information
 */
public class GameLevelRequest<T> extends Request<T> {

	/**
	 * Header name for the access token
	 */
	private static final String Param_Authorization = "Authorization";

	/**
	 * Declaration of Gson for converting response to model
	 */
	private final Gson mGson;

	/**
	 * Type of class in which json need to be parsed
	 */
	private Type type;

	/**
	 * Listener to handle response
	 */
	private Response.Listener<T> listener;

	/**
	 * Request priority
	 */
	private Priority priority = Priority.NORMAL;

	/**
	 * Constructor to initialized parameters
	 * 
	 */
	public GameLevelRequest(Context context, boolean refresh, Type type,
			Response.Listener<T> listener, Response.ErrorListener errorListener,
			Priority priority) {

		// The URL is the base API plus the level path from resources, with no query parameters.
		super(Method.GET, getGameLevelInfo(context), errorListener);
		// Replaces the NORMAL default with the caller's priority.
		this.priority = priority;
		this.listener = listener;
		mGson = new Gson();
		this.priority = priority;
		this.type = type;
		setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(
				R.integer.api_timeout), context.getResources().getInteger(
				R.integer.api_max_retries),
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

	}

	private static String getGameLevelInfo(Context context) {
		String gameApi = AppSpecificConstatnts.getBaseApi()
				+ context.getString(R.string.API_Gaming_Level);
		return gameApi;
	}

	/**
	 * Overriding method to add access token
	 */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {

		Map<String, String> header = Util.addAnalyticHeader(null);
		String authToken = GalberiaApplication.getAppliation().getAuthToken();
		// Put unconditionally, so a null token gives a null header value.
		header.put(Param_Authorization, authToken);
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
	protected void deliverResponse(T response) {
		// A null listener drops the response.
		if (listener != null)
			listener.onResponse(response);
	}

	/**
	 * Overriding method to handle response and convert json string to object
	 */
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {

		try {
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));

			// Gson returns null for an empty body, which is then delivered as a success with a
			// null result.
			return Response.success(
					(T) mGson.fromJson(json, type),
					HttpHeaderParser.parseCacheHeaders(response));

		} catch (Exception e) {
			e.printStackTrace();
			// Any decoding or JSON failure goes to the error listener as a ParseError.
			return Response.error(new ParseError(e));
		}
	}

}
