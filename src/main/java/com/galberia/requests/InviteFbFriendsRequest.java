/*
 * Sends a POST that invites a list of chosen friends. The friends travel as one JSON array in the
 * "invitation" query parameter of the URL rather than in the body. The constructor serialises the
 * friends, builds the URL and sets the retry policy. getHeaders adds the analytics headers and the
 * stored auth token, and the raw response text goes to the listener unchanged. Priority defaults
 * to HIGH and can be changed before the request is queued.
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
import com.android.volley.toolbox.StringRequest;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.models.UserFilterList;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteFbFriendsRequest extends StringRequest {
	/**
	 * Volley's queue orders waiting requests by this value, higher first.
	 */
	private Priority			priority						= Priority.HIGH;
	private final String		Param_Authorization				= "Authorization";

	/**
	 * Public constants naming the JSON keys of each friend entry and the query parameter that
	 * holds the array.
	 */
	public static final String	FIRST_NAME						= "first_name";
	public static final String	LAST_NAME						= "last_name";
	public static final String	EMAIL							= "email";
	public static final String	FB_UID							= "fb_uid";
	public static final String	INVITATION						= "invitation";

	/**
	 * Kept in this class so deliverResponse can skip a null listener.
	 */
	private Response.Listener<String>	listener;

	public InviteFbFriendsRequest(Context context, ArrayList<UserFilterList> lSelectedFriends, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		// The friends are serialised into the URL before the superclass constructor runs, which is
		// why getDetailedUrl and getJson are static.
		super(Request.Method.POST, getDetailedUrl(context, lSelectedFriends), listener, errorListener);
		this.listener = listener;
		setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout), context.getResources().getInteger(R.integer.api_max_retries),
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

	}

	private static String getDetailedUrl(Context context, ArrayList<UserFilterList> lSelectedFriends) {
		// Adding get params to get method url
		List<NameValuePair> listPostParams = new ArrayList<NameValuePair>();
		listPostParams.add(new BasicNameValuePair(INVITATION, getJson(lSelectedFriends)));

		// The endpoint is the base API plus the string resource path, not an ApiHandler getter;
		// Util.getUrlWithParams attaches the array text as the invitation parameter.
		String urlFinal = Util.getUrlWithParams(AppSpecificConstatnts.getBaseApi() + context.getString(R.string.API_Invite_FB_Friends), listPostParams);
		return urlFinal;
	}

	/**
	 * Builds one object per friend in list order, so two friends give [{...},{...}] and an empty
	 * list gives "[]". Email is always an empty string; the names and id come from the
	 * UserFilterList getters.
	 */
	private static String getJson(ArrayList<UserFilterList> lSelectedFriends) {
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < lSelectedFriends.size(); i++) {
			JSONObject object = new JSONObject();
			try {
				object.put(EMAIL, "");
				object.put(FIRST_NAME, lSelectedFriends.get(i).getFname());
				object.put(LAST_NAME, lSelectedFriends.get(i).getLname());
				object.put(FB_UID, lSelectedFriends.get(i).getFbid());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(object);
		}
		return jsonArray.toString();
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		String authToken = GalberiaApplication.getAppliation().getAuthToken();
		Map<String, String> headers = Util.addAnalyticHeader(null);
		// The token header is added only when the token is non-blank, while the analytics headers
		// are always present.
		if (!(authToken == null || authToken.trim().length() == 0)) {
			headers.put(Param_Authorization, authToken);
		}
		return headers;
	}

	@Override
	public Priority getPriority() {
		return priority;
	}

	public void setPriority(Priority priority) {
		this.priority = priority;
	}

	@Override
	protected void deliverResponse(String response) {
		String res = response;
		// With a null listener the response is ignored.
		if (listener != null) {
			listener.onResponse(res);
		}
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		Response<String> rr = null;
		try {
			// Uses the charset from the Content-Type header; the decoded text is the whole result,
			// and no JSON parsing happens here.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			rr = Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			rr = Response.error(new ParseError(e));
		}
		return rr;
	}
}
