/*
 * Login screen that checks the email and password fields, sets a result listener on mGalberiaLogin
 * and starts the login only when the device reports internet access. On success it chooses the
 * next screen. If the current user lacks a first name, last name or presentable email, it stores
 * the user type in shared preferences and opens the edit-details screen. Otherwise it opens the
 * home screen with SHOW_INVITE_CODE set to true. The hosting activity is finished on both paths,
 * but the cancel button opens home without finishing it.
 */
package com.galberia.continental.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;
import com.galberia.continental.CustomGalberiaLoginActivity;
import com.galberia.continental.R;
import com.galberia.models.User;
import com.galberia.services.DeviceResourceHandler;
import com.galberia.services.Validator;
import com.galberia.utilities.CroutonUtility;
import com.galberia.utilities.GalberiaLogin;
import com.galberia.utilities.Util;
import com.galberia.views.GalberiaLoginView;

import java.util.Locale;

public class CustomGalberiaLoginView extends GalberiaLoginView implements
        android.view.View.OnClickListener {

    private TextView LoginHome_BTN_LoginnotAccnt;

    /**
     * A separate handler built from this view's context: startHomeScreen writes through it, while
     * galberiaLoginSuccess writes through the application's handler.
     */
    DeviceResourceHandler deviceResourceHandler;

    public CustomGalberiaLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        deviceResourceHandler = new DeviceResourceHandler(context);
        LoginHome_BTN_LoginnotAccnt = (TextView) findViewById(R.id.LoginHome_BTN_LoginnotAccnt);
        // The email field takes focus as soon as the view is built.
        editTextGalberiaAccountSignInEmail.requestFocus();
    }

    @Override
    protected void galberiaLoginSuccess() {

        // mContext must be a CustomGalberiaLoginActivity, because it is cast and finished on both
        // paths. The user-type flag is stored before the edit screen starts, so that screen can
        // read it.
        if (isNotExistLogin()) { // if first name, last name or email is not set
            // then we have to go to edit profile screen to
            // update info

            // set current user type
            GalberiaApplication
                    .getAppliation()
                    .getDeviceResourceHandler()
                    .addToSharedPref(
                            Constants.SHARED_PREF_CHECK_FOR_CURRENT_USER,
                            mContext.getResources().getString(
                                    R.string.str_galberia_user_login));

            ((Activity) mContext).startActivity(new Intent(mContext
                    .getString(R.string.INTENT_EDIT_FACEBOOK_DETAILS)));

        } else {
            startHomeScreen();
        }

        ((CustomGalberiaLoginActivity) mContext).finish();
    }

    /**
     * The SHOW_INVITE_CODE flag is stored before the home activity is started, so that screen can
     * already read it. Finishing the activity is left to the caller.
     */
    private void startHomeScreen() {

        Intent intentHome = new Intent(mContext.getString(R.string.INTENT_HOME));
        deviceResourceHandler.addToSharedPref("SHOW_INVITE_CODE",
                true);
        mContext.startActivity(intentHome);
    }

    /**
     * Only btnCancel is handled; clicks on any other id do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                startHomeScreen();
                break;

            default:
                break;
        }
    }

    @Override
    public void performGalberiaLogin() {

        if (mValidator.isEditTextEmpty(editTextGalberiaAccountSignInEmail,
                editTextGalberiaAccountSignInPassword)) {
            mDialog.showDialog(getResources().getString(
                    R.string.info_text_enterallfld));
        } else {
            String email = editTextGalberiaAccountSignInEmail.getText().toString()
                    .toLowerCase(Locale.ROOT);
            if (!Validator.isValidEmail(email)) {
                mDialog.showDialog(mContext.getString(R.string.str_login_valid_email));
            } else {
                String password = editTextGalberiaAccountSignInPassword
                        .getText().toString();
                // The listener is replaced on every attempt and set before the request starts, so
                // a fast response still finds it.
                mGalberiaLogin.setOnLoginFinishListener(new GalberiaLogin.OnLoginPerformed() {
                    @Override
                    public void onLoginSuccess(User user) {
                        galberiaLoginSuccess();
                    }

                    @Override
                    public void onLoginFailure(String errorMsg) {
                        mDialog.showDialog(errorMsg);
                    }
                });

                // When offline, only a crouton is shown and no request is made.
                if (Util.hasInternetAccess(mContext)) {
                    mGalberiaLogin.performCustomerLogin(email,
                            password);
                } else {
                    CroutonUtility.showCustomCroutonView(mContext);
                }
            }
        }
    }

    /**
     * This method will check that user has completed his/her details like first
     * name, last name and email
     *
     * @return true if first name, last name or email is not added
     */
    @Override
    protected boolean isNotExistLogin() {
        // The current user is dereferenced directly, so one must be set by the time login
        // succeeds. Any one missing field is enough: first name "Ann", last name "" and an email
        // present give true.
        User user = GalberiaApplication.getAppliation().getCurrentUser();
        if (user.getFirstName() == null || user.getFirstName().isEmpty()
                || user.getLastName() == null || user.getLastName().isEmpty()
                || User.getPresentableEmail(user).isEmpty()
                ) {
            return true;
        }
        return false;
    }

}
