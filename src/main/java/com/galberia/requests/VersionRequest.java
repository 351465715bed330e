/*
 * Asks the version endpoint about this install. Before the request exists, it builds a URL whose
 * query reports the app version code, OS release, device maker and model, and preferred locale.
 * The reply is parsed with Gson into the given Type and delivered to a listener fixed to
 * Version_Notes. Only analytics headers are sent. Priority can be changed after construction.
 */
package com.galberia.requests;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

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
import com.galberia.models.Version_Notes;
import com.galberia.services.ApiHandler;
import com.galberia.utilities.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VersionRequest<T> extends Request<T> {

	/**
	 * The listener is typed to Version_Notes, not T, so the parsed object must be a Version_Notes
	 * whatever T is.
	 */
	private Listener<Version_Notes> listener;
	private Type type;
	private final Gson mGson;
	private Priority priority = Priority.NORMAL;

	public VersionRequest(Context context, Type type, Listener<Version_Notes> listener, ErrorListener errorListener, Priority priority) {
		// The URL is built in a static method because nothing on the instance can be used before
		// the superclass constructor runs.
		super(Method.GET, getDetailedUrl(context), errorListener);
		this.priority = priority;
		this.listener = listener;
		mGson = new Gson();
		this.priority = priority;
		this.type = type;
		setRetryPolicy(new DefaultRetryPolicy((int)context.getResources().getInteger(R.integer.api_timeout), context.getResources().getInteger(R.integer.api_max_retries), DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}
	
	/**
	 * Each parameter is added independently, and a failed lookup drops only that parameter. The
	 * order is version, os, model, preferred_locale.
	 */
	private static String getDetailedUrl(Context context) {

		// Current Version
		String version = null;
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// The integer version code is turned into a string, for example 42 becomes "42".
			version = pinfo.versionCode + "";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		List<NameValuePair> listPostParams = new ArrayList<NameValuePair>();
		// If the package lookup failed, the version parameter is left out.
		if (version != null)
			listPostParams.add(new BasicNameValuePair("version", version));

		// OS
		String os = Build.VERSION.RELEASE;
		listPostParams.add(new BasicNameValuePair("os", os));
		
		// Model
		String model = Build.MANUFACTURER + " " + Build.MODEL;
		listPostParams.add(new BasicNameValuePair("model", model));

		try {
			// The locale comes from the application's context, not from the Context passed in.
			if(GalberiaApplication.getAppliation().getApplicationContext()!= null) {
		    	Locale myLocale = GalberiaApplication.getAppliation().getApplicationContext().getResources().getConfiguration().locale;
		        // A locale with a country gives language-country, for example en_US becomes
		        // "en-US". A locale without one falls back to Locale.toString, for example "en".
		        String countrycode = !Util.isEmptyString(myLocale.getCountry()) ? (myLocale.getLanguage() + "-" +  myLocale.getCountry()) : (myLocale + "");
		        listPostParams.add(new BasicNameValuePair("preferred_locale", countrycode));
		    }
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The base is ApiHandler's version endpoint; encoding and joining of the pairs are done by
		// Util.getUrlWithParams.
		String finalUrl = Util.getUrlWithParams(ApiHandler.getInstance().getApiVersion(), listPostParams);
		return finalUrl;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = Util.addAnalyticHeader(null);
		return headers;
	}

	@Override
	public Priority getPriority() {
		return priority;
	}

	public void setPriority(Priority priority) {
		this.priority = priority;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void deliverResponse(T response) {
		if (listener != null){
			// If the Type does not produce a Version_Notes, this cast throws ClassCastException.
			listener.onResponse((Version_Notes) response);
		}
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> result;
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			result = Response.success(mGson.fromJson(json, type), HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			e.printStackTrace();
			// A body that cannot be decoded or mapped reaches the error listener as a ParseError.
			result = Response.error(new ParseError(e));
		}
		return result;
	}

}
