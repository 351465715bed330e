/*
 * Runs the app's login, sign-up, password-reset and logout flows for a screen and reports the
 * outcomes through two listener interfaces. Each asynchronous login or sign-up method builds a
 * Volley success listener and an error listener, shows a blocking progress dialog, then hands the
 * request to GalberiaLoginService. Both listeners dismiss that dialog before notifying the
 * registered OnLoginPerformed. Errors pass through loginFailed, which flattens a JSON "errors"
 * object into one readable line. The deprecated methods instead post directly through
 * HttpServiceInteractor and return a User.
 */
package com.galberia.utilities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.Session;
import com.facebook.SessionState;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.facebook.FacebookUser;
import com.galberia.models.HTTPMessenger;
import com.galberia.models.User;
import com.galberia.requests.CustomVolleyError;
import com.galberia.requests.VolleyErrorHelper;
import com.galberia.services.ApiHandler;
import com.galberia.services.AsyncHandler;
import com.galberia.services.DeviceResourceHandler;
import com.galberia.services.HttpServiceInteractor;
import com.galberia.services.JSONParser;
import com.galberia.services.GalberiaLoginService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GalberiaLogin {

	protected Context mContext;
	protected GalberiaApplication mAppState;
	/**
	 * Read when each response arrives, not when the request starts; while it is null, login
	 * results are dropped without any notice.
	 */
	public OnLoginPerformed mOnLoginPerformed;
	protected OnActionComplete mOnActionComplete;
	protected AsyncHandler mHandler = null;
	/**
	 * The only dialog this instance tracks; null until showProgressDialog first succeeds, and
	 * replaced on each later call.
	 */
	protected ProgressDialog mProgressDialog = null;
	public DeviceResourceHandler mDevResManager;
	public static final int LOGIN_REQUEST_CODE = 23456;

	/**
	 * The application context must be a GalberiaApplication, or this cast throws ClassCastException.
	 */
	public GalberiaLogin(Context context) {
		mContext = context;
		mAppState = (GalberiaApplication) mContext.getApplicationContext();
		mDevResManager = new DeviceResourceHandler(mContext);
	}

	/**
	 * Only shows the given text as a short toast; nothing is stored or sent.
	 */
	public void setFormData(String inFormData) {
		Toast.makeText(mContext, inFormData, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The last listener set before a response arrives is the one notified, since every callback
	 * reads the field at that moment.
	 */
	public void setOnLoginFinishListener(
			OnLoginPerformed inOnLoginPerformingListener) {
		mOnLoginPerformed = inOnLoginPerformingListener;
	}

	public void setOnActionFinishListener(
			OnActionComplete inOnActionPerformingListener) {
		mOnActionComplete = inOnActionPerformingListener;
	}

	/**
	 * Precondition: the bundle must hold a serialized FacebookUser under the facebook_user string
	 * key, or the getter calls throw after the dialog is already showing; "card_number" is
	 * optional and becomes null when absent.
	 */
	public void connectWithFacebook(Bundle bundleExtras) {

		FacebookUser mFacebookUser = (FacebookUser) bundleExtras
				.getSerializable(GalberiaApplication.getAppliation().getString(
						R.string.facebook_user));

		Response.Listener<User> onSuccess = new Response.Listener<User>() {

			@Override
			public void onResponse(User inUser) {
				dismissProgressDialog();
				if (mOnLoginPerformed != null) {
					mOnLoginPerformed.onLoginSuccess(inUser);
				}
			}
		};

		Response.ErrorListener onError = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();
				if (mOnLoginPerformed != null) {
					try {
						// If the message cannot be extracted, loginFailed(null) substitutes the
						// generic try-again text, whereas the other flows fall back to the
						// connection-lost text.
						loginFailed(new CustomVolleyError(error)
								.getErrorMessage());
					} catch (Exception e) {
						e.printStackTrace();
						loginFailed(null);
					}
				}

			}
		};

		showProgressDialog(null,
				mContext.getString(R.string.str_logging_in), false);
		// Every request in this class that carries a device token reads it from shared preferences
		// under "GCM_TOKEN" at call time.
		GalberiaLoginService
				.performFacebookSignUp(
						mContext,
						mFacebookUser.getFirstName(),
						mFacebookUser.getLastName(),
						mFacebookUser.getEmail(),
						mFacebookUser.getBirthDay(),
						mFacebookUser.getFbAccessToken(),
						mFacebookUser.getUserId(),
						mDevResManager
								.getDataFromSharedPref("GCM_TOKEN"),
						bundleExtras.getString("card_number"),
						onSuccess, onError);
	}

	/**
	 * A null message becomes the try-again string, which is not JSON and so passes through
	 * unchanged. Otherwise, for each key of the "errors" object, the first array entry is taken,
	 * and keys other than "base" are prefixed. For example, {"errors":{"email":["has already been
	 * taken"]}} gives "email has already been taken", and {"errors":{"base":["Invalid login"]}}
	 * gives "Invalid login". With several keys, only the last one iterated survives.
	 */
	public void loginFailed(String errorMsg) {
		if (errorMsg == null) {
			errorMsg = mContext.getString(R.string.str_login_failed_try_again);
		}
		try {
			// Plain text or JSON without an "errors" object throws here, and the message is then
			// reported exactly as received.
			JSONObject jsnObj = new JSONObject(errorMsg)
					.getJSONObject("errors");
			Iterator<?> keys = jsnObj.keys();
			while (keys.hasNext()) {
				String currentDynamicKey = (String) keys.next();
				errorMsg = jsnObj.getJSONArray(currentDynamicKey)
						.getString(0);
				if (!currentDynamicKey.equalsIgnoreCase("base")) {
					errorMsg = currentDynamicKey + " " + errorMsg;
				}
			}

		} catch (Exception e) {
			// If a later key fails after an earlier one was read, errorMsg keeps the last value
			// assigned before the exception.
			e.printStackTrace();

		}
		if (mOnLoginPerformed != null) {
			mOnLoginPerformed.onLoginFailure(errorMsg);
		}
	}

	/**
	 * Failures reach the listener only through loginFailed, which makes its own null check; a
	 * message-extraction exception is reported as the connection-lost string.
	 */
	public void performCustomerLogin(String userName, String password) {
		Response.Listener<User> onSuccess = new Response.Listener<User>() {

			@Override
			public void onResponse(User inUser) {
				dismissProgressDialog();
				if (mOnLoginPerformed != null) {
					mOnLoginPerformed.onLoginSuccess(inUser);
				}
			}
		};

		Response.ErrorListener onError = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();
				try {
					String errorMsg = new CustomVolleyError(error)
							.getErrorMessage();
					loginFailed(errorMsg);
				} catch (Exception e) {
					e.printStackTrace();
					loginFailed(mContext.getString(R.string.connection_lost));

				}

			}
		};

		showProgressDialog(null,
				mContext.getString(R.string.str_logging_in), false);
		GalberiaLoginService
				.performCustomerLogin(
						mContext,
						userName,
						password,
						mDevResManager
								.getDataFromSharedPref("GCM_TOKEN"),
						onSuccess, onError);
	}

	/**
	 * Reorders the arguments into the eight-argument overload, which takes firstName and lastName
	 * first, and leaves birthday, anniversary, phone and card number null.
	 */
	public void performCustomerSignUp(String email, String password,
			String firstName, String lastName) {
		performCustomerSignUpGalberia(firstName, lastName, email, password, null,
				null, null, null);
	}

	/**
	 * Parameter order here is email, password, first name, last name, while the eight-argument
	 * overload it forwards to starts with first and last name; anniversary and phone are passed as
	 * null.
	 */
	public void performCustomerSignUpGalberia(String email, String password,
			String firstName, String lastName, String birthday, String cardNumber) {
		performCustomerSignUpGalberia(firstName, lastName, email, password,
				birthday, null, null, cardNumber);
	}

	/**
	 * Sends three further nulls to the service between the phone and the GCM token; the card
	 * number goes after the token.
	 */
	public void performCustomerSignUpGalberia(String firstName, String lastName,
			String email, String password, String birthday,
			String anniversary, String phone, String cardNumber) {

		Response.Listener<User> onSuccess = new Response.Listener<User>() {

			@Override
			public void onResponse(User inUser) {
				dismissProgressDialog();
				if (mOnLoginPerformed != null) {
					mOnLoginPerformed.onLoginSuccess(inUser);
				}
			}
		};

		Response.ErrorListener onError = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();
				try {
					String errorMsg = new CustomVolleyError(error)
							.getErrorMessage();
					loginFailed(errorMsg);
				} catch (Exception e) {
					e.printStackTrace();
					loginFailed(mContext.getString(R.string.connection_lost));

				}
			}
		};

		showProgressDialog(null,
				mContext.getString(R.string.str_logging_in), false);
		GalberiaLoginService
				.performCustomerSignUp(
						mContext,
						firstName,
						lastName,
						email,
						password,
						birthday,
						anniversary,
						phone,
						null,
						null,
						null,
						mDevResManager
								.getDataFromSharedPref("GCM_TOKEN"),
						cardNumber, onSuccess, onError);
	}

	/**
	 * Mutates the caller's map by adding the token entry, overwriting any existing
	 * "user[gcm_token]" value; the map must therefore accept put.
	 */
	public void performCustomerSignUpGalberia(
			Map<String, String> onboardingMap) {

		Response.Listener<User> onSuccess = new Response.Listener<User>() {

			@Override
			public void onResponse(User inUser) {
				dismissProgressDialog();
				if (mOnLoginPerformed != null) {
					mOnLoginPerformed.onLoginSuccess(inUser);
				}
			}
		};

		Response.ErrorListener onError = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();
				try {
					String errorMsg = new CustomVolleyError(error)
							.getErrorMessage();
					loginFailed(errorMsg);
				} catch (Exception e) {
					e.printStackTrace();
					loginFailed(mContext.getString(R.string.connection_lost));

				}
			}
		};

		showProgressDialog(null,
				mContext.getString(R.string.str_logging_in), false);
		// Added after the dialog is shown, so an unmodifiable map would throw with the dialog
		// still visible.
		onboardingMap
				.put("user[gcm_token]",
						mDevResManager
								.getDataFromSharedPref("GCM_TOKEN"));
		// Make service Call.
		GalberiaLoginService.performCustomerSignUp(mContext, onboardingMap,
				onSuccess, onError);
	}

	/**
	 * Same request as the eight-argument overload, plus the unsubscribedForExtraOffers value
	 * passed after the card number.
	 */
	public void performCustomerSignUpGalberia(String firstName,
			String lastName, String email, String password, String birthday,
			String anniversary, String phoneNumber, String cardNumber,
			String unsubscribedForExtraOffers) {

		Response.Listener<User> onSuccess = new Response.Listener<User>() {

			@Override
			public void onResponse(User inUser) {
				dismissProgressDialog();
				if (mOnLoginPerformed != null) {
					mOnLoginPerformed.onLoginSuccess(inUser);
				}
			}
		};

		Response.ErrorListener onError = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();
				try {
					String errorMsg = new CustomVolleyError(error)
							.getErrorMessage();
					loginFailed(errorMsg);
				} catch (Exception e) {
					e.printStackTrace();
					loginFailed(mContext.getString(R.string.connection_lost));

				}
			}
		};

		showProgressDialog(null,
				mContext.getString(R.string.str_logging_in), false);
		GalberiaLoginService
				.performCustomerSignUp(
						mContext,
						firstName,
						lastName,
						email,
						password,
						birthday,
						anniversary,
						phoneNumber,
						null,
						null,
						null,
						mDevResManager
								.getDataFromSharedPref("GCM_TOKEN"),
						cardNumber, unsubscribedForExtraOffers, onSuccess,
						onError);
	}

	/**
	 * Forwards its arguments unchanged, in the same order, to the six-argument overload.
	 */
	public void performCustomerSignUpForMigration(String email,
			String password, String firstName, String lastName,
			String birthday, String cardNumber) {
		performCustomerSignUpGalberia(email, password, firstName, lastName,
				birthday, cardNumber);
	}

	/**
	 * Sends an empty string as the card number, whereas the four-argument overload ends up sending
	 * null.
	 */
	public void performCustomerSignUp(String email, String password,
			String firstName, String lastName, String birthday) {
		performCustomerSignUpGalberia(email, password, firstName, lastName,
				birthday, "");
	}

	/**
	 * Passes null for phone and card number.
	 */
	public void performCustomerSignUp(String email, String password,
			String firstName, String lastName, String birthday,
			String anniversary) {
		performCustomerSignUpGalberia(firstName, lastName, email, password,
				birthday, anniversary, null, null);
	}

	/**
	 * Reports only through the listener passed in, not through the stored fields; that listener
	 * must be non-null because it is called without a check.
	 */
	public void sendPassword(final String userEmail,
			final OnActionComplete inOnActionComplete) {
		Response.Listener<String> onSuccess = new Response.Listener<String>() {

			@Override
			public void onResponse(String inUser) {
				dismissProgressDialog();
				inOnActionComplete.onSuccess();
			}
		};

		Response.ErrorListener onError = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				String strError = JSONParser.getStringBetweenQuotes(VolleyErrorHelper.getMessage(
						error, mContext));
				dismissProgressDialog();
				// An error whose message yields no quoted text is reported with the
				// connection-lost message.
				if (strError != null) {
					inOnActionComplete.onFailure(strError);
				} else {
					inOnActionComplete.onFailure(mContext
							.getString(R.string.connection_lost));
				}
			}
		};

		showProgressDialog(null,
				mContext.getString(R.string.str_please_wait), false);
		GalberiaLoginService.sendPassword(userEmail, onSuccess, onError);
	}

	/**
	 * onLoginFailure receives the text after loginFailed has flattened it, never the raw JSON when
	 * parsing succeeds.
	 */
	public interface OnLoginPerformed {
		public void onLoginSuccess(User inLoggedInUser);

		public void onLoginFailure(String loginErrorMsg);
	}

	/**
	 * Used by sendPassword, where onFailure carries either quoted text taken from the error or the
	 * connection-lost string.
	 */
	public interface OnActionComplete {
		public void onSuccess();

		public void onFailure(String loginErrorMsg);
	}

	/**
	 * The application's logout receives the context as an Activity only when it is one; any other
	 * context is passed as null.
	 */
	public void logout() {
		if (mContext instanceof Activity) {
			mAppState.logout((Activity) mContext);
		} else {
			mAppState.logout(null);
		}
	}

	/**
	 * Acts only when the current app user is a Facebook user. With no active session, it opens one
	 * without login UI (false) and closes it in the callback once it is open. Otherwise it closes
	 * the active session if it is open. Any exception thrown here is printed and ignored.
	 */
	public static void clearFBSession(Activity activity) {
		try {
			if (GalberiaApplication.getAppliation().getCurrentUser().isFbUser()) {
				if (Session.getActiveSession() == null) {
					Session.openActiveSession(activity, false,
							new Session.StatusCallback() {
								@Override
								public void call(Session session,
										SessionState state, Exception exception) {
									if (session != null && session.isOpened()) {
										session.closeAndClearTokenInformation();
									}
								}
							});
				} else {
					Session session = Session.getActiveSession();
					if (session.isOpened()) {
						session.closeAndClearTokenInformation();
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds "user[exclude_root]" to the caller's list, so the list must be mutable and is changed
	 * for the caller. On failure it returns a User marked not created, carrying the raw response
	 * text as its error.
	 */
	@Deprecated
	public User loginWithFB(List<NameValuePair> listPostParams) {
		listPostParams.add(new BasicNameValuePair(
				"user[exclude_root]", "1"));
		String url = ApiHandler.getInstance().getApiUserConnectWithFacebook();
		HTTPMessenger httpMessanger = new HttpServiceInteractor()
				.retrieveFeedsViaPost(url, listPostParams, "");

		User user;
		if (httpMessanger.getSuccessStatus()) {
			user = JSONParser.getLogindUser(httpMessanger.getResponseString());
		} else {
			user = new User();
			user.setCreationStatus(false);
			user.setErrorMsg(httpMessanger.getResponseString());
		}
		return user;
	}

	/**
	 * The readability flag is sent only when the doShowBadges boolean resource is true. The
	 * check-in dirty flag is set only on success, and the top-level keys "gcm_token" and
	 * "gcm_token_readability" are not wrapped in "user[...]", unlike in the sign-up request.
	 */
	@Deprecated
	public User loginWithGalberia(String emailId, String password, String gcmRegId) {

		List<NameValuePair> listPostParams = new ArrayList<NameValuePair>();
		listPostParams.add(new BasicNameValuePair(
				"user[email]", emailId));
		listPostParams.add(new BasicNameValuePair(
				"user[password]", password));
		listPostParams.add(new BasicNameValuePair(
				"gcm_token", gcmRegId));
		if (GalberiaApplication.getAppliation().getResources()
				.getBoolean(R.bool.doShowBadges)) {
			listPostParams.add(new BasicNameValuePair(
					"gcm_token_readability", "1"));
		}
		listPostParams.add(new BasicNameValuePair(
				"user[exclude_root]", "1"));
		String url = ApiHandler.getInstance().getApiUserSignIn();
		HTTPMessenger httpMessanger = new HttpServiceInteractor()
				.retrieveFeedsViaPost(url, listPostParams, null);

		User user;
		if (httpMessanger.getSuccessStatus()) {
			mAppState.setCheckinDirty(true);
			user = JSONParser.getLogindUser(httpMessanger.getResponseString());
		} else {
			user = new User();
			user.setCreationStatus(false);
			user.setErrorMsg(httpMessanger.getResponseString());
		}
		return user;
	}

	/**
	 * The password is sent twice, as both password and confirmation, so the server-side match
	 * always passes; success also marks check-ins dirty.
	 */
	@Deprecated
	public User signupForGalberia(String deviceUdid, String firstName,
			String lastName, String emailId, String password, String gcmRegId) {

		List<NameValuePair> listPostParams = new ArrayList<NameValuePair>();
		listPostParams.add(new BasicNameValuePair(
				"user[first_name]", firstName));
		listPostParams.add(new BasicNameValuePair(
				"user[last_name]", lastName));
		listPostParams.add(new BasicNameValuePair(
				"user[email]", emailId));
		listPostParams.add(new BasicNameValuePair(
				"user[password]", password));
		listPostParams.add(new BasicNameValuePair(
				"user[password_confirmation]", password));

		listPostParams.add(new BasicNameValuePair(
				"user[gcm_token]", gcmRegId));
		if (GalberiaApplication.getAppliation().getResources()
				.getBoolean(R.bool.doShowBadges)) {
			listPostParams
					.add(new BasicNameValuePair(
							"user[gcm_token_readability]",
							"1"));
		}
		listPostParams.add(new BasicNameValuePair(
				"user[exclude_root]", "1"));

		String url = ApiHandler.getInstance().getApiUserSighUp();
		HTTPMessenger httpMessanger = new HttpServiceInteractor()
				.retrieveFeedsViaPost(url, listPostParams, "");
		User user;
		if (httpMessanger.getSuccessStatus()) {
			mAppState.setCheckinDirty(true);
			user = JSONParser.getLogindUser(httpMessanger.getResponseString());
		} else {
			user = new User();
			user.setCreationStatus(false);
			user.setErrorMsg(httpMessanger.getResponseString());
		}
		return user;
	}

	/**
	 * Returns the raw response body whether or not the post succeeded, so callers cannot tell an
	 * error from a success by the return value alone.
	 */
	@Deprecated
	public String getPassword(String emailId) {
		List<NameValuePair> listPostParams = new ArrayList<NameValuePair>();
		listPostParams.add(new BasicNameValuePair(
				"email", emailId));

		String url = ApiHandler.getInstance().getApiUserForgotPassword();
		HTTPMessenger httpMessanger = new HttpServiceInteractor()
				.retrieveFeedsViaPost(url, listPostParams, "");

		return httpMessanger.getResponseString();
	}

	// Dismiss Progress Dialog
	public void dismissProgressDialog() {
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Show Progress Dialog
	public void showProgressDialog(String title, String message,
			boolean cancelable) {
		dismissProgressDialog();
		try {
			mProgressDialog = ProgressDialog.show(mContext, title, message,
					true, cancelable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
