/*
 * Re-fetches the signed-in user's record with a GET authorised by the stored token. The record is
 * saved through saveUser with the login type the caller gives, and the saved User is returned as
 * T. No body or parameters are sent, only the analytics and Authorization headers.
 */
package com.galberia.requests;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.User;
import com.galberia.services.ApiHandler;
import com.galberia.utilities.Util;

import java.util.Map;

public class LoginGalberiaRequestRefersh<T> extends BaseLoginSignupRequest<T> {
	private static final String	Param_Authorization	= "Authorization";
	/**
	 * Passed to saveUser so the refreshed record is stored under the caller's login type.
	 */
	User.LoginType			type;

	public LoginGalberiaRequestRefersh(Context context, Response.Listener<T> listener, Response.ErrorListener errorListener, User.LoginType type) {

		super(Method.GET, ApiHandler.getInstance().getApiUserUpdate(), errorListener);
		this.type = type;
		this.context = context;
		this.onSuccess = listener;
		setRetryPolicy(new DefaultRetryPolicy(
				context.getResources().getInteger(R.integer.api_timeout),
				context.getResources().getInteger(R.integer.api_max_retries),
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = Util.addAnalyticHeader(null);
		String aut = GalberiaApplication.getAppliation().getAuthToken();
		headers.put(Param_Authorization, aut);
		return headers;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> rr;

		try {
			String json;
			json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// Decoding and saving both run on the response path, so a failure in either gives a
			// ParseError, which goes to the error listener.
			User user = saveUser(json, type);
			// Unchecked cast; T has to accept a User.
			rr = Response.success((T) user, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			rr = Response.error(new ParseError(e));
		}
		return rr;
	}

}
