/*
 * Base activity that links a Facebook account to the app's user and shares the user's referral
 * code. The Facebook flow starts FacebookActivity with a request code. onActivityResult and
 * performFacebookAction then route the result by that code to a Volley sign-up or user-update
 * request. On success the flow either refreshes the screen or opens the invite screen. Referral
 * sharing builds a message and subject from the current card and user, then hands them to a
 * Messenger dialog, a custom share dialog or the system chooser. A progress dialog is shown before
 * each request and dismissed in its listeners, and inviteType remembers the last invite type that
 * sharePromoCode handled.
 */
package com.galberia;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.widget.FacebookDialog;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.base.FacebookActivity;
import com.galberia.constants.Constants;
import com.galberia.facebook.FacebookUser;
import com.galberia.models.User;
import com.galberia.requests.CustomVolleyError;
import com.galberia.requests.UpdateUserForFacebookRequest;
import com.galberia.requests.UpdateUserRequest;
import com.galberia.requests.VolleyErrorHelper;
import com.galberia.services.GalberiaLoginService;
import com.galberia.utilities.GalberiaLogin;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.List;

public class BaseAuthenticationActivity extends ConfigCheckActivity {
	/**
	 * Created in onCreate and read by the sign-up error listener, so no Facebook sign-up may start
	 * before onCreate has run.
	 */
	protected GalberiaLogin mGalberiaLogin;
	/**
	 * Written only by getInviteFrinedType, which sharePromoCode calls. callInviteFrndPopup reads
	 * it, so it holds whichever type sharePromoCode last handled and is null until then.
	 */
	private InviteType inviteType;

	public enum InviteType {
		FB_MESSENGER, SHARE_POPUP
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGalberiaLogin = new GalberiaLogin(this);

	}

	@Override
	protected boolean finishOnAuthFail() {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Three request codes go to performFacebookAction, which switches on the same code again.
		// The invitation and edit codes act without checking resultCode. Any other code falls
		// through to the superclass.
		switch (requestCode) {
			case Constants.FACEBOOK_LOGIN_FOR_INVITATION:
				// sucess or failed
				performFacebookAction(requestCode, resultCode, data);
				break;
			case Constants.FACEBOOK_UPDATE_FOR_INVITATION:
				// user update
				performFacebookAction(requestCode, resultCode, data);
				break;
			case Constants.FACEBOOK_INVITATION_CODE:
				dismissProgressDialog();
				// The progress dialog is dismissed before the invite screen opens, so it is not
				// left on screen behind it.
				startFacebookInvitaion();
				break;
			case Constants.FACEBOOK_LOGIN_EDIT_CODE:
				onGalberiaFBSignUpSuccess(GalberiaApplication.getAppliation().getCurrentUser());
				break;
			case Constants.FACEBOOK_LOGIN_CODE:
				// sucess or failed
				performFacebookAction(requestCode, resultCode, data);
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;

		}
	}

	public void signupWithFacebook(final Bundle bundle, final int requestId) {
		// Calls onGalberiaFBSignUpSuccess only when startSignupFacebookActivity returns true. The
		// progress dialog is dismissed either way.
		Response.Listener<User> onSuccess = new Response.Listener<User>() {

			@Override
			public void onResponse(User response) {
				if (startSignupFacebookActivity(Constants.FACEBOOK_LOGIN_EDIT_CODE)) {
					onGalberiaFBSignUpSuccess(response);
				}
				dismissProgressDialog();
			}
		};
		connectWithFacebook(bundle, onSuccess);

	}

	protected void signupWithFacebookForInvitation(final Bundle bundle, final int requestId) {
		Response.Listener<User> onSuccess = new Response.Listener<User>() {

			@Override
			public void onResponse(User response) {
				// Same shape as signupWithFacebook, but success opens the invite screen, and the
				// returned user is not read.
				if (startSignupFacebookActivity(Constants.FACEBOOK_INVITATION_CODE)) {
					startFacebookInvitaion();
				}
				dismissProgressDialog();
			}
		};
		connectWithFacebook(bundle, onSuccess);

	}

