/*
 * Fetches one check-in transaction by id with a GET and parses its JSON into a TransactionDetail
 * that is delivered as T. The URL is the base API plus the formatted transaction string resource.
 * The Authorization header is added only when the application holds a non-blank token. Parse
 * errors go to the error listener as ParseError.
 */
package com.galberia.requests;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.models.TransactionDetail;
import com.galberia.utilities.Util;

import java.util.Map;

public class CheckinTransactionRequest<T> extends Request<T>
{

	private final String Param_Authorization = "Authorization";

	private Response.Listener<T> successListener;


	public CheckinTransactionRequest(Context context,String transactionId ,Response.Listener<T> successListener, Response.ErrorListener errorListener)
	{
		// getString formats the resource with transactionId, so the id fills the resource's format
		// placeholder before the base API is prefixed.
		super(Request.Method.GET,AppSpecificConstatnts.getBaseApi() + context.getString(R.string.API_User_Checkins_Transaction, transactionId), errorListener);
		this.successListener = successListener;
		
		setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout), 
				context.getResources().getInteger(R.integer.api_max_retries), DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));		
	}

	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		
		Map<String, String> header = Util.addAnalyticHeader(null);
		
		GalberiaApplication myApplication = GalberiaApplication.getAppliation();

		// A null or whitespace-only token means no Authorization header at all.
		if(myApplication.getAuthToken() != null && myApplication.getAuthToken().trim().length() != 0)
			header.put(Param_Authorization, myApplication.getAuthToken());
		
		return header;
	}	

	@Override
	protected Response<T> parseNetworkResponse(final NetworkResponse response)
	{		
		Response<T> parsedResponse = null;

		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));


			// Unchecked cast: a listener whose T is not TransactionDetail or a supertype will hit
			// a ClassCastException when it uses the value.
			parsedResponse = Response.success((T)new Gson().fromJson(json, TransactionDetail.class)
					, HttpHeaderParser.parseCacheHeaders(response));

		} catch (Exception e) {
			e.printStackTrace();
			// Failures while decoding or parsing go to the error listener rather than the success
			// listener.
			parsedResponse = Response.error(new ParseError(e));
		}
		return parsedResponse;
	}

	@Override
	protected void deliverResponse(T response) 
	{
		if (successListener != null) 
			successListener.onResponse(response);

	}

	
}
