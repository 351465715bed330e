/*
 * Builds a request that looks up an id for the given user, enqueues it on the shared Volley queue
 * and returns the request itself, so the caller can keep or cancel it; the answer arrives later
 * through the String listener.
 */
package com.galberia.models;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.galberia.application.MyVolley;
import com.galberia.requests.GetFacebookIdRequest;

import java.util.ArrayList;

public class GetFacebookIdDetails {
	public static GetFacebookIdRequest<ArrayList<String>> getFacebookId(final Context context, String userId,
			Response.Listener<String> successCallBack, Response.ErrorListener errorCallBack) {
		RequestQueue volleyQueue = MyVolley.getRequestQueue();
		new TypeToken<ArrayList<String>>() {
		}.getType();
		GetFacebookIdRequest<ArrayList<String>> lRequest = new GetFacebookIdRequest<ArrayList<String>>(context, userId,
				successCallBack, errorCallBack);
		volleyQueue.add(lRequest);
		return lRequest;

	}
}
