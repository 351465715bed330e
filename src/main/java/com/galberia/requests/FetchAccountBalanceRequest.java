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

/**
 * 
 * A request for fetching the account balance
 */
public class FetchAccountBalanceRequest<T> extends Request<T> {

	/**
	 * Parameter names for fetch account balance
	 */
	private static final String Param_CLIENT_ID = "client";

	private static final String Param_Authorization = "Authorization";

	private static final String Param_X_PCH_HEADER = "x-pch-digest";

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
	private Priority priority = Priority.HIGH;

	/**
	 * Special header for x-pch param
	 */
	private String xpchHeader;

	/** Constructor to initialized parameters */
	public FetchAccountBalanceRequest(Type type, Response.Listener<T> listener,
			Response.ErrorListener errorListener, Priority priority) {
		// GET to the account-balance endpoint with the client id appended as a query parameter.
		super(Method.GET, getDetailedUrl(ApiHandler.getInstance()
				.getApiFetchAccountBalance()), errorListener);
		this.priority = priority;
		this.type = type;
		this.listener = listener;
		mGson = new Gson();
		this.priority = priority;
		setRetryPolicy(new DefaultRetryPolicy(GalberiaApplication.getAppliation()
				.getResources().getInteger(R.integer.api_timeout),
				GalberiaApplication.getAppliation().getResources()
						.getInteger(R.integer.api_max_retries),
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	/**
	 * 
	 * Method to append the client id parameter to the url
	 * 
	 * @param orignalUrl
	 * @return
	 */
	public static String getDetailedUrl(String orignalUrl) {
		// Public so getHeaders can rebuild the same client query when computing the signature.
		List<NameValuePair> listPostParams = new ArrayList<NameValuePair>();
		listPostParams.add(new BasicNameValuePair(Param_CLIENT_ID,
				GalberiaApplication.getAppliation()
						.getString(R.string.client_id)));

		String url = Util.getUrlWithParams(orignalUrl, listPostParams);
		return url;
	}

	/**
	 * Overriding method to add signature
	 */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> header = Util.addAnalyticHeader(null);
		String authToken = GalberiaApplication.getAppliation().getAuthToken();
		// Put unconditionally, so a null token gives a null header value.
		header.put(Param_Authorization, authToken);
		try {
			// The digest covers the account-balance path from resources plus the client parameter.
			// The body argument is empty because a GET sends none.
			xpchHeader = Util.getXPCHSignature(getDetailedUrl(GalberiaApplication
					.getAppliation()
					.getString(R.string.API_Fetch_Account_Balance)), "");

		} catch (InvalidKeyException e) {
			throw new AuthFailureError("Could not sign request", e);
		} catch (Exception e) {
			throw new AuthFailureError("Could not sign request", e);
		}
		// If signing throws, the request fails with an AuthFailureError and no header is sent.
		header.put(Param_X_PCH_HEADER, xpchHeader);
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
		if (listener != null)
			listener.onResponse(response);
	}

	/**
	 * Overriding method to handle response and convert json string to object
	 * 
	 */
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));

			// Gson builds the object for the constructor's type. Any decoding or JSON failure goes
			// to the error listener as a ParseError.
			return Response.success(
					(T) mGson.fromJson(json, type),
					HttpHeaderParser.parseCacheHeaders(response));

		} catch (Exception e) {
			e.printStackTrace();
			return Response.error(new ParseError(e));
		}
	}

	@Override
	public void deliverError(VolleyError error) {
		// Delegates unchanged, so the error listener given to the constructor receives the error.
		super.deliverError(error);
	}
}
