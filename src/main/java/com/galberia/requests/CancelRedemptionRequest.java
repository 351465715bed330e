/*
 * Volley string request that cancels a redemption by sending a DELETE to the base API plus the
 * cancel-redemption path and the redemption id, with analytics and auth headers and a normal
 * default priority.
 */
package com.galberia.requests;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.utilities.Util;

import java.util.Map;

public class CancelRedemptionRequest extends StringRequest {

	private final String Param_Authorization = "Authorization";
	private Priority mPriority = Priority.NORMAL;

	public CancelRedemptionRequest(Context context, String redemption_id,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.DELETE, getDetailedUrl(context, redemption_id), listener,
				errorListener);
		// Uses a fixed 3 retries with backoff multiplier 2.0 rather than the configured
		// api_max_retries.
		setRetryPolicy(new DefaultRetryPolicy(context.getResources()
				.getInteger(R.integer.api_timeout), 3, 2.0f));
	}

	/**
	 * The id becomes the last path segment: for id 42 the URL ends with the cancel path, a slash,
	 * then 42.
	 */
	private static String getDetailedUrl(Context context, String redemption_id) {
		String url = AppSpecificConstatnts.getBaseApi()
				+ context.getString(R.string.API_Cancel_Redemption) + "/"
				+ redemption_id;
		return url;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> header = Util.addAnalyticHeader(null);
		header.put(Param_Authorization, GalberiaApplication.getAppliation()
				.getAuthToken());
		return header;
	}

	@Override
	public Priority getPriority() {
		return mPriority;
	}

	public void setPriority(Priority priority) {
		this.mPriority = priority;
	}

}
