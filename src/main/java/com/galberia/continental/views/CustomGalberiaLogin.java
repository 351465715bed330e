/*
 * Sends the sign-up request behind performCustomerSignUpGalberia. It shows a progress dialog,
 * builds a form map from the user's fields plus the GCM_TOKEN value read from shared preferences,
 * and adds a SignUpGalberiaRequest to the shared Volley queue. Each Volley callback closes the
 * dialog first. Success goes to mOnLoginPerformed when one is set, and errors go to loginFailed.
 * The listener field is read only when a response arrives, so callers set it before starting the
 * call.
 */
package com.galberia.continental.views;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.application.MyVolley;
import com.galberia.continental.R;
import com.galberia.models.User;
import com.galberia.requests.CustomVolleyError;
import com.galberia.requests.SignUpGalberiaRequest;
import com.galberia.utilities.GalberiaLogin;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-up variant of GalberiaLogin that posts a form keyed by these user[...] names through the
 * shared Volley queue.
 */
public class CustomGalberiaLogin extends GalberiaLogin {
	/**
	 * Keys of the form map built in performCustomerSignUp; each value is sent as the raw string
	 * passed in, except the two subscription keys, which get a fixed "1".
	 */
	public static final String SIGN_UP_FIRST_NAME = "user[first_name]";
	public static final String SIGN_UP_LAST_NAME = "user[last_name]";
	public static final String SIGN_UP_EMAIL_ID = "user[email]";
	public static final String SIGN_UP_PASSWORD = "user[password]";
	public static final String SIGN_UP_PASSWORD_CONFIRM = "user[password_confirmation]";
	public static final String SIGN_UP_EMAIL_SUBSCRIPTION = "user[marketing_email_subscription]";
	public static final String SIGN_UP_ALLOW_PN_NOTIFICATION = "user[marketing_pn_subscription]";
	public static final String SIGN_UP_PHONE = "user[phone]";
	public static final String SIGN_UP_BIRTHDAY = "user[birthday]";
	public static final String SIGN_UP_GCM_TOKEN = "user[gcm_token]";
	public static final String SIGN_UP_GCM_TOKEN_READABILITY = "user[gcm_token_readability]";
	public static final String SIGN_UP_EXCLUDE_ROOT = "user[exclude_root]";

	public CustomGalberiaLogin(Context context) {
		super(context);
	}

	/**
	 * Listeners are built and the dialog shown before the request is queued, so the dialog is
	 * already up when a callback dismisses it.
	 */
	@Override
	public void performCustomerSignUpGalberia(String firstName, String lastName,
			String email, String password, String birthday, String phoneNumber) {

		// volley listener //
		Response.Listener<User> onSuccess = new Response.Listener<User>() {
			@Override
			public void onResponse(User user) {
				dismissProgressDialog();
				if (mOnLoginPerformed != null)
					mOnLoginPerformed.onLoginSuccess(user);
			}
		};

		Response.ErrorListener onError = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The dialog is dismissed before the message is worked out, so it closes on both
				// the normal and the fallback failure path.
				dismissProgressDialog();

				// If building CustomVolleyError or reading its message throws, the catch reports
				// the connection-lost string instead, so the listener still gets a failure
				// message.
				try {
					// error message from response if present else generate
					// error message here only
					CustomVolleyError customError = new CustomVolleyError(error);
					String errorMsg = customError.getErrorMessage();
					loginFailed(errorMsg);
				} catch (Exception e) {
					e.printStackTrace();
					loginFailed(mContext.getString(R.string.connection_lost));
				}
			}
		};

		// show dialog //
		showProgressDialog(null,
				mContext.getString(R.string.str_logging_in), false);

		// call signup service //
        performCustomerSignUp(firstName, lastName, email, password, birthday,
                phoneNumber, mDevResManager
                        .getDataFromSharedPref("GCM_TOKEN"), onSuccess,
                onError);
	}

	/**
	 * firstName, lastName, email, birthday and phoneNumber must be non-null because length() is
	 * called on them, and empty ones are left out of the map. For example, birthday "" and phone
	 * "1234567" give a map with user[phone] and no user[birthday]. The password is always sent
	 * twice, as value and confirmation.
	 */
	private void performCustomerSignUp(String firstName, String lastName,
			String email, String password, String birthday, String phoneNumber,
			String gcmRegId, Response.Listener<User> onSuccess, Response.ErrorListener onError) {

		Map<String, String> params = new HashMap<String, String>();

		if (firstName.length() > 0)
			putParamInMap(SIGN_UP_FIRST_NAME, firstName, params);
		if (lastName.length() > 0)
			putParamInMap(SIGN_UP_LAST_NAME, lastName, params);
		if (email.length() > 0)
			putParamInMap(SIGN_UP_EMAIL_ID, email, params);
		putParamInMap(SIGN_UP_PASSWORD, password, params);
		putParamInMap(SIGN_UP_PASSWORD_CONFIRM, password, params);
		if (birthday.length() > 0)
			putParamInMap(SIGN_UP_BIRTHDAY, birthday, params);
		if (phoneNumber.length() > 0)
			putParamInMap(SIGN_UP_PHONE, phoneNumber, params);
		// Both marketing subscriptions are sent as "1" whatever the user chose.
		putParamInMap(SIGN_UP_EMAIL_SUBSCRIPTION, "1", params);
		putParamInMap(SIGN_UP_ALLOW_PN_NOTIFICATION, "1", params);
		// A null or whitespace-only token such as "  " adds no token key at all.
		if (gcmRegId != null && gcmRegId.trim().length() != 0)
			putParamInMap(SIGN_UP_GCM_TOKEN, gcmRegId, params);

		RequestQueue queue = MyVolley.getRequestQueue();
		SignUpGalberiaRequest<User> lRequest = new SignUpGalberiaRequest<User>(
				mContext, params, onSuccess, onError);
		queue.add(lRequest);
	}

	/**
	 * Null values are dropped so the map never holds a null; this is the only null guard for
	 * password, which gets no length check above.
	 */
	private static void putParamInMap(String key, String value,
			Map<String, String> params) {
		if (value != null)
			params.put(key, value);

	}
}
