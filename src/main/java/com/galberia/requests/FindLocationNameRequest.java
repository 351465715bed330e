package com.galberia.requests;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.galberia.R;

import java.lang.reflect.Type;

/**
 * A request for fetching a location name from the given url
 * 
 */
public class FindLocationNameRequest extends StringRequest {

	/**
	 * Listener to handle response
	 */
	private Response.Listener<String> listener;

	/**
	 * Request priority
	 */
	private Priority priority = Priority.HIGH;

	/**
	 * The caller supplies the full URL. Context is used only for the retry settings, and the raw
	 * body is handed to the listener without parsing.
	 */
	public FindLocationNameRequest(Context context, String url, Type type,
			Response.Listener<String> listener, Response.ErrorListener errorListener,
			Priority priority) {

		// The listener goes to the parent and is also kept here, because deliverResponse is
		// overridden to call this copy.
		super(Method.GET, url, listener, errorListener);
		this.priority = priority;
		this.listener = listener;

		setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(
				R.integer.api_timeout), context.getResources().getInteger(
				R.integer.api_max_retries),
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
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
		// A null listener drops the response without error.
		if (listener != null)
			listener.onResponse(response);
	}

	/**
	 * Overriding method to read the response body as a string
	 * 
	 */
	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			// Decoded with the charset from Content-Type, or Volley's default when the header
			// names none. A decoding failure becomes a ParseError.
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			return Response.success(json,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}

	}

}
