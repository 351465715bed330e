/*
 * Sends an unauthenticated GET to a lookup URL chosen by the caller and parses the JSON with Gson
 * into the given Type. It hands the result to the listener as a UserMigrationLookupDetails. The
 * request carries only the analytics headers. Its queue priority is set at construction and can be
 * changed through setPriority. Timeout and retry count come from integer resources, as in the
 * other requests here.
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
import com.galberia.models.UserMigrationLookupDetails;
import com.galberia.utilities.Util;

import java.lang.reflect.Type;
import java.util.Map;

public class UserMigrationLookupRequest<T> extends Request<T> {

	 
	private Listener<T> listener;
	private Type type;
	private final Gson mGson;
	/**
	 * HIGH is only the initial value; the constructor always replaces it with its priority
	 * argument.
	 */
	private Priority priority = Priority.HIGH;
	
	/**
	 * The full URL, including any query string, must already be built into userLookupApi.
	 */
	public UserMigrationLookupRequest(Context context, Type type, Listener<T> listener, ErrorListener errorListener, Priority priority, String userLookupApi) {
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
		// No Authorization header is added, so the lookup endpoint is reached without the user's
		// token.
		Map<String, String> headers = Util.addAnalyticHeader(null);
		return headers;
	}
	
	/**
	 * Volley's queue serves higher priorities first and keeps FIFO order within one priority.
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
		// The Type given to the constructor must yield a UserMigrationLookupDetails; any other
		// parsed object throws ClassCastException here.
		UserMigrationLookupDetails resp = (UserMigrationLookupDetails) response;
		if (listener != null){
			listener.onResponse((T) resp);
		}
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> result;
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// Gson builds the object from the Type, and the cache entry comes from the response's
			// cache headers.
			result = Response.success(mGson.fromJson(json, type), HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			e.printStackTrace();
			// Any parsing failure is turned into a ParseError, so the listener never receives a
			// partial object.
			result = Response.error(new ParseError(e));
		}
		return result;
	}
	
	@Override
	public void deliverError(VolleyError error) {
		// Volley's default behaviour runs, which forwards the error to the ErrorListener from the
		// constructor.
		super.deliverError(error);
	}
}
