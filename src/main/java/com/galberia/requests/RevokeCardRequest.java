/*
 * Revokes sharing of a card with a Volley DELETE. The URL is the revoke path with :uuid replaced,
 * plus client and user_card_id query parameters. getHeaders adds the auth token when it is
 * non-blank, plus an x-pch-digest signature computed over that same URL with an empty body. The
 * response body is handed to the listener as a plain string.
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
import com.android.volley.toolbox.StringRequest;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.services.ApiHandler;
import com.galberia.utilities.Util;

import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RevokeCardRequest extends StringRequest {
	private Response.Listener<String> onSuccess = null;

	private static final String Param_CLIENT_ID = "client";
	private final String Param_Authorization = "Authorization";
	/**
	 * Starts at IMMEDIATE unless setPriority changes it.
	 */
	private Priority mPriority = Priority.IMMEDIATE;

	private String xpchHeader;
	private static final String Param_X_PCH_HEADER = "x-pch-digest";

	private String userCardId;
	/**
	 * Query parameter name, declared static but not final and package-visible.
	 */
	static String Param_USER_CARD_ID = "user_card_id";
	private String uuid;

	public RevokeCardRequest(String uuid, String userCardId,
			Response.Listener<String> onSuccess, Response.ErrorListener errorListener) {

		// The URL is built by the static getDetailedUrl, because instance fields are not yet set
		// before super() runs.
		super(Request.Method.DELETE,
				getDetailedUrl(
						ApiHandler.getInstance().getApiRevokeCard()
								.replace(":uuid", uuid), userCardId),
				onSuccess, errorListener);

		this.uuid = uuid;
		this.userCardId = userCardId;
		this.onSuccess = onSuccess;

		// sets out retry policy.
		setRetryPolicy(new DefaultRetryPolicy(GalberiaApplication.getAppliation()
				.getResources().getInteger(R.integer.api_timeout),
				GalberiaApplication.getAppliation().getResources()
						.getInteger(R.integer.api_max_retries),
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	/**
	 * @param baseApiUrl
	 *            The API url to append the parameters to.
	 * @param userCardId
	 *            The id of the shared user card.
	 * @return returns the url
	 */
	public static String getDetailedUrl(String baseApiUrl,
			String userCardId) {
		// The client id is added first and user_card_id second, so the query order is the same for
		// the request and for its signature.
		List<NameValuePair> listPostParams = new ArrayList<NameValuePair>();
		listPostParams.add(new BasicNameValuePair(Param_CLIENT_ID,
				GalberiaApplication.getAppliation().getString(R.string.client_id)));

		listPostParams.add(new BasicNameValuePair(Param_USER_CARD_ID,
				userCardId));

		return Util.getUrlWithParams(baseApiUrl, listPostParams);
	}

	/**
	 * @see com.android.volley.Request#getHeaders()
	 */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		String authToken = GalberiaApplication.getAppliation().getAuthToken();

		Map<String, String> header = Util.addAnalyticHeader(null);
		if ((authToken != null) && (authToken.trim().length() != 0)) {
			header.put(Param_Authorization, authToken);
		}

		try {

			// The URL is rebuilt from the API_Revoke_Sharing_Of_A_Card string resource with the
			// same uuid and card id. The empty string stands in for the body because a DELETE here
			// sends no form parameters.
			xpchHeader = Util.getXPCHSignature(getDetailedUrl(
					GalberiaApplication.getAppliation()
							.getString(R.string.API_Revoke_Sharing_Of_A_Card)
							.replace(":uuid", uuid), userCardId), "");

		} catch (InvalidKeyException e) {
			// Either catch branch turns a signing failure into an AuthFailureError, so the request
			// never goes out unsigned.
			throw new AuthFailureError("Could not sign request", e);
		} catch (Exception e) {
			throw new AuthFailureError("Could not sign request", e);
		}

		// If signing throws, the request fails with an AuthFailureError and no header is sent.
		header.put(Param_X_PCH_HEADER, xpchHeader);

		return header;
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
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, HttpHeaderParser
					.parseCharset(response.headers));
			// The decoded text is returned unchanged. Only a charset problem leads to a
			// ParseError.
			return Response.success(json,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(String response) {
		// A null response is skipped, but onSuccess is called without a null check.
		if (response != null) {
			onSuccess.onResponse(response);
		}
	}

	@Override
	public void deliverError(VolleyError error) {
		super.deliverError(error);
	}

}
