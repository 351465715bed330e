/*
 * Fetches the signed-in user's gift cards with a GET and uses Gson to turn the JSON reply into an
 * object of the Type the caller gives. Each getHeaders call builds the analytics headers and adds
 * the auth token. It also computes a signature header over the client-tagged list URL and an empty
 * body, since a GET carries none. T must match the given Type, because the Gson result is returned
 * as T without a check.
 */
package com.galberia.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.services.ApiHandler;
import com.galberia.utilities.Util;

import java.lang.reflect.Type;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ListGiftCardsRequest<T> extends Request<T>{
	/**
	 * Reflective target type for Gson, such as a TypeToken's getType() result; it decides what T
	 * actually holds at runtime.
	 */
	private Type type;
	private final Gson mGson;
	/**
	 * Replaced by the constructor argument; Volley's queue uses it to order waiting requests.
	 */
	private Priority priority = Priority.HIGH;
	private Response.Listener<T> listener;
	private static final String Param_CLIENT_ID = "client";

	private final static String Param_Authorization = "Authorization";
	private static final String Param_X_PCH_HEADER = "x-pch-digest";
	private String xpchHeader;

	public ListGiftCardsRequest(Type type, Response.Listener<T> listener,
			Response.ErrorListener errorListener, Priority priority) {
		// getDetailedUrl is static because it runs inside the super call, before any field is set.
		super(Request.Method.GET, getDetailedUrl(ApiHandler.getInstance().getApiListGiftCards()),
				errorListener);
		this.priority = priority;
		this.type = type;
		this.listener = listener;
		mGson = new Gson();
		this.priority = priority;
		// Timeout and retry count are read from resources through the application object, so no
		// Context parameter is needed.
		setRetryPolicy(new DefaultRetryPolicy(
				((int) GalberiaApplication.getAppliation().getResources().getInteger(R.integer.api_timeout)),
				((int) GalberiaApplication.getAppliation().getResources().getInteger(R.integer.api_max_retries)),
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	/**
	 * Adds the client id as the "client" query parameter; getHeaders reuses it so the signed URL
	 * carries the same parameter.
	 */
	public static String getDetailedUrl(String baseApiUrl) {
		// Adding get params to get method url
		List<NameValuePair> listPostParams = new ArrayList<NameValuePair>();
		listPostParams.add(new BasicNameValuePair(Param_CLIENT_ID, GalberiaApplication.getAppliation().getString(R.string.client_id)));
		String urlFinal = Util.getUrlWithParams(baseApiUrl, listPostParams);
		return urlFinal;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = Util.addAnalyticHeader(null);
		String authToken = GalberiaApplication.getAppliation().getAuthToken();
		headers.put(Param_Authorization, authToken);

		try {
			// The empty string is the signed body because a GET sends none; the URL is built from
			// the string resource, not taken from getUrl().
			xpchHeader = Util.getXPCHSignature(getDetailedUrl(GalberiaApplication.getAppliation().getString(R.string.API_List_Gift_Cards_Of_User)), "");
		} catch (InvalidKeyException e) {
			throw new AuthFailureError("Could not sign request", e);
		} catch (Exception e) {
			throw new AuthFailureError("Could not sign request", e);
		}
		// If signing throws, the request fails with an AuthFailureError and no header is sent.
		headers.put(Param_X_PCH_HEADER, xpchHeader);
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
	protected void deliverResponse(T arg0) {
		// Skipped when no listener was given.
		if (listener != null) {
			listener.onResponse(arg0);
		}
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> rr = null;
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// Gson maps the text onto type, and malformed JSON or a mismatched shape throws and
			// becomes a ParseError. An empty body makes fromJson return null, which
			// deliverResponse still passes on.
			rr = Response.success(mGson.fromJson(json, type), HttpHeaderParser.parseCacheHeaders(response));

		} catch (Exception e) {
			e.printStackTrace();
			rr = Response.error(new ParseError(e));
		}
		return rr;
	}

	@Override
	public void deliverError(VolleyError error) {
		// Only delegates to the ErrorListener.
		super.deliverError(error);

	}

}
