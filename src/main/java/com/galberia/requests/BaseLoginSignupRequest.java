/*
 * Shared base for login and signup Volley requests: it sends only the analytics header, saves the
 * returned user through User.saveUser together with fbUserId, and on delivery marks check-in state
 * dirty before passing a non-null result to onSuccess. Two helpers do follow-up work after login:
 * one queues a gcm_token update for the user, and the other starts a background beacon check when
 * the resource flag allows it.
 */
package com.galberia.requests;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.galberia.R;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.User;
import com.galberia.services.CacheOnApp;
import com.galberia.utilities.BeaconUtility;
import com.galberia.utilities.Util;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseLoginSignupRequest<T> extends Request<T> {

	protected Map<String, String> params = null;
	protected String fbUserId;
	/**
	 * This class never assigns it, yet deliverResponse calls it for every non-null response, so a
	 * subclass must set it first.
	 */
	protected Response.Listener<T> onSuccess = null;
	/**
	 * Read by both helpers below, so a subclass must set it before they run.
	 */
	protected Context context = null;

	public BaseLoginSignupRequest(int method, String url,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> header = Util.addAnalyticHeader(null);
		return header;
	}
	
	protected User saveUser(String result, User.LoginType type){
		return User.saveUser(result, type, fbUserId);
	}
	
	
	/**
	 * Subclasses must implement this to perform delivery of the parsed
	 * response to their listeners.  The given response is guaranteed to
	 * be non-null; responses that fail to parse are not delivered.
	 *
	 * @param response The parsed response returned by
	 *                 {@link #parseNetworkResponse(com.android.volley.NetworkResponse)}
	 */
	@Override
	protected void deliverResponse(T response) {
		// Runs even when the response is null, so a delivered login always forces the next
		// check-in to be treated as stale.
		GalberiaApplication.getAppliation().setCheckinDirty(true);
		if (response != null) {
			onSuccess.onResponse(response);
		}
	}
	
	protected void updateGcmTokenOnGalberiaServer(String regId, User user) {
		// The cached flag is reset to false before any check, so it reads false even when no
		// update request is queued.
		CacheOnApp.getInstance().cache(false, "IS_SERVER_UPDATED");
		try {
			// Returns silently when the user, its auth token or regId is missing.
			if (user != null && user.getAuthToken() != null && regId != null) {
				Map<String, String> params = new HashMap<String, String>();
				UpdateUserRequest.putParamInMap("gcm_token",
						regId, params);

				RequestQueue queue = MyVolley.getRequestQueue();
				// Both listeners are null, so the result of this update is never reported back,
				// and any exception while building or queuing it is printed and swallowed.
				UpdateUserRequest<User> lRequest = new UpdateUserRequest<User>(
						context, params, null, null);
				queue.add(lRequest);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void trackIbeacon() {
		try {
			// Any exception from the flag lookup or the beacon check is printed and swallowed, so
			// login delivery is never interrupted.
			if (context.getResources().getBoolean(R.bool.doTrackBeaconsForCampaign)) {
				BeaconUtility utility = new BeaconUtility(context);
				utility.checkOnBackgroundIfBeaconCanBeTracked();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