	/**
	 * @param bundle
	 * @param onSuccess
	 */
	protected void connectWithFacebook(final Bundle bundle, Response.Listener<User> onSuccess) {
		// Precondition: the bundle must carry a FacebookUser under the resource-named key, because
		// fbUser is dereferenced below without a null check. performFacebookAction ensures this by
		// checking the same key in the intent extras before calling in.
		FacebookUser fbUser = (FacebookUser) bundle.getSerializable(GalberiaApplication.getAppliation().getString(R.string.facebook_user));

		Response.ErrorListener onError = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();
				// The failure is reported only when a login callback is registered on
				// mGalberiaLogin. If parsing the error throws, loginFailed still runs, with a null
				// message.
				if (mGalberiaLogin.mOnLoginPerformed != null) {
					try {
						mGalberiaLogin.loginFailed(new CustomVolleyError(error).getErrorMessage());
					} catch (Exception e) {
						e.printStackTrace();
						mGalberiaLogin.loginFailed(null);
					}
				}
			}
		};
		// Shown before the request is queued. The request's listeners are responsible for
		// dismissing it.
		showProgressDialog(null, getString(R.string.str_logging_in), false);
		// Besides the Facebook profile and token, the request carries the GCM token stored in
		// shared preferences and an optional "card_number" from the bundle.
		GalberiaLoginService.performFacebookSignUp(this, fbUser.getFirstName(), fbUser.getLastName(), fbUser.getEmail(), fbUser.getBirthDay(),
		        fbUser.getFbAccessToken(), fbUser.getUserId(), GalberiaApplication.getAppliation().getDeviceResourceHandler()
		                .getDataFromSharedPref("GCM_TOKEN"), bundle.getString("card_number"), onSuccess, onError);
	}

	/**
	 * @param requestCode
	 * @param resultCode
	 */
	protected void performFacebookAction(int requestCode, int resultCode, Intent data) {
		// Paths: cancelled or failed results show a toast. An OK result with a null FacebookUser
		// also shows a toast. An OK result with null data does nothing. Only an OK result with a
		// FacebookUser dispatches on the request code.
		if (resultCode == RESULT_OK) {
			if (data != null) {
				// The whole extras bundle is passed on so that connectWithFacebook can read both
				// the FacebookUser and "card_number" from it.
				Bundle bundle = data.getExtras();

				FacebookUser fbUser = (FacebookUser) data.getSerializableExtra(getString(R.string.facebook_user));

				if (fbUser != null) {
					switch (requestCode) {
						case Constants.FACEBOOK_LOGIN_FOR_INVITATION:
							signupWithFacebookForInvitation(bundle, Constants.FACEBOOK_LOGIN_FOR_INVITATION);

							break;
						case Constants.FACEBOOK_UPDATE_FOR_INVITATION:
							updateUserForFacebookUser(fbUser);
							break;

						case Constants.FACEBOOK_LOGIN_CODE:
							signupWithFacebook(bundle, Constants.FACEBOOK_LOGIN_CODE);

							break;

					}
				} else {
					showFacebookLoginFailedToast();
				}

			}
		} else {
			// On cancel show toast

			showFacebookLoginFailedToast();
		}
		// Runs on every path through this method, including after the dispatch above.
		dismissProgressDialog();

	}

	/**
	 * @param fbUser
	 */
	@SuppressWarnings("unchecked")
	protected void updateUserForFacebookUser(FacebookUser fbUser) {
		// On success the invite screen opens directly. On error the only trace is a verbose log
		// entry, and only when the message is non-empty.
		Response.Listener<User> onSuccess = new Response.Listener<User>() {
			@Override
			public void onResponse(User response) {
				dismissProgressDialog();
				startFacebookInvitaion();
			}
		};
		Response.ErrorListener onError = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();
				if (error.getMessage() != null && error.getMessage().length() > 0) {
					Log.v("USER UPDATE", error.getMessage());
				}
			}
		};
		showProgressDialog(null, getString(R.string.str_updating), false);

		RequestQueue queue = MyVolley.getRequestQueue();
		// Needs a current user for the auth token. This holds on the normal path:
		// connectwithfbForInvitation starts FACEBOOK_UPDATE_FOR_INVITATION only when a current
		// user exists.
		UpdateUserForFacebookRequest<User> lRequest = new UpdateUserForFacebookRequest<User>(this, GalberiaApplication.getAppliation()
		        .getCurrentUser().getAuthToken(), null, fbUser.getEmail(), fbUser.getFbAccessToken(), fbUser.getUserId(), onSuccess, onError);
		queue.add(lRequest);
	}

	/**
	 * Calls the lifecycle methods directly to rerun the activity's restart and resume logic in
	 * place. The user argument is not read here, but subclasses can override this method.
	 */
	protected void onGalberiaFBSignUpSuccess(User user) {
		onRestart();
		onResume();
	}

	protected void connectwithfbForInvitation() {
		Intent intent = new Intent(this, FacebookActivity.class);
		// No user means a fresh Facebook sign-up. A user without Facebook means a Facebook update
		// of that user. A user who is already a Facebook user gets no action at all.
		if (GalberiaApplication.getAppliation().getCurrentUser() == null) {
			startActivityForResult(intent, Constants.FACEBOOK_LOGIN_FOR_INVITATION);
		} else {
			if (!(GalberiaApplication.getAppliation().getCurrentUser().isFbUser())) {
				startActivityForResult(intent, Constants.FACEBOOK_UPDATE_FOR_INVITATION);
			}
		}
	}

	protected void loginWithFacebook() {
		Intent intent = new Intent(this, FacebookActivity.class);
		// The result comes back through onActivityResult to performFacebookAction, which calls
		// signupWithFacebook.
		startActivityForResult(intent, Constants.FACEBOOK_LOGIN_CODE);

	}

	protected void startFacebookInvitaion() {
		// An implicit intent whose action string comes from resources, so the receiving activity
		// is whichever one declares that action.
		Intent intentFbInvitation = new Intent(getString(R.string.INTENT_INVITE_FRIENDS));
		startActivity(intentFbInvitation);
	}

	/**
	 * @param inviteType2
	 */
	protected void sharePromoCode(InviteType inviteType2) {
		String message;
		String Subject = "";
		try {
			// The card's message is used when it is non-null and non-empty. Otherwise the resource
			// template is filled with the referral code and referral path.
			if (GalberiaApplication.getAppliation().getCurrentCard().getSharePromoCodeMessage() != null
			        && GalberiaApplication.getAppliation().getCurrentCard().getSharePromoCodeMessage().length() > 0) {
				message = GalberiaApplication.getAppliation().getCurrentCard().getSharePromoCodeMessage();

				// Placeholder replacement and HTML stripping happen only when "{{" appears. For
				// example, with code ABC, "Use {{referral_code}}" becomes "Use ABC". A message
				// without placeholders keeps any HTML markup as-is.
				if (message.contains("{{")) {
					message = message.replace("{{referral_code}}", GalberiaApplication.getAppliation().getCurrentUser().getReferralCode());
					message = message.replace("{{referral_url}}", GalberiaApplication.getAppliation().getCurrentUser().getReferralPath());
					message = Html.fromHtml(message).toString();
				}
			} else {
				String sMsg = getResources().getString(R.string.str_share_invite_code_desc,
				        GalberiaApplication.getAppliation().getCurrentUser().getReferralCode(),
				        GalberiaApplication.getAppliation().getCurrentUser().getReferralPath());
				message = sMsg;

			}
			// Only {{referral_code}} is substituted in the subject. Without a card title the
			// subject stays "".
			if (GalberiaApplication.getAppliation().getCurrentCard().getSharePromoCodeTitle() != null) {
				Subject = GalberiaApplication.getAppliation().getCurrentCard().getSharePromoCodeTitle();
				if (Subject.contains("{{referral_code}}")) {
					Subject = Subject.replace("{{referral_code}}", GalberiaApplication.getAppliation().getCurrentUser().getReferralCode());
				}
			}
			// getInviteFrinedType also stores the type in inviteType as a side effect.
			switch (getInviteFrinedType(inviteType2)) {
				case FB_MESSENGER:
					checkMessengerAvailability(message, Subject);
					break;
				case SHARE_POPUP:
					callSharePopup(message, Subject);
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param message
	 * @param subject
	 */
	private void checkMessengerAvailability(String message, String subject) {
		// The Messenger dialog gets the subject as its name, the card's marketing image, the
		// message as its description and the referral path as its link. Otherwise the system
		// chooser is used instead.
		if (isFbMessengerAvailable()) {
			FacebookDialog.MessageDialogBuilder builder =
			        new FacebookDialog.MessageDialogBuilder(this).setName(subject)
			                .setPicture(GalberiaApplication.getAppliation().getCurrentCard().getMarketingImageURL()).setDescription(message)
			                .setLink(GalberiaApplication.getAppliation().getCurrentUser().getReferralPath());

			FacebookDialog shareDialog = builder.build();
			shareDialog.present();
		} else {

			callIntentSharing(message, subject);
		}
	}

	@SuppressWarnings("deprecation")
	protected void showFbLoginPermissionPopup() {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(BaseAuthenticationActivity.this);
		alertBuilder.setTitle(getString(R.string.str_fb_dialog_title));
		// Visit-based screens use the "punches" wording in the message, and all other screens use
		// "points".
		if (this instanceof HomeVisitBasedActivity || this instanceof RewardsVisitBasedActivity) {
			alertBuilder.setMessage(getString(R.string.str_fb_dialog_messsage, getString(R.string.galberia_app_name), getString(R.string.str_punchs)));
		} else {
			alertBuilder.setMessage(getString(R.string.str_fb_dialog_messsage, getString(R.string.galberia_app_name), getString(R.string.str_points)));
		}
		alertBuilder.setNegativeButton(getString(R.string.str_Cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertBuilder.setPositiveButton(getString(R.string.btn_proceed), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				// Starts the Facebook login or update flow that ends in the invite screen.
				connectwithfbForInvitation();

			}
		});

		// Consume all key events so the dialog cannot be dismissed with the back key
		alertBuilder.setOnKeyListener(new AlertDialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});
		AlertDialog dialog = alertBuilder.create();
		dialog.show();
	}

	protected boolean isFbMessengerAvailable() {

		// The builder is created only to ask whether the Messenger dialog can be shown on this
		// device.
		FacebookDialog.MessageDialogBuilder builder = new FacebookDialog.MessageDialogBuilder(this);

		return builder.canPresent();
	}

	protected boolean checkForPromoCode() {
		User user = GalberiaApplication.getAppliation().getCurrentUser();
		// Empty strings count as present here; only nulls fail the check.
		return user != null && user.getReferralCode() != null && user.getReferralPath() != null;
	}

	/**
	 * @param Message
	 * @param sub
	 */
	protected void callSharePopup(String Message, String sub) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		// The text/plain send intent serves only as a template for finding share targets, and Util
		// builds the dialog from those targets.
		List<ResolveInfo> filted_activities = Util.ShareContentList(this, sendIntent);
		Util.ShowShareDialog(this, filted_activities, sub, Message);
	}

	/**
	 * @param Message
	 * @param sub
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void callIntentSharing(String Message, String sub) {
		getResources();
		// The email intent is the chooser's main target, and the matched apps are added as extra
		// initial intents. sendIntent is used only to query text/plain handlers.
		final Intent emailIntent = new Intent();
		emailIntent.setAction(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Message);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, sub);
		emailIntent.setType("message/rfc822");
		final PackageManager pm = getPackageManager();
		final Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		final Intent openInChooser = Intent.createChooser(emailIntent, "Complete action using");
		final List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
		final List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
		for (int i = 0; i < resInfo.size(); i++) {
			// Repackage matching share targets in a LabeledIntent
			ResolveInfo ri = resInfo.get(i);
			final String packageName = ri.activityInfo.packageName;
			// Matching is by substring of the package name. An email client becomes the package of
			// the main email intent. Messaging, Gmail, WhatsApp and Hike packages get their own
			// explicit intents, and every other handler is left out.
			if (packageName.contains("android.email")) {
				emailIntent.setPackage(packageName);
			} else if (packageName.contains("mms") || packageName.contains("android.gm") || packageName.contains("whatsapp")
			        || packageName.contains("hike")) {

				final Intent intent5 = new Intent();
				intent5.setComponent(new ComponentName(packageName, ri.activityInfo.name));
				intent5.setAction(Intent.ACTION_SEND);
				intent5.setType("text/plain");

				if (packageName.contains("mms")) {
					intent5.putExtra(Intent.EXTRA_TEXT, Message);
				} else if (packageName.contains("whatsapp")) {
					intent5.putExtra(Intent.EXTRA_TEXT, Message);
				} else if (packageName.contains("hike")) {

					intent5.putExtra(Intent.EXTRA_TEXT, Message);
				} else if (packageName.contains("android.gm")) {
					intent5.putExtra(Intent.EXTRA_TEXT, Message);
					intent5.putExtra(Intent.EXTRA_SUBJECT, sub);
					intent5.setType("message/rfc822");

				}
				// Labelled with the app's own label and icon so the entry looks native in the
				// chooser.
				intentList.add(new LabeledIntent(intent5, packageName, ri.loadLabel(pm), ri.icon));
			}
		}

		final LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);

		openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
		startActivity(openInChooser);
	}

	protected void callInviteFrndPopup() {
		// With a referral code and path already present, sharing starts at once. Otherwise an
		// UpdateUserRequest is sent first, and sharing starts only once it succeeds.
		if (checkForPromoCode()) {
			sharePromoCode(inviteType);
		} else {
			showProgressDialog(null, getString(R.string.str_updating), false);
			Response.Listener<User> onSuccess = new Response.Listener<User>() {

				@Override
				public void onResponse(User response) {
					dismissProgressDialog();
					sharePromoCode(inviteType);
				}
			};
			Response.ErrorListener onError = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					dismissProgressDialog();
					String errorMessage = null;
					try {
						// Tries the raw response body as UTF-8 first. If that throws, for example
						// because there is no network response, the message falls back to
						// VolleyErrorHelper.
						errorMessage = new String(error.networkResponse.data, "utf-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (errorMessage == null) {
						errorMessage = VolleyErrorHelper.getMessage(error, BaseAuthenticationActivity.this);
					}
					showInfoDialog(getString(R.string.str_Error), getErrorMsg(errorMessage));
				}
			};

			RequestQueue queue = MyVolley.getRequestQueue();
			UpdateUserRequest<User> lRequest = new UpdateUserRequest<User>(this, null, onSuccess, onError);
			queue.add(lRequest);
		}
	}

	protected InviteType getInviteFrinedType(InviteType inviteType) {
		// Acts as a setter as well as a getter: it stores the type it is given and returns it
		// unchanged.
		this.inviteType = inviteType;
		return inviteType;
	}
}
