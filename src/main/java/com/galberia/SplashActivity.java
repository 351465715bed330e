/*
 * Splash screen that decides where the app goes at launch. Online, onCreate starts location
 * updates, resets the cached check-in, logs signing-key hashes and shows the version name, and
 * each onResume requests the card list. A successful response keeps the first card, pre-caches
 * redeemable images, and either checks the server version note or goes straight to
 * launchHomeActivity, which routes to home or to a detail-verification screen. Offline, a
 * four-second timer goes home if the application already holds a card, else shows an alert whose
 * OK finishes. The card request, version request and timer are cancelled on back press and
 * destroy.
 */
package com.galberia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.galberia.application.Analytic;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.constants.Constants;
import com.galberia.models.Card;
import com.galberia.models.RedeemableItem;
import com.galberia.models.Version_Notes;
import com.galberia.requests.CardAccountsRequest;
import com.galberia.requests.CustomVolleyError;
import com.galberia.requests.VersionRequest;
import com.galberia.services.AsyncHandler;
import com.galberia.services.BackgroundServiceUpdateUser;
import com.galberia.utilities.Util;
import com.galberia.utilities.UtilityPushNotifications;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class SplashActivity extends ConfigCheckActivity {


	/**
	 * Kept so cancelRequests can cancel it; replaced by a new request on every resume that has
	 * connectivity.
	 */
	protected CardAccountsRequest<ArrayList<Card>> lCardRequest;
	
	protected AsyncHandler handler;

	private CountDownTimer countDownTimer;

	protected VersionRequest<Version_Notes> lVersionNotesRequest;

 	/**
 	 * First card from the most recent successful card response; null until then.
 	 */
 	protected Card mCurrentCard = null;

	/**
	 * Shared loader instance used to pre-fetch redeemable images into its memory and disk caches.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);

		// Offline, nothing is fetched here; onResume also skips the fetch while checkConnectivity
		// is false, so only the timer decides what happens next.
		if (!checkConnectivity()) { // No network connection
			performNoConnectionAction();
		} else {

			setShowErrorDialogForGooglePlayService(false);
			startLocationUpdates();

			//Refresh checkin details on app restart
			GalberiaApplication.getAppliation().setCheckinDirty(true);
			// Clearing the check-in details together with the dirty flag makes the next screen
			// reload them instead of using stale data.
			GalberiaApplication.getAppliation().setCheckinDetails(null);
			createProductionKey();
			processDefaultBehaviour();

		}
		// Start Backgroud services to upadte user as new format
		try {
			// Runs whether or not the device is online, and only for a logged-in user with the
			// resource flag set; any exception is printed so the splash flow continues.
			if (GalberiaApplication.getAppliation().getCurrentUser() != null && getResources().getBoolean(R.bool.isLoginDataUpdate)) {
				startServicesUserUpdate();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Non-cancellable exit path: OK dismisses the dialog and finishes the activity.
	 */
	protected void showConnectionAlert() {
		showAlertDialog(SplashActivity.this, null, getResources().getString(R.string.internet_connection_failed), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Cancels pending requests first so their listeners do not navigate after the user has
		// left.
		cancelRequests();
		super.onBackPressed();
	}

	protected void performNoConnectionAction() {

		// Interval equals total duration, so onTick does no work and onFinish fires once after
		// 4000 ms.
		countDownTimer = new CountDownTimer(4000, 4000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Do nothing
			}

			@Override
			public void onFinish() {
				// A card already held by the application lets the user reach home without network;
				// otherwise the only option is the closing alert.
				if (GalberiaApplication.getAppliation().getCurrentCard() != null) {
					launchHomeActivity();
				} else {
					showConnectionAlert();
				}
			}
		};
		countDownTimer.start();
	}

	protected boolean checkConnectivity() {
		return Util.hasInternetAccess(this);
	}

	/**
	 * Logs the SHA hash of each signing certificate of the app.
	 */
	private void createProductionKey() {
		try {
			// Hashes each signing certificate with the "SHA" digest and logs it Base64-encoded; a
			// missing package or algorithm is ignored silently.
			PackageInfo info = getPackageManager().getPackageInfo(getApplication().getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
        /* no-op */
		} catch (NoSuchAlgorithmException e) {
        /* no-op */
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Analytic.setScreenCount(getString(R.string.ga_Screen_Splash));
	}

	@Override
	protected void onStop() {
		super.onStop();
		//Stop valdeDexAnalytics
		Analytic.valdeDexEmitterStop(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after onCreate and again on every return to this screen, so each resume issues a
		// fresh card request.
		if (checkConnectivity()) {
			performFetchOperation();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2012 is used by both force-upgrade launches in checkVersionNote; any result
		// from them finishes the splash.
		switch (requestCode) {
		case 2012: {
				finish();
			break;
		}
		}
	}

	protected void processDefaultBehaviour() {
		// Loads app-specific configuration before anything reads it, then shows the version text
		// if the manifest version could be read.
		AppSpecificConstatnts.setGalberiaConfigs(this);

		String versionName = getVersionName();
		if (versionName != null) {
			TextView vTextView = (TextView) findViewById(R.id.SplashScreen_tv_version_name);
			vTextView.setText(getText(R.string.version_Name) + versionName); 
		}
	}

	/**
	 * Returns null if the package info lookup throws, which makes processDefaultBehaviour leave
	 * the version label unchanged.
	 */
	protected String getVersionName() {
		String versionName = null;
		try {
			// fetch build version from AndroidManifest file
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return versionName;
	}

	
	protected void performFetchOperation() {
		
		Response.Listener<ArrayList<Card>> onSuccess = new Response.Listener<ArrayList<Card>>() {

			@Override
			public void onResponse(ArrayList<Card> cardList) {
				try {
					// An empty card list throws here. The catch below tells it, and OK finishes the
					// app.
					mCurrentCard = cardList.get(0);
					// Reads redeemables from the application's current card, not from
					// mCurrentCard.
					cacheRedeemableImages();
					
					// When the resource flag is off, the version check is skipped entirely and
					// navigation happens at once.
					if (getResources().getBoolean(R.bool.showVersionPopUp)) {
						checkVersionNote();	
					} else {
						launchHomeActivity();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					showAlertDialog(SplashActivity.this, null, getString(R.string.str_TechnicalIssue), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
				}

			}

		private void cacheRedeemableImages() {
			
			
			final ArrayList<RedeemableItem> mRedeemables = GalberiaApplication.getAppliation().getCurrentCard().getRedeemables();
			
			
			if (mRedeemables != null && mRedeemables.size() > 0) 
			{
				// Images are only loaded into the caches here, with no target view, so later
				// screens can show them without waiting.
				DisplayImageOptions optionsCard = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
				
				for (int i = 0; i < mRedeemables.size(); i++) {
					final RedeemableItem currentItem = mRedeemables.get(i);
					
					imageLoader.loadImage(currentItem.getImage(),optionsCard,new ImageLoadingListener() {
						
						
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							
						}
						
						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
							// Failures are only logged; one failed image does not stop the loop or
							// the splash flow.
							Log.e("Image loading error", arg2.toString());
						}
						
						@Override
						public void onLoadingComplete(String arg0, View arg1, Bitmap bmp) {
							
						}
						
						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
							
						}
					});
						}
					}
			}
		};

		Response.ErrorListener onError = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				try {
					// An authorization failure finishes the screen. Any other error while online
					// shows the error message and OK finishes the app. Offline, a cached card
					// continues to home, otherwise the error message is shown and OK finishes the app.
					if (!isAuthorizationFailure(arg0, true)) {
						// Online error: the message comes from CustomVolleyError and OK finishes.
						if (checkConnectivity()) {
							showAlertDialog(SplashActivity.this, null, new CustomVolleyError(arg0).getErrorMessage(), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									finish();
								}
							});
						} else {
							
							// Offline error falls back to a card cached by the application, same
							// as the no-connection timer.
							if (GalberiaApplication.getAppliation().getCurrentCard() != null) {
								launchHomeActivity();
							} else {
								showAlertDialog(SplashActivity.this, null, new CustomVolleyError(arg0).getErrorMessage(), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										finish();
									}
								});
								
							}

						}
					} else {
						// Authorization failures finish immediately; finishOnAuthFail returning
						// false leaves that decision to this listener.
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
			
			
		
	
		// The listeners above run when this request completes; the returned request is stored for
		// cancellation.
		lCardRequest = Card.getCardBasedOnKey(this, onSuccess, onError);
	}

	
protected void launchHomeActivity()
{
	// The external analytics emitter is initialised only when enabled, just before leaving the
	// splash.
	if (Analytic.isExternalAnalyticsValdeDexEnable()) {
		//Initialises ValdeDex analytics
		Analytic.initValdeDexAnalytics(this);
	}
	// Location updates started in onCreate are stopped here, before any navigation away.
	stopLocationUpdates();		
	checkForVerifyDetailScreen();

}

protected void checkForVerifyDetailScreen() {
	// With no logged-in user there is nothing to verify, so home opens directly.
	if (GalberiaApplication.getAppliation().getCurrentUser() == null) {
		startRewardsActivity();
	} else {
		// The verification prompt applies only when the shared-pref check flag is set and the
		// stored status equals the not-verified string. Facebook users go through request code
		// 8888. Galberia users open the edit-details intent and the splash screen finishes.
		if (GalberiaApplication.getAppliation().getDeviceResourceHandler().getBooleanFromSharedPref(Constants.SHARED_PREF_CHECK_FOR_DETAIL_VERIFICATION, false)) {
			// A user matching neither isFbUser nor isGalberiaUser gets no navigation from this
			// branch.
			if (GalberiaApplication.getAppliation().getDeviceResourceHandler().getDataFromSharedPref(Constants.SHARED_PREF_IS_VERFIED_DETAILS).equals(getString(R.string.str_not_verified))) {
				if (GalberiaApplication.getAppliation().getCurrentUser().isFbUser()){
					performEditFacebookDetailActivityLaunch(8888);
				}
				else if (GalberiaApplication.getAppliation().getCurrentUser().isGalberiaUser())
				{
					startActivity(new Intent(getString(R.string.INTENT_EDIT_FACEBOOK_DETAILS)));
					finish();
				}
			} else {
				startRewardsActivity();
			}
		} else {
			startRewardsActivity();
		}
	}
}

/**
 * Starts the background user-update service with an explicit intent; no result is returned to this
 * screen.
 */
protected void startServicesUserUpdate()
{
	Log.e("Services call", "Services call");
	Intent serviceintent = new Intent(this, BackgroundServiceUpdateUser.class);
	startService(serviceintent);
	
}

protected void startRewardsActivity() {
	
	// Opens home by intent action taken from a string resource and removes the splash from the
	// back stack.
	Intent intent = new Intent(getString(R.string.INTENT_HOME));
	startActivity(intent);
	finish();
}


	@Override
	protected void onDestroy() {

		cancelRequests();
		// The timer exists only on the offline path, hence the null check.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();

	}

	protected void cancelRequests() {
		// Each request is cancelled only if it exists and is not already cancelled, so repeated
		// calls from back press and destroy are harmless.
		if (lCardRequest != null && !lCardRequest.isCanceled()) {
			lCardRequest.cancel();
		}

	
		if (lVersionNotesRequest != null && !lVersionNotesRequest.isCanceled()) {
			lVersionNotesRequest.cancel();
		}
	}

	@Override
	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();

	}

	protected void checkVersionNote() {

		/***
		 * Shows the update notice for the server version.
		 * 
		 */

		final Response.Listener<Version_Notes> onSuccess = new Response.Listener<Version_Notes>() {

			@Override
			public void onResponse(Version_Notes version) {
				try {
					if (version != null) {
						String notify_style = version.getNotificationStyle();

						// A null notification style throws here and the catch only prints the
						// trace, so no navigation follows.
						if (notify_style.equals(getString(R.string.popup))) {

							// Popup style with force upgrade records an analytics event and opens
							// the upgrade screen by intent action; its result finishes the splash
							// through onActivityResult.
							if (version.isForceUpgrade()) {
								Analytic.sendEvent(getString(R.string.ga_Screen_Splash), getString(R.string.ga_event_ForceUpdate), getString(R.string.ga_event_ForceUpdate),
										getString(R.string.ga_action_ForceUpdate), null);
								startActivityForResult(new Intent(getString(R.string.INTENT_FORCE_UPGRADE)).putExtra("EXTRA_Version_Note", version.getVersionNote()), 2012);
							} else {
								// Optional upgrade: the blocking alert's OK goes home only when
								// Util.isValidEnvironment passes, otherwise the invalid endpoint
								// dialog is shown.
								showAlert(version.getVersionNote(), new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										if (Util.isValidEnvironment(SplashActivity.this)) {
											launchHomeActivity();
										} else {
											Util.showInvalidProductionEndPointDialog(SplashActivity.this);
										}
									
									}
								});

							}
						} else {
							// Non-popup styles post the note as a system notification instead of a
							// dialog, then follow the same force or optional branching.
							showNotification(version.getVersionNote());
							if (version.isForceUpgrade()) {
								
								// Here the upgrade screen is started by explicit class rather than
								// intent action, with the same request code 2012.
								startActivityForResult(
										new Intent(SplashActivity.this, ForceUpgradeActivity.class).putExtra("EXTRA_Version_Note", version.getVersionNote()),
										2012);
							} else {
								if (Util.isValidEnvironment(SplashActivity.this)) {
								launchHomeActivity();
							} else {
									Util.showInvalidProductionEndPointDialog(SplashActivity.this);
								}
							} 
						}
					} else {
						
						// A null version response is treated like no update and goes on to the
						// environment check.
						if (Util.isValidEnvironment(SplashActivity.this)) {
							launchHomeActivity();
						} else {
							Util.showInvalidProductionEndPointDialog(SplashActivity.this);
						}
						
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		final Response.ErrorListener onError = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				// On failure only a warning is logged; no navigation follows from this listener.
				Log.w("VolleyError", new CustomVolleyError(arg0).getErrorMessage());

			}
		};

		// Uses the application context for the request rather than this activity.
		lVersionNotesRequest = Version_Notes.getServerVersion(getApplicationContext(), onSuccess, onError);
	}

	protected void showAlert(String Message, final View.OnClickListener onOkClick) {
		final AlertDialog lAlertDialog = new AlertDialog.Builder(this).setMessage(Message).setPositiveButton(getString(R.string.str_Ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				if (onOkClick != null) {
					// The wrapped listener receives a null view, so it must not rely on its
					// argument.
					onOkClick.onClick(null);
				}
			}
		}).create();
		// Together with the key listener below, the only way out of this dialog is the OK button.
		lAlertDialog.setCancelable(false);
		lAlertDialog.setCanceledOnTouchOutside(false);
		// Swallow all key events so the dialog cannot be dismissed with the back key
		lAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes every key, including back, before the dialog handles it.
				return true;
			}
		});
		lAlertDialog.show();

	}

	protected void showNotification(String message) {

		// Delegates to UtilityPushNotifications to build and post the notification for this
		// context.
		new UtilityPushNotifications().createAndGenerateNotifcation(this, message);

	}

	@Override
	protected boolean finishOnAuthFail() {
		return false;
	}
}
