/*
 * Sends a DELETE to the logout endpoint, authorised by a token the caller passes in rather than
 * the one the application object stores. The response text goes unchanged to the listener given to
 * StringRequest.
 */
package com.galberia.requests;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.galberia.R;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.utilities.Util;

import java.util.Map;

public class LogoutRequest extends StringRequest {
	private final String	Param_Authorization	= "Authorization";
	private String			authToken			= null;
	/**
	 * NORMAL by default, below the HIGH that several other requests here use.
	 */
	private Priority		mPriority			= Priority.NORMAL;

	public LogoutRequest(Context context, String authToken, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Request.Method.DELETE, AppSpecificConstatnts.getBaseApi() + context.getString(R.string.API_User_Logout), listener, errorListener);
		this.authToken = authToken;

		// Retries are fixed at 3 and the backoff multiplier at 2, so each retry adds twice the
		// current timeout. For a 5000 ms timeout, the four attempts get 5000, 15000, 45000 and
		// 135000 ms.
		setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout), 3, 2));
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = Util.addAnalyticHeader(null);
		// The token given to the constructor is used as it is.
		headers.put(Param_Authorization, authToken);
		return headers;
	}

	@Override
	public Priority getPriority() {
		return mPriority;
	}

	public void setPriority(Priority priority) {
		this.mPriority = priority;
	}
}
