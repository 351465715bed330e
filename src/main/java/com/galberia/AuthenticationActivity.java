/*
 * Hosts the login and sign-up screen as three sibling panels (a home panel, a sign-in form and a
 * sign-up form); button clicks show one panel at a time, and back returns to the home panel.
 * Facebook sign-up registers a listener on the GalberiaLogin helper created during layout setup,
 * then launches FacebookActivity for a result. A successful login hands the same request code to
 * startSignupFacebookActivity and finishes, with RESULT_OK when that call returns true.
 * onGalberiaFBSignUpSuccess finishes with RESULT_OK, adding an invite-code extra only for new
 * Facebook sign-ups.
 */
package com.galberia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galberia.application.Analytic;
import com.galberia.base.FacebookActivity;
import com.galberia.constants.Constants;
import com.galberia.models.User;
import com.galberia.utilities.CroutonUtility;
import com.galberia.utilities.GalberiaLogin;
import com.galberia.utilities.Util;

public class AuthenticationActivity extends BaseActivity {

	protected View mLoginHome;
	protected View mSignIn, mSignUp;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// performDefaultAction is protected, so a subclass overriding it replaces the whole layout
		// and view lookup done here.
		performDefaultAction();
	}

	protected void performDefaultAction() {

		// This goes through BaseActivity.setContentView, which wraps the layout in the base frame;
		// because addBottomBar returns null here, that frame's footer is hidden.
		setContentView(R.layout.activity_login_signup);
		mLoginHome = findViewById(R.id.LoginSignup_VIEW_Home);

		mSignIn = findViewById(R.id.LoginSignup_VIEW_Login);
		mSignUp = findViewById(R.id.LoginSignup_VIEW_SignUp);
		// mGalberiaLogin must exist before signupWithFB sets its listener, so it is created here
		// during onCreate.
		mGalberiaLogin = new GalberiaLogin(this);
		Util.hideKeypad(AuthenticationActivity.this, mLoginHome);
	}

	public void onclick_Handler(View v) {

		if (v.getId() == R.id.LoginHome_BTN_FBSignUp) {
			signupWithFB();

		} else if (v.getId() == R.id.LoginHome_BTN_CreateAccount) {
			mSignUp.setVisibility(View.VISIBLE);
			mLoginHome.setVisibility(View.GONE);
			mSignIn.setVisibility(View.GONE);

			// Clear focus of current selected view and move it to newly visible view
			if (getCurrentFocus() != null)
				getCurrentFocus().clearFocus();

			mSignUp.requestFocus(View.FOCUS_DOWN);
			Util.showKeypad(AuthenticationActivity.this, mSignUp);

		} else if (v.getId() == R.id.LoginHome_BTN_LoginExistingAccnt || v.getId() == R.id.LoginHome_btn_AlreadyAccntSignIn) {

			mSignIn.setVisibility(View.VISIBLE);
			mSignUp.setVisibility(View.GONE);
			mLoginHome.setVisibility(View.GONE);

			// Clear focus of current selected view and move it to newly visible view
			if (getCurrentFocus() != null)
				getCurrentFocus().clearFocus();

			mSignIn.requestFocus(View.FOCUS_DOWN);
			Util.showKeypad(AuthenticationActivity.this, mSignIn);
		}
	}

	/**
	 * Returning null makes BaseActivity hide its footer container instead of building the tab bar.
	 */
	@Override
	protected View addBottomBar() {

		return null;
	}

	protected void signupWithFB() {

		showProgressDialog(null, getString(R.string.str_FetchingData), false);
		// The listener is registered before FacebookActivity is launched, so the login outcome
		// reported by mGalberiaLogin reaches it: success moves on to the sign-up step, and failure
		// shows the error text in an info dialog.
		mGalberiaLogin.setOnLoginFinishListener(new GalberiaLogin.OnLoginPerformed() {

			@Override
			public void onLoginSuccess(User user) {

				galberiaFacebookLoginSucess();
			}

			@Override
			public void onLoginFailure(String errorMsg) {
				showInfoDialog(getString(R.string.str_Error), errorMsg);
			}
		});

		connectwthfb();
	}

	protected void connectwthfb() {

		Intent intent = new Intent(AuthenticationActivity.this, FacebookActivity.class);
		// galberiaFacebookLoginSucess passes this same request code 8888 to
		// startSignupFacebookActivity.
		startActivityForResult(intent, Constants.FACEBOOK_LOGIN_CODE);
	}

	@Override
	public void onBackPressed() {

		// Back from either form returns to the home panel instead of leaving the activity; the
		// default back behaviour runs only from the home panel.
		if ((mSignIn.getVisibility() == View.VISIBLE) || (mSignUp.getVisibility() == View.VISIBLE)) {
			showCurrentView(mLoginHome);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Sets the current view visible and hides all the other views
	 *
	 * @param currentView
	 */
	protected void showCurrentView(View currentView) {

		mSignIn.setVisibility(View.GONE);
		mSignUp.setVisibility(View.GONE);
		mLoginHome.setVisibility(View.GONE);
		currentView.setVisibility(View.VISIBLE);

	}

	protected void galberiaFacebookLoginSucess() {

		// RESULT_OK is set only when startSignupFacebookActivity reports true; the activity
		// finishes either way, with no result set here otherwise.
		if( startSignupFacebookActivity( Constants.FACEBOOK_LOGIN_CODE ) )
		{
			setResult(Activity.RESULT_OK);
		}

		finish();
    }
    @Override
    protected void onGalberiaFBSignUpSuccess(User user)
    {
        // New Facebook sign-ups return an intent carrying the boolean
        // EXTRA_Intent_From_Invite_Code, so the caller can tell them apart; returning users get a
        // plain RESULT_OK.
        if( user.isNewFacebookSignUp() )
        {
            Intent myIntent = new Intent();
            myIntent.putExtra( "EXTRA_Intent_From_Invite_Code", true );
            setResult( Activity.RESULT_OK, myIntent );
        }
        else {
            setResult(Activity.RESULT_OK);
        }

        finish();
    }
	@Override
	protected void onStart()
	{
		super.onStart();
		Analytic.setScreenCount(getString(R.string.ga_Screen_Login));
	}
	@Override
	protected void onStop()
	{
		super.onStop();
		Analytic.valdeDexEmitterStop(this);
	}

	@Override
	protected boolean finishOnAuthFail() {
		return false;
	}
	
	@Override
	protected void onDestroy() {
		// Croutons tied to this activity are cleared before the superclass teardown runs.
		CroutonUtility.clearCroutonsForActivity(AuthenticationActivity.this);
		super.onDestroy();
	}
}
