/*
 * Signs a user in with a form POST and turns the reply into a saved User. getParams adds fixed
 * flags to the caller's map and remembers the push token the map holds. parseNetworkResponse then
 * calls saveUser and passes that token and the user to updateGcmTokenOnGalberiaServer. It also
 * calls trackIbeacon and returns the user as T. These calls run inside parsing, so an exception in
 * any of them turns the whole login into a ParseError.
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
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.User;
import com.galberia.services.ApiHandler;

import java.util.HashMap;
import java.util.Map;

public class LoginGalberiaRequest<T> extends BaseLoginSignupRequest<T> {

	/**
	 * Form keys nested under user[...]; callers can use them to fill the map passed to the
	 * constructor.
	 */
	public static final String	PARAM_PREFERRED_LOCALE				= "user[preferred_locale]";

	public static final String	Param_EMAIL_ID_LOGIN				= "user[email]";

	public static final String	Param_PASSWORD_LOGIN				= "user[password]";

	public static final String	Param_GCM_TOKEN						= "user[gcm_token]";

	public static final String	Param_GCM_TOKEN_READABILITY			= "user[gcm_token_readability]";

	public static final String	Param_EXCLUDE_ROOT					= "user[exclude_root]";

	/**
	 * Set from the caller's map in getParams and read in parseNetworkResponse, so it stays null
	 * until Volley has built the body.
	 */
	protected String			gcmRegId							= null;

	public LoginGalberiaRequest(Context context, Map<String, String> params, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		// The base class holds context, params and onSuccess, so they are assigned here after the
		// super call.
		super(Request.Method.POST, ApiHandler.getInstance().getApiUserSignIn(), errorListener);
		this.context = context;
		this.params = params;
		this.onSuccess = listener;
		setRetryPolicy(new DefaultRetryPolicy(
				context.getResources().getInteger(R.integer.api_timeout),
				context.getResources().getInteger(R.integer.api_max_retries),
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// With no caller map, an empty one is created and gcmRegId stays null; otherwise the
		// caller's own map is modified.
		if (params == null) {
			params = new HashMap<String, String>();
		} else {
			gcmRegId = params.get(Param_GCM_TOKEN);
		}

		// exclude_root is always sent as "1"; the readability flag is added only when the
		// doShowBadges boolean resource is true.
		params.put(Param_EXCLUDE_ROOT, "1");

		if (GalberiaApplication.getAppliation().getResources().getBoolean(R.bool.doShowBadges)) {
			params.put(Param_GCM_TOKEN_READABILITY, "1");
		}

		return params;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> rr;
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			User user = saveUser(json, User.LoginType.GALBERIA);
			updateGcmTokenOnGalberiaServer(gcmRegId, user);
			trackIbeacon();
			// The cast is unchecked, so T has to accept a User.
			rr = Response.success((T) user, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			rr = Response.error(new ParseError(e));
		}
		return rr;
	}
}
