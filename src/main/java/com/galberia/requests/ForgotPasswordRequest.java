package com.galberia.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.services.ApiHandler;
import com.galberia.utilities.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * A request for forgot password
 */
public class ForgotPasswordRequest<T> extends Request<T> {

	/**
	 * Listener to handle response
	 */
	private Response.Listener<T> onSuccess = null;

	/**
	 * email id of the user
	 */
	private String email;

	/**
	 * Parameter names for forgot password api
	 */
	private final String Param_EMAIL_ID = "email",
			Param_Authorization = "Authorization";

	/**
	 * Posts the email as a form body. No token is required, but one is attached when the user is
	 * signed in.
	 */
	public ForgotPasswordRequest(String email, Response.Listener<T> onSuccess,
			Response.ErrorListener errorListener) {
		super(Method.POST, ApiHandler.getInstance().getApiUserForgotPassword(),
				errorListener);
		this.email = email;
		this.onSuccess = onSuccess;

		setRetryPolicy(new DefaultRetryPolicy(GalberiaApplication.getAppliation()
				.getResources().getInteger(R.integer.api_timeout),
				GalberiaApplication.getAppliation().getResources()
						.getInteger(R.integer.api_max_retries),
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	/**
	 * Overriding method to access token
	 */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		String authToken = GalberiaApplication.getAppliation().getAuthToken();
		Map<String, String> header = Util.addAnalyticHeader(null);
		// A blank or missing token omits the header instead of sending an empty value.
		if (authToken != null && authToken.trim().length() != 0) {
			header.put(Param_Authorization, authToken);
		}
		return header;
	}

	/**
	 * Overriding method to add the email of the user
	 */
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Volley form-encodes this map into the POST body.
		Map<String, String> params = new HashMap<String, String>();
		params.put(Param_EMAIL_ID, email);
		return params;
	}

	/**
	 * Overriding method to return the response body as a string
	 */
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// The raw body is cast to T without parsing, so listeners must treat T as String or
			// hit a ClassCastException.
			return Response.success(
					(T) json,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}

	}

	/**
	 * Overriding method to get successful response
	 */
	@Override
	protected void deliverResponse(T response) {
		// A null body is dropped. onSuccess is not null-checked, so it must be supplied.
		if (response != null)
			onSuccess.onResponse(response);
	}

}
