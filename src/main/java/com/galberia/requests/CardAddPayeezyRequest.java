/*
 * Sends a GET to the given URL and passes the raw response body, decoded as a string, to the
 * listener supplied at construction. Timeout and retry count come from the app's integer
 * resources. Any exception while decoding becomes a ParseError, which Volley routes to the error
 * listener instead of onSuccess.
 */
package com.galberia.requests;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;

public class CardAddPayeezyRequest extends StringRequest {

	private final String Param_Authorization = "Authorization";

	/**
	 * Kept here because deliverResponse is overridden and calls this listener directly rather than
	 * relying on the superclass's copy.
	 */
	private  Response.Listener<String>  onSuccess = null;

	public CardAddPayeezyRequest(String Url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.GET, Url, listener, errorListener);
		this.onSuccess = listener;

		setRetryPolicy(new DefaultRetryPolicy(GalberiaApplication.getAppliation().getResources().getInteger(R.integer.api_timeout), 
				GalberiaApplication.getAppliation().getResources().getInteger(R.integer.api_max_retries), DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		
	}

	@Override
	protected Response<String> parseNetworkResponse(final NetworkResponse response)
	{
		Response<String> parsedResponse = null;

		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			System.out.println("json Data===> length "+json.length());
			// The cache entry comes from the response headers, so Volley's cache honours whatever
			// the server sent.
			parsedResponse = Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			//Attach Error-Response with Request-Object
			parsedResponse = Response.error(new ParseError(e));
		}
		return parsedResponse;
	}

	@Override
	protected void deliverResponse(String response)
	{
		// A null body is dropped, so in that case neither listener hears about the response.
		if (response != null) 
			onSuccess.onResponse(response);
	}

	@Override
	public void deliverError(VolleyError error)
	{
		super.deliverError(error);
	}



}
