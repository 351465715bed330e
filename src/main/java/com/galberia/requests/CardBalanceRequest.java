/*
 * Fetches a gift card balance for one card uuid with a GET and turns the JSON body into the
 * caller's Type through Gson. The URL is the ApiHandler balance endpoint with ":uuid" replaced and
 * the client id appended as a query parameter by getDetailedUrl. On each send, getHeaders adds
 * analytics headers, the auth token and an x-pch-digest signature. Parsed results go to the
 * listener, and failures from parsing or signing go to the error listener.
 */
package com.galberia.requests;

import android.content.Context;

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

public class CardBalanceRequest<T> extends Request<T>
{
	private final static String Param_CLIENT_ID = "client";

	private final static String Param_Authorization = "Authorization";

	private final static String Param_X_PCH_HEADER = "x-pch-digest";

	/**
	 * Kept so getHeaders can rebuild the signed URL for the same card on every send.
	 */
	private String uuid;

	/** Thread safe Gson object */
	private final Gson mGson;
	/**
	 * Gson target type; for a generic T the caller passes a reflected Type so that fromJson
	 * returns the right class.
	 */
	private Type type;
	private Response.Listener<T> listener;

	/**
	 * Rewritten on each getHeaders call, so a retry signs afresh.
	 */
	private  String xpchHeader;

	/**
	 * The HIGH default is replaced by the constructor's priority argument.
	 */
	private Priority priority = Priority.HIGH;


	public CardBalanceRequest(Context context
			, String uuid
			, Type type
			, Response.Listener<T> listener
			, Response.ErrorListener errorListener, Priority priority)
	{
		// The URL has to exist before super() returns, which is why getDetailedUrl is static; for
		// example, uuid "abc" turns a path containing ":uuid" into one with "abc", and then
		// "client" is added.
		super(Method.GET, getDetailedUrl(ApiHandler.getInstance().getApiBalanceGiftCard().replace(":uuid", uuid)), errorListener);

		this.uuid = uuid;
		this.priority=priority;
		this.type = type;
		this.listener = listener;
		this.mGson = new Gson();
		this.priority=priority;

		setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout), 
				context.getResources().getInteger(R.integer.api_max_retries), DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));		

	}

	/**
	 * Adds exactly one query parameter, "client", whose value is the client_id string resource,
	 * and lets Util join it onto the base URL.
	 */
	public static String getDetailedUrl(String baseApiUrl) {
		String url = "";
		List<NameValuePair> listPostParams = new ArrayList<NameValuePair>();

		listPostParams.add(new BasicNameValuePair(Param_CLIENT_ID, GalberiaApplication.getAppliation().getString(R.string.client_id)));

		url = Util.getUrlWithParams(baseApiUrl, listPostParams);
		return url;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Starts from the shared analytics header map, passing null so that no existing headers
		// are merged.
		Map<String, String> header = Util.addAnalyticHeader(null);

		String authToken = GalberiaApplication.getAppliation().getAuthToken();

		// The token is put even when it is null or blank, unlike the check-in and coupon requests,
		// which skip it.
		header.put(Param_Authorization, authToken);

		//For Signature

		try {
			// Signs the URL built from the string resource path, with an empty body. If signing
			// throws, the request fails with an AuthFailureError and no header is sent.
			xpchHeader = Util.getXPCHSignature(getDetailedUrl(GalberiaApplication.getAppliation().getString(R.string.API_Balance_Gift_Card).replace(":uuid", uuid)), "");
		} catch (InvalidKeyException e) {
			throw new AuthFailureError("Could not sign request", e);
		} catch (Exception e) {
			throw new AuthFailureError("Could not sign request", e);
		}

		header.put(Param_X_PCH_HEADER, xpchHeader);

		return header;
	}

	/**
	 * Volley orders queued requests by this value, so HIGH requests are dispatched ahead of NORMAL
	 * ones.
	 */
	@Override
	public Priority getPriority(){
		return priority;
	}


	public void setPriority(Priority priority) {
		this.priority = priority;
	}

	@Override
	protected void deliverResponse(T arg0)
	{
		// With no listener, a successful result is discarded silently.
		if (listener != null) 
			listener.onResponse(arg0);

	}


	@Override
	protected Response<T> parseNetworkResponse(final NetworkResponse response)
	{		

		Response<T> parsedResponse = null;

		try {
			// The charset comes from the Content-Type header of the response.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

			// Gson returns null for an empty body, so the listener can receive null here.
			parsedResponse = Response.success(mGson.fromJson(json, type), HttpHeaderParser.parseCacheHeaders(response));

		} catch (Exception e) {
			e.printStackTrace();
			// Malformed JSON and any other exception are wrapped as ParseError and sent to the
			// error listener.
			parsedResponse = Response.error(new ParseError(e));
		}
		return parsedResponse;
	}


	@Override
	public void deliverError(VolleyError error) 
	{
		super.deliverError(error);
	}



}
