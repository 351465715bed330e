/*
 * Submits a coupon code with a POST, sending it as the form parameter "code" and adding the auth
 * token when one is set. The raw response body is decoded as a string and delivered unchanged, so
 * T has to be String for the unchecked cast to hold. Timeout and retries come from integer
 * resources, and decoding failures are turned into ParseError.
 */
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

public class CouponCodeRequest<T> extends Request<T> {

	private  Response.Listener<T>  onSuccess = null;

	private final String Param_Coupon_Code = "code";
	private final String Param_Authorization = "Authorization";

	private String code;


	public CouponCodeRequest(String code, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(Request.Method.POST, ApiHandler.getInstance().getApiCouponCode(), errorListener);
		// Held until Volley asks for the body through getParams.
		this.code = code;
		this.onSuccess = listener;

		setRetryPolicy(new DefaultRetryPolicy(GalberiaApplication.getAppliation().getResources().getInteger(R.integer.api_timeout), 
				GalberiaApplication.getAppliation().getResources().getInteger(R.integer.api_max_retries), DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		String authToken = GalberiaApplication.getAppliation().getAuthToken();
		Map<String, String> header = Util.addAnalyticHeader(null);

		// Blank or missing tokens send the request without Authorization.
		if(authToken != null && authToken.trim().length() != 0) {
			header.put(Param_Authorization, authToken);
		}
		return header;
	}


	/**
	 * Volley form-encodes this map as the POST body, giving a body of the form code=<value>.
	 */
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {

		Map<String, String> params = new HashMap<String, String>();
		params.put(Param_Coupon_Code, code);

		return params;
	}

	@Override
	protected Response<T> parseNetworkResponse(final NetworkResponse response)
	{
		Response<T> parsedResponse = null;

		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// The string is cast to T; a listener typed for anything other than String fails when
			// it reads the value.
			parsedResponse = (Response<T>) Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			//Attach Error-Response with Request-Object
			parsedResponse = Response.error(new ParseError(e));
		}
		return parsedResponse;
	}

	@Override
	protected void deliverResponse(T response)
	{
		// A null body is skipped, so neither listener is notified in that case.
		if (response != null) 
			onSuccess.onResponse(response);
	}


}
