/*
 * Builds a Volley PUT that links a Facebook account to the user; it sends the access token,
 * Facebook uid, secondary email and push token as form fields. The response JSON is parsed into a
 * User. When that User is non-null it is saved as an FB_UPGRADED login together with the uid and
 * access token. Delivery then records IS_SERVER_UPDATED in CacheOnApp and passes the result to the
 * base class. Priority starts at LOW.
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
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.models.User;
import com.galberia.services.CacheOnApp;
import com.galberia.utilities.Util;

import java.util.HashMap;
import java.util.Map;

public class UpdateUserForFacebookRequest<T> extends BaseLoginSignupRequest<T> {

	private static final String Param_Authorization = "Authorization";
	private static final String Param_Android_token = "android_token";
	private static final String Param_Secondary_email = "secondary_email";
	private static final String Param_Access_token = "access_token";
	private static final String Param_Fb_uid = "fb_uid";

	private String authToken = null;
	private String gcmToken = null;
	private String secondaryEmail = null;
	private String fbAccessToken = null;
	private String fbUid = null;
	private Priority priority = Priority.LOW;

	public UpdateUserForFacebookRequest(Context contxt, String authToken,
			String gcmToken, String secondaryEmail, String fbAccessToken,
			String fbUid, Response.Listener<T> successListerner,
			Response.ErrorListener eListener) {
		// The URL is the base API plus the path from the string resource, with no query
		// parameters.
		super(Request.Method.PUT, AppSpecificConstatnts.getBaseApi()
				+ contxt.getString(R.string.API_UpdateUserForFacebookUser),
				eListener);

		this.authToken = authToken;
		this.gcmToken = gcmToken;
		this.secondaryEmail = secondaryEmail;
		this.fbAccessToken = fbAccessToken;
		this.fbUid = fbUid;
		// onSuccess is not declared in this class, so it is the superclass's field.
		onSuccess=successListerner;
		setRetryPolicy(new DefaultRetryPolicy(contxt.getResources().getInteger(
				R.integer.api_timeout), contxt.getResources().getInteger(
				R.integer.api_max_retries), 1.0f));

	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Each value is sent only when non-null, so passing null leaves that key out of the form
		// body.
		Map<String, String> params = new HashMap<String, String>();
		if (fbAccessToken != null)
			params.put(Param_Access_token, fbAccessToken);

		if (fbUid != null)
			params.put(Param_Fb_uid, fbUid);

		if (secondaryEmail != null)
			params.put(Param_Secondary_email, secondaryEmail);

		if (gcmToken != null)
			params.put(Param_Android_token, gcmToken);

		return params;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		final Map<String, String> header = Util
				.addAnalyticHeader(null);
		// The Authorization header uses the token passed to the constructor rather than the
		// application's stored one, and it is set even when that token is null.
		header.put(Param_Authorization, authToken);
		return header;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		Response<T> result;
		try {
			parsed = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			Gson mGson = new Gson();
			// The user is saved during parsing, before delivery. A null parse result skips the
			// save but still gives a success carrying null.
			User user = mGson.fromJson(parsed, User.class);
			if (user != null)
				User.saveUser(user, User.LoginType.FB_UPGRADED, fbUid, fbAccessToken);

			result = Response.success((T) user,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			result = Response.error(new ParseError(e));
		}
		return result;
	}

	@Override
	protected void deliverResponse(T response) {
		// The flag is cached before the base class delivers, so the response handling that follows
		// already sees it set.
		CacheOnApp.getInstance().cache(true, "IS_SERVER_UPDATED");
		super.deliverResponse(response);
	}

	@Override
	public Priority getPriority() {
		return priority;
	}

	public void setPriority(Priority priority) {
		this.priority = priority;
	}
}
