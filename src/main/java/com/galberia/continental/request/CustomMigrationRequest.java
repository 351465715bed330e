/*
 * Volley GET request that looks up migration details by email and turns the JSON reply into an
 * object of a caller-supplied type with Gson. The constructor builds the URL from the migration
 * lookup endpoint held by ApiHandler, stores the priority, listener and target type, and sets a
 * retry policy. Volley then calls getHeaders and getPriority while dispatching,
 * parseNetworkResponse on a worker thread, and deliverResponse with the parsed result.
 */
package com.galberia.continental.request;

import android.content.Context;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.galberia.continental.R;
import com.galberia.services.ApiHandler;
import com.galberia.utilities.Util;

import java.lang.reflect.Type;
import java.util.Map;

public class CustomMigrationRequest<T> extends Request<T> {
	/**
	 * Defaults to HIGH, but the constructor always overwrites it with the priority passed in.
	 */
	private Priority priority = Priority.HIGH;
	private static final String Param_Authorization = "Authorization";
	private final Gson mGson;
	private Response.Listener<T> listener;
	private Type type;
	public static final String Param_email = "email";

	public CustomMigrationRequest(Context context, Type aType, String email, Response.Listener<T> aListener, Response.ErrorListener anErrorListener, Priority aPriority) {
		super(Method.GET, getDetailedUrl(email), anErrorListener);
		priority = aPriority;
		listener = aListener;
		type = aType;
		mGson = new Gson();
		// Timeout in milliseconds comes from the api_timeout resource, with up to 2 retries and a
		// backoff multiplier of 1.
		setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout), 2, 1));
	}

	private static String getDetailedUrl(String email) {

		String apiMigrationUrl = ApiHandler.getInstance().getApiMigrationLookup();
		// Uri.encode keeps special characters from breaking the query string, e.g. a+b is sent as
		// a%2Bb.
		String url = apiMigrationUrl +"?"+ Param_email + "=" + Uri.encode(email) + "";
		return url;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = Util.addAnalyticHeader(null);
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
	protected Response<T> parseNetworkResponse(NetworkResponse response) {

		// Any failure, from an unknown charset to malformed JSON, goes to the error listener as a
		// ParseError instead of being thrown.
		try {
			// Uses the charset named in the Content-Type header, or Volley's default when none is
			// given.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// The cast to T is unchecked, so the Type given to the constructor must match T; cache
			// headers are kept for Volley's cache.
			return Response.success((T)mGson.fromJson(json, type), HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			e.printStackTrace();
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		// Delivery is skipped when no listener was given.
		if (listener != null)
			listener.onResponse(response);
	}
}
