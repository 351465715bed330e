/*
 * Fetches the user's notifications and rewards with a caller-supplied auth token. It always parses
 * the reply into UserNotificationAndRewards, whatever T is. While parsing, a non-blank pinned
 * message is turned into a synthetic notification and put at the head of the notification list.
 * The listener therefore receives the list with that entry already in place. A static helper
 * builds a variant of an endpoint URL with a quantity parameter taken from resources.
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
import com.galberia.models.UserNotification;
import com.galberia.models.UserNotificationAndRewards;
import com.galberia.models.UserNotificationV2;
import com.galberia.services.ApiHandler;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserNotificationAndRewardRequest<T> extends Request<T> {
	
	protected String authToken;
	protected Listener<T> listener;
	protected final Gson mGson;
	protected Priority priority = Priority.NORMAL;
	protected static final String Param_Authorization = "Authorization";
	private static final String Param_Qty = "qty";
	
	/**
	 * The URL comes from ApiHandler's singleton. Timeout and retry count come from integer
	 * resources.
	 */
	public UserNotificationAndRewardRequest(Context context, boolean reset, String authToken, Listener<T> listener, ErrorListener errorListener, Priority priority) {
		super(Method.GET, ApiHandler.getInstance().getApiUserNotificationsAndRewards(), errorListener);
		this.priority = priority;
		this.listener = listener;
		mGson = new Gson();
		this.priority = priority;
		this.authToken = authToken;
		setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout), context.getResources().getInteger(R.integer.api_max_retries), DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));		
	}
	
	/**
	 * Appends qty=<Notification_Qty_Value resource> to url through Util.getUrlWithParams. It reads
	 * resources from the application object, not from a passed Context.
	 */
	public static String getDetailedUrl(String url){
		List<NameValuePair> listPostParams = new ArrayList<NameValuePair>();
		listPostParams.add(new BasicNameValuePair(Param_Qty, GalberiaApplication.getAppliation().getResources().getString(R.string.Notification_Qty_Value)));
		String finalUrl = Util.getUrlWithParams(url, listPostParams);
		return finalUrl;
	}
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = Util.addAnalyticHeader(null);
		// The token is the one given to the constructor, not one read from the application at send
		// time.
		headers.put(Param_Authorization,authToken);
		return headers;
	}
	
	@Override
	public Priority getPriority() {
		return priority;
	}

	public void setPriority(Priority priority) {
		this.priority = priority;
	}

	/**
	 * The parsed object is passed through unchanged; the pinned entry was already inserted during
	 * parsing.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void deliverResponse(T response) {
		if (listener != null){
			listener.onResponse((T) response);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> result;
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// The target class is fixed, so callers must use a T that a UserNotificationAndRewards
			// can be cast to.
			UserNotificationAndRewards object = mGson.fromJson(json, UserNotificationAndRewards.class);
			// This runs before the result is wrapped, so the insertion happens on the parsing
			// side, before delivery.
			processPinesMessage(object);
			// The cast is unchecked; a caller whose listener expects a different T fails only when
			// it uses the object.
			result = (Response<T>) Response.success(object, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			e.printStackTrace();
			result = Response.error(new ParseError(e));
		}
		return result;
	}
	
	
	/**
	 * A message that is null or only whitespace adds nothing. Example: "  " trims to length 0 and
	 * is skipped. "Hello" with a three-item list gives four items, with "Hello" first.
	 */
	private void processPinesMessage(UserNotificationAndRewards userNotificationAndRewards){
		try{
			if((userNotificationAndRewards != null) && (userNotificationAndRewards.getPinnedMessage() != null) && (userNotificationAndRewards.getPinnedMessage().trim().length() > 0)){
				// A reply with no list still gets one, so the pinned entry can be added.
				if(userNotificationAndRewards.getUserNotificationList() == null)
					userNotificationAndRewards.setUserNotificationList(new ArrayList<UserNotification>());
				
				UserNotification userNotification = new UserNotification();
				userNotification.setMessage(userNotificationAndRewards.getPinnedMessage());
				// Every text field gets an empty string rather than null, and the id is fixed at
				// "0".
				userNotification.setCreatedAt("");
				userNotification.setId("0");
				userNotification.setReadAt("");
				userNotification.setSentAt("");
				userNotification.setSentAtTimeZone("");
				userNotification.setStatus("");
				// The kind constant from UserNotificationV2 marks this entry as the pinned
				// message, not a server notification.
				userNotification.setKind(UserNotificationV2.KindString_PinnedMessage);
				
				// Index 0 shifts every server notification down by one.
				userNotificationAndRewards.getUserNotificationList().add(0, userNotification);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

}
