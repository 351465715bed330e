/*
 * Looks up a record at the migration lookup endpoint by last name and card number with a GET that
 * sends no Authorization header. Gson turns the JSON reply into an object of the Type the caller
 * gives. Both search values travel as query parameters built once in the constructor, and the
 * headers carry only the analytics set. The listener receives whatever Gson produced, typed as T.
 */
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
import com.galberia.services.ApiHandler;
import com.galberia.utilities.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MigrationLookupRequest<T> extends Request<T> {

	/**
	 * Query parameter names for the two search values.
	 */
	public static final String	Param_last_name		= "last_name";
	public static final String	Param_card_number	= "card_number";
	private Priority			priority			= Priority.HIGH;
	private Type				type;
	private Response.Listener<T>			listener;
	private final Gson			mGson;

	public MigrationLookupRequest(Context context, Type type, String lastName, String cardNUmber, Response.Listener<T> listener, Response.ErrorListener errorListener, Priority priority) {
		super(Request.Method.GET, getDetailedUrl(context, lastName, cardNUmber), errorListener);
		this.priority = priority;
		this.listener = listener;
		this.type = type;
		mGson = new Gson();
		// Timeout and retry count come from resources, with Volley's default backoff.
		setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout), context.getResources().getInteger(R.integer.api_max_retries),
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

	}

	/**
	 * Each value is added only when non-null. A null last name gives a URL with just card_number,
	 * and two nulls give the bare endpoint; empty strings are still added.
	 */
	private static String getDetailedUrl(Context context, String lastName, String cardNUmber) {
		// Adding get params to get method url
		List<NameValuePair> listGetParams = new ArrayList<NameValuePair>();
		if (lastName != null)
			listGetParams.add(new BasicNameValuePair(Param_last_name, lastName));

		if (cardNUmber != null)
			listGetParams.add(new BasicNameValuePair(Param_card_number, cardNUmber));

		String urlFinal = Util.getUrlWithParams(ApiHandler.getInstance().getApiMigrationLookup(), listGetParams);
		return urlFinal;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {

		// Passing some request HEADERS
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

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> rr = null;
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// A reply whose shape does not fit type throws inside Gson and becomes a ParseError.
			rr = Response.success(mGson.fromJson(json, type), HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			e.printStackTrace();
			rr = Response.error(new ParseError(e));
		}
		return rr;
	}

	@Override
	protected void deliverResponse(T arg0) {
		// With a null listener the result is dropped.
		if (listener != null) {
			listener.onResponse(arg0);
		}
	}
}
