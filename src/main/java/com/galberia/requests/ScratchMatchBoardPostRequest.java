/*
 * Posts to the scratch-match-board endpoint with a Volley POST. The URL is the base API joined to
 * a string-resource path, and the body holds an optional "code" field. Headers are the analytics
 * set plus the application's current auth token. The raw response body is delivered as a string.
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
import com.android.volley.toolbox.StringRequest;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.utilities.Util;

import java.util.HashMap;
import java.util.Map;

public class ScratchMatchBoardPostRequest extends StringRequest {

	private static final String Param_Authorization = "Authorization";
	private static final String Param_code = "code";
	private String code = null;

	private Priority mPriority = Priority.HIGH;

	private Response.Listener<String> listener;

	/**
	 * @param context
	 * @param code
	 *            the code to post, omitted when null.
	 * @param listener
	 * @param errorListener
	 */
	public ScratchMatchBoardPostRequest(Context context, String code,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {

		// The retry policy uses api_timeout, 3 retries and a backoff of 2.0. Each retry adds twice
		// the current timeout, so a 10000 ms timeout gives attempts of 10000, 30000, 90000 and
		// 270000 ms.
		super(Request.Method.POST, AppSpecificConstatnts.getBaseApi() + context.getString(R.string.API_Scratch_Match_Board),
				listener, errorListener);

		this.code = code;

		this.listener = listener;

		// sets out retry policy.
		setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout),
				3, 2.0f));

	}

	/**
	 * @see com.android.volley.Request#getHeaders()
	 */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> header = Util.addAnalyticHeader(null);
		// The token is read when headers are built, not at construction, and is put with no blank
		// check.
		header.put(Param_Authorization, GalberiaApplication.getAppliation()
				.getAuthToken());
		return header;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		Map<String, String> params = new HashMap<String, String>();

		// A null code leaves the form empty, so the POST carries no fields.
		if (code != null) {
			params.put(Param_code, code);
		}

		return params;
	}

	/**
	 * @see com.android.volley.Request#getPriority()
	 */
	@Override
	public Priority getPriority() {
		return mPriority;
	}

	public void setPriority(Priority priority) {
		mPriority = priority;
	}

	@Override
	protected void deliverResponse(String response) {
		// With a null listener, the response is silently dropped.
		if (listener != null) {
			listener.onResponse(response);
		}
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the response headers. A decoding failure is returned as a
			// ParseError.
			String json = new String(response.data, HttpHeaderParser
					.parseCharset(response.headers));
			return Response.success(json,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}
}
