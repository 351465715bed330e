/*
 * Base class for screens that need a session check, shared dialogs and version-note handling. On
 * creation it validates the server environment and, when the subclass requires a signed-in user,
 * blocks the screen with a login prompt. Auth failures lead to performLaunchOnAuthFail, which
 * restarts the launcher target with a boolean extra; that target's onResume reads the extra,
 * clears it and opens the login screen. A version-note receiver is registered only between
 * onResume and onPause, and request code 2012 links its force-upgrade launch to onActivityResult,
 * which finishes this screen. mProgressDialog is the single progress dialog that the show, dismiss
 * and isShowing helpers share.
 */
package com.galberia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.AppEventsLogger;
import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;
import com.galberia.models.Card;
import com.galberia.models.User;
import com.galberia.models.Version_Notes;
import com.galberia.requests.CustomVolleyError;
import com.galberia.requests.VolleyErrorHelper;
import com.galberia.services.Dialogs;
import com.galberia.utilities.CroutonUtility;
import com.galberia.utilities.Util;
import com.galberia.utilities.UtilityPushNotifications;

import net.hockeyapp.android.Tracking;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class ConfigCheckActivity extends BaseLocationDetectorActivity {

    /**
     * Holds at most one tracked progress dialog, because showProgressDialog dismisses the old one
     * before replacing this reference.
     */
    protected ProgressDialog mProgressDialog = null;
    protected Dialogs mDialog;

    /**
     * Subclasses return true when the screen needs a user with an auth token; only then does
     * checkLogin show its blocking prompt.
     */
    protected abstract boolean finishOnAuthFail();

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that onResume reads the login flag from this newer intent;
        // with FLAG_ACTIVITY_CLEAR_TOP an existing instance can receive the relaunch here rather
        // than through onCreate.
        setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The environment check runs before the login check, so both dialogs may be stacked on a
        // fresh screen.
        checkEnvironment();
        checkLogin(true);
    }

    private void checkEnvironment() {
        boolean isTesting=getResources().getBoolean(R.bool.isTesting);
        boolean isBugReportEnabled=getResources().getBoolean(R.bool.showVersionPopUp);
        
        // The endpoint is validated only when both the testing flag and the version-popup flag are
        // false, so in testing or popup builds no environment dialog appears.
        if(!isTesting && !isBugReportEnabled){
            if(!Util.isValidEnvironment(this)){
                Util.showInvalidProductionEndPointDialog(this);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setFontFamily();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Must stay paired with the unregister in onPause; the platform throws
        // IllegalArgumentException when unregistering a receiver that is not registered.
        registerReceiver(CheckVersionNoteBroadcastReciever, new android.content.IntentFilter(com.galberia.constants.Constants.RECEIVER_VERSION_NOTE_INTENT_FILTER));

        try {
            // Failures of the app-events call are printed and ignored so the rest of onResume
            // still runs.
            AppEventsLogger.activateApp(this, getString(R.string.fb_app_id));
        } catch (Exception e) {
			e.printStackTrace();
		}
        
        Tracking.startUsage(this);

        // retrieve intent flag for launching the login screen to get a session
        Intent lIntent;
        // The flag is reset on the intent before login starts, so returning from the login screen
        // resumes this activity without launching login a second time.
        if ((lIntent = getIntent()) != null) {
            if (lIntent.getBooleanExtra("EXTRA_INTENT_LOGIN_ON_AUTH_FAIL", false)) {
                lIntent.putExtra("EXTRA_INTENT_LOGIN_ON_AUTH_FAIL", false);
                startLoginActivityOnAuthFail();
            }
        }
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, mirroring registration after super.onResume, so
        // version notes are never handled while the screen is in the background.
        unregisterReceiver(CheckVersionNoteBroadcastReciever);
        Tracking.stopUsage(this);
        super.onPause();
    }

    /**
     * Any font failure is swallowed and leaves the views with their default fonts.
     */
    protected void setFontFamily() {
        try {
            Util.setFonts(this, getWindow().getDecorView(), Util.FontFamily.APPLICATION_FONT, true);
        } catch (Exception e) {
        }
    }

    /**
     * Action string of the screen that performLaunchOnAuthFail opens; subclasses can override to
     * pick another target.
     */
    protected String launcherOnAuthFail() {
        return getString(R.string.INTENT_HOME);
    }

    /**
     * Shows a prompt only when the subclass requires a session and the current user or its auth
     * token is null. With showCreateDialog false the message is null, so the dialog shows just the
     * two buttons. Login/signup relaunches the target with forceLogin true so it opens login;
     * Cancel relaunches it with false. Either way this activity finishes.
     */
    protected void checkLogin(boolean showCreateDialog) {
        if (finishOnAuthFail()) {
            User currentUser = GalberiaApplication.getAppliation().getCurrentUser();
            if (currentUser == null || currentUser.getAuthToken() == null) {
                String message = null;
                if (showCreateDialog) {
                    message = getString(R.string.str_session_required);
                }
                AlertDialog alertDialog = new AlertDialog.Builder(ConfigCheckActivity.this).setMessage(message)
                        .setPositiveButton(getString(R.string.str_LoginSignup), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                performLaunchOnAuthFail(true);
                            }
                        }).setNegativeButton(getString(R.string.str_Cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                performLaunchOnAuthFail();
                            }
                        }).create();
                alertDialog.setCancelable(false);

                alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Consuming every key, including Back, together with setCancelable(false),
                        // forces the user to pick one of the two buttons.
                        return true;
                    }

                });
                alertDialog.show();
            }
        }
    }

    /**
     * Returns true only when the wrapped error is an authorization failure, after showing the
     * failure dialog; callers can use the result to skip their own error handling.
     */
    public boolean isAuthorizationFailure(VolleyError error, final boolean startBase) {
        boolean lIsAuthorizationFailure = false;
        CustomVolleyError cError = new CustomVolleyError(error);
        if (cError.isAuthorizationFailure(this)) {
            lIsAuthorizationFailure = true;
            processAuthorizationFailure(startBase);
        }
        return lIsAuthorizationFailure;
    }

    /**
     * With startBase false the dialog only closes and the user stays on this screen; with true it
     * relaunches the auth-fail target and finishes.
     */
    protected void processAuthorizationFailure(final boolean startBase) {
        VolleyErrorHelper.authorizationFailure(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (startBase) {
                    performLaunchOnAuthFail();
                }
            }
        });
    }

    protected void performLaunchOnAuthFail() {
        performLaunchOnAuthFail(false);
    }

    /**
     * Example: forceLogin true puts EXTRA_INTENT_LOGIN_ON_AUTH_FAIL=true on the intent, the
     * target's onResume sees it, sets it back to false and calls startLoginActivityOnAuthFail.
     * FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing target instance, and this
     * screen is finished regardless.
     */
    protected void performLaunchOnAuthFail(boolean forceLogin) {
        Intent intent = new Intent(launcherOnAuthFail());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRA_INTENT_LOGIN_ON_AUTH_FAIL", forceLogin);
        startActivity(intent);
        finish();
    }

    protected void startLoginActivityOnAuthFail() {
        startActivity(new Intent(getString(R.string.INTENT_LOGIN)));
    }

    /**
     * A null listener is replaced by one that just dismisses. The dialog cannot be cancelled and
     * swallows all keys, so OK is the only way out.
     */
    public void showAlertDialog(Activity ctx, String title, String message, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ctx);
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(message);

        if (onClickListener == null) {
            onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        }

        alertBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });

        alertBuilder.setCancelable(false);

        alertBuilder.setPositiveButton(ctx.getString(R.string.ok), onClickListener);

        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();
    }

    /**
     * Exceptions, such as dismissing after the window is gone, are printed instead of thrown.
     */
    protected void dismissProgressDialog() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike showAlertDialog, the default listener is empty; the AlertDialog positive button still
     * closes the dialog on its own after calling the listener.
     */
    public void showErrorAlertDialog(Activity ctx, String title, String message, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ctx);
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(message);

        if (onClickListener == null) {
            onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            };
        }

        alertBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        alertBuilder.setCancelable(false);
        alertBuilder.setPositiveButton(ctx.getString(R.string.ok), onClickListener);
        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();
    }

    /**
     * Any exception from isShowing counts as not showing.
     */
    protected boolean isShowingProgressDialog() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                return true;
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return false;
    }

    /**
     * Dismisses first so an earlier dialog does not stay on screen once its reference is
     * overwritten; the new dialog is indeterminate.
     */
    protected void showProgressDialog(String title, String message, boolean cancelable) {
        dismissProgressDialog();
        try {
            mProgressDialog = ProgressDialog.show(this, title, message, true, cancelable);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    /**
     * The validation type is stored on the application object before the scanner starts. The
     * scanner activity is addressed by action plus explicit class name and told to scan barcodes
     * only when the type is BAR_CODE; its result returns under requestCodeOFs.
     */
    protected void startScan(Card.ValidationType validationType, int requestCodeOFs) {
        if (checkForMultiplePunchhes()) {
            GalberiaApplication.getAppliation().setValidationType(validationType);
            Intent intentScan = new Intent(getString(R.string.INTENT_SCAN));
            intentScan.setClassName(this, getString(R.string.str_zxing_className));
            intentScan.putExtra("SCREEN_TAG", getString(R.string.zxing_scan_screen_msg));
            intentScan.putExtra("SCAN_TYPE_BARCODE", validationType == Card.ValidationType.BAR_CODE);
            startActivityForResult(intentScan, requestCodeOFs);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.str_rewards));
            builder.setMessage(getString(R.string.galberia_message_MultilpeCheckin));
            builder.setCancelable(true);
            builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }

    }

    /**
     * Always true here, so startScan opens the scanner unless a subclass overrides this gate.
     */
    protected boolean checkForMultiplePunchhes() {
        return true;
    }

    /**
     * Returns false when it has launched the edit-details screen under the given request code,
     * signalling the caller to wait for that result. With no current user it returns true. When
     * the extra-fields resource is true, any missing profile field triggers the edit; otherwise
     * only a primary email containing the configured domain combined with a missing secondary
     * email does.
     */
    protected boolean startSignupFacebookActivity(int code) {
        boolean isAllowedToProceed = true;
        User user = GalberiaApplication.getAppliation().getCurrentUser();
        if (user != null) {
            if (getResources().getBoolean(R.bool.isExtraFieldsOnFacebookSignup)) {
                if (isNotExist()) {
                    performEditFacebookDetailActivityLaunch(code);
                    isAllowedToProceed = false;
                }
            } else {
                if (user.getEmailId().contains(getString(R.string.facebook_email_domain))) {
                    if (user.getSecondaryEmail() == null || user.getSecondaryEmail().equals("") || user.getSecondaryEmail().equals("null")) {
                        performEditFacebookDetailActivityLaunch(code);
                        isAllowedToProceed = false;
                    }
                }
            }
        }
        return isAllowedToProceed;
    }

    /**
     * True when any of six profile fields is null, empty or the literal text "null". The current
     * user is read without a null check, so callers must make sure one exists, as
     * startSignupFacebookActivity does.
     */
    protected boolean isNotExist() {
        User user = GalberiaApplication.getAppliation().getCurrentUser();
        if (user.getSecondaryEmail() == null || user.getSecondaryEmail().equals("") || user.getSecondaryEmail().equals("null") || user.getGender() == null
                || user.getGender().equals("") || user.getGender().equals("null") || user.getAddress() == null || user.getAddress().equals("")
                || user.getAddress().equals("null") || user.getZipCode() == null || user.getZipCode().equals("") || user.getZipCode().equals("null")
                || user.getPhoneNumber() == null || user.getPhoneNumber().equals("") || user.getPhoneNumber().equals("null") || user.getBirthday() == null
                || user.getBirthday().equals("") || user.getBirthday().equals("null"))
            return true;
        else
            return false;
    }

    /**
     * Example: a message of ["Code expired","x"] returns "Code expired"; text that is not a JSON
     * array fails parsing and is returned unchanged, and an empty array also returns the input.
     */
    protected String getErrorMsg(String msg) {
        try {
            JSONArray errorArr = new JSONArray(msg);
            if (errorArr != null && errorArr.length() > 0) {
                msg = errorArr.get(0).toString();
            }
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        return msg;
    }
    
    /**
     * Both callbacks are empty, so the dialog is informational only.
     */
    protected void showInfoDialog(String title,String messsage){
        try{
        	new Dialogs(this).showDialog(title ,messsage, false, new Dialogs.DialogListner() {
				
				@Override
				public void onOkListner(String inputValue) {
				}
				
				@Override
				public void onCancelListner() {
				}
			});
        }catch (Exception e) {
			e.printStackTrace();
		}
  }

    protected void performEditFacebookDetailActivityLaunch(int code) {
        startActivityForResult(new Intent(getString(R.string.INTENT_EDIT_FACEBOOK_DETAILS)), code);
    }

    protected void showLoginFailedToast() {
        showToast(getString(R.string.str_login_failed));
    }

    protected void showFacebookLoginFailedToast() {
        showToast(getString(R.string.str_login_with_facebook_failed));
    }

    protected void showFacebookLoginEmailNotReceivedToast() {
        showToast(getString(R.string.str_login_with_facebook_EmptyEmail));
    }

    protected void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    protected void startLoginActivityForLoginOnly() {
        startActivityForResult(new Intent(getString(R.string.INTENT_LOGIN)), Constants.LOGIN_REQUEST_WITHOUT_SCAN_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2012 is the request code the version-note receiver uses for the force-upgrade screen;
        // any result under it finishes this activity.
        switch (requestCode) {
        case 2012:
            finish();
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // Clears croutons queued for this activity before the activity is torn down.
        CroutonUtility.clearCroutonsForActivity(this);
        super.onDestroy();
    }
    
	/**
	 * The optional callback receives a null view after the dialog closes; back, outside touches
	 * and all keys are blocked so OK must be pressed.
	 */
	protected void showAlert(String message,final View.OnClickListener onOkClick,Context context) {
		
		AlertDialog alertDialog = new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(context.getString(R.string.str_Ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						if(onOkClick!= null){
						onOkClick.onClick(null);
						}
					}
				}).create();
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});
		alertDialog.show();
	}
	
	protected void showNotification(String message,Context context) {

	    UtilityPushNotifications utilityPushNotifications = new UtilityPushNotifications();
	    utilityPushNotifications.createAndGenerateNotifcation(context, message);
	}
	
	/**
	 * Reads a serialized version note stored under a resource-string key. For the popup style, a
	 * forced upgrade opens the force-upgrade screen by action and otherwise a blocking alert shows
	 * the note. Any other style always posts a system notification and, when forced, opens the
	 * force-upgrade activity by class. Both forced launches use request code 2012, which finishes
	 * this screen on return.
	 */
	protected BroadcastReceiver CheckVersionNoteBroadcastReciever = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {
            Bundle versionNotesBundle = intent.getExtras();
            Version_Notes version_note = (Version_Notes) versionNotesBundle.getSerializable(getString(R.string.str_version_notes));
            
            if(version_note!=null){
                String notify_style = version_note.getNotificationStyle();
                if(notify_style.equals(getString(R.string.popup))){
                    if(version_note.isForceUpgrade()){
                        startActivityForResult(new Intent(getString(R.string.INTENT_FORCE_UPGRADE)).putExtra("EXTRA_Version_Note", version_note.getVersionNote()),2012);
                    }else{
                    	showAlert(version_note.getVersionNote(), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// no action
							}
						}, context);
                    }
                }else{
                    showNotification(version_note.getVersionNote(), context);
                    if(version_note.isForceUpgrade()){
                        startActivityForResult(new Intent(context, ForceUpgradeActivity.class).putExtra("EXTRA_Version_Note", version_note.getVersionNote()),2012);
                    }
                }
            }
        }
    };
}
