/*
 * Sends an authenticated GET to the user-account endpoint through Volley, parses the JSON reply
 * with Gson into the caller-supplied Type and passes the result to the listener. The URL is the
 * base API plus a string resource. Timeout and retry count come from integer resources. Volley
 * reads getHeaders before sending, runs parseNetworkResponse on the bytes it receives, then hands
 * a successful result to deliverResponse.
 */
package com.galberia.requests;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.utilities.Util;

import java.lang.reflect.Type;
import java.util.Map;

public class UserAccountRequest<T> extends Request<T> {
						
	private Listener<T> listener;
	private Type type;
	private final Gson mGson;
	private final String Param_Authorization = "Authorization";

	
	public UserAccountRequest(Context context, Type type, Listener<T> listener, ErrorListener errorListener) {
		super(Method.GET, AppSpecificConstatnts.getBaseApi() + context.getString(R.string.API_User_Account), errorListener);
		this.type = type;
		this.listener = listener;
		mGson = new Gson();
		// DefaultRetryPolicy takes the initial timeout in milliseconds, the number of retries and
		// Volley's standard backoff multiplier.
		setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout), context.getResources().getInteger(R.integer.api_max_retries), DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));	
	}
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// The analytics helper builds the base map, and the Authorization entry is added to it, so
		// the returned map must accept put.
		Map<String, String> headers = Util.addAnalyticHeader(null);

		// If the token lookup or the put throws, the error is only printed and the headers go out
		// without Authorization.
		try {
			headers.put(Param_Authorization,GalberiaApplication.getAppliation().getAuthToken());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return headers;
	}

	@Override
	protected void deliverResponse(T response) {
		// With no listener, a parsed result is dropped silently.
		if (listener != null){
			listener.onResponse((T) response);
		}
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> result;
		try {
			// The charset comes from the Content-Type header, with Volley's default when none is
			// named.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			result = Response.success(mGson.fromJson(json, type), HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			e.printStackTrace();
			result = Response.error(new ParseError(e));
		}
		return result;
	}

}
