/*
 * Posts a JSON object to the token endpoint from ApiHandler and returns the reply parsed as a
 * JSONObject. Authorization is HTTP Basic, built from the current card's payment-credential API
 * key each time Volley asks for headers. The parsed reply goes to the success listener unless it
 * is null.
 */
package com.galberia.requests;

import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.services.ApiHandler;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HeartlandTokenRequest extends JsonObjectRequest {

	private final String Param_Authorization = "Authorization";

	private Type type;
	private final Gson mGson;
	private Response.Listener<JSONObject> onSuccess = null;

	public HeartlandTokenRequest(JSONObject jsonObject, Type type, Response.Listener<JSONObject> listener, Response.ErrorListener arg2) {
		super(Method.POST, ApiHandler.getInstance().getApiHeartlandToken(), jsonObject, listener, arg2);
		this.onSuccess = listener;
		mGson = new Gson();
		this.type = type;
		setRetryPolicy(new DefaultRetryPolicy(
				((int) GalberiaApplication.getAppliation().getResources().getInteger(R.integer.api_timeout)),
				((int) GalberiaApplication.getAppliation().getResources().getInteger(R.integer.api_max_retries)),
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// The key is read from whichever card the application holds as current when Volley builds
		// headers; a blank result leaves the header out.
		String authToken = getAuthToken(GalberiaApplication.getAppliation().getCurrentCard().getPaymentCredential().getApiKey());
		Map<String, String> headers = new HashMap<String, String>();
		if (!(authToken == null || authToken.trim().length() == 0)) {
			headers.put(Param_Authorization, authToken);
		}
		return headers;
	}

	/**
	 * Builds a Basic authorization value from the given credentials.
	 */
	public String getAuthToken(String credentials) {
		// URL_SAFE swaps '+' and '/' for '-' and '_', and NO_WRAP drops line breaks. For example,
		// the bytes of "ab:" encode to "YWI6", giving "Basic YWI6". getBytes uses the platform
		// default charset.
		String str = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
		return str;

	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		Response<JSONObject> rr;
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// The body must be a JSON object; an array or invalid text throws here and becomes a
			// ParseError.
			rr = Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			e.printStackTrace();
			rr = Response.error(new ParseError(e));
		}
		return rr;
	}

	@Override
	public void deliverError(VolleyError error) {

		super.deliverError(error);
	}

	/**
	 * delivery call to view with data *
	 */
	@Override
	protected void deliverResponse(JSONObject arg0) {
		// A null reply is dropped, so onSuccess only runs with a parsed object.
		if (arg0 != null) {
			onSuccess.onResponse(arg0);
		}

	}

}
