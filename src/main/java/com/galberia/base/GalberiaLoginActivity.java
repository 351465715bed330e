/*
 * Presents a login screen with three panels (home, sign-in and sign-up), and the click handler and
 * back key keep one of them visible at a time. Facebook sign-up shows a progress dialog, registers
 * result callbacks on the login helper and then starts FacebookActivity for a result. That result
 * comes back through onActivityResult under the Facebook request code and is handed to the base
 * class. The activity closes with RESULT_OK once the Facebook flow succeeds, and adds an
 * invite-code extra for first-time Facebook sign-ups.
 */
package com.galberia.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galberia.BaseActivity;
import com.galberia.R;
import com.galberia.application.Analytic;
import com.galberia.constants.Constants;
import com.galberia.models.User;
import com.galberia.utilities.GalberiaLogin;
import com.galberia.utilities.Util;

@Deprecated
public class GalberiaLoginActivity extends BaseActivity {

	/**
	 * Panel views taken from the layout in performDefaultAction; they stay null until it has run,
	 * and the click and back handlers both read them.
	 */
	protected View mLoginHome, mSignIn, mSignUp;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		performDefaultAction();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galberia.BaseActivity#addBottomBar()
	 */
	@Override
	protected View addBottomBar() {
		return null;
	}

	protected void performDefaultAction() {

		// The layout must be set before the findViewById calls below, which would otherwise return
		// null.
		setContentView(R.layout.activity_login_signup);

		mLoginHome = findViewById(R.id.LoginSignup_VIEW_Home);
		mSignIn = findViewById(R.id.LoginSignup_VIEW_Login);
		mSignUp = findViewById(R.id.LoginSignup_VIEW_SignUp);

		//Init GalberiaLogin
		mGalberiaLogin = new GalberiaLogin(this);
		
		//Hide the keypad
		Util.hideKeypad(this, mLoginHome);

	}

	public void onclick_Handler(View v) {

		if (v.getId() == R.id.LoginHome_BTN_FBSignUp) {

			// FB Sign up
			signupWithFB();

		} else if (v.getId() == R.id.LoginHome_BTN_CreateAccount) {

			// Galberia Sign up
			mSignUp.setVisibility(View.VISIBLE);
			mLoginHome.setVisibility(View.GONE);
			mSignIn.setVisibility(View.GONE);

			// Focus is cleared first so the focus request below moves into the newly shown panel
			// and the keypad opens for it.
			if(getCurrentFocus()!=null){
				getCurrentFocus().clearFocus();
			}
			
			mSignUp.requestFocus(View.FOCUS_DOWN);
			Util.showKeypad(this, mSignUp);

		} else if (v.getId() == R.id.LoginHome_BTN_LoginExistingAccnt || v.getId() == R.id.LoginHome_btn_AlreadyAccntSignIn) {

			// Galberia Sign in
			mSignIn.setVisibility(View.VISIBLE);
			mSignUp.setVisibility(View.GONE);
			mLoginHome.setVisibility(View.GONE);

			if(getCurrentFocus()!=null){
				getCurrentFocus().clearFocus();
			}
			
			mSignIn.requestFocus(View.FOCUS_DOWN);
			Util.showKeypad(this, mSignIn);

		}

	}

	protected void signupWithFB() {
		showProgressDialog(null, getString(R.string.str_FetchingData), false);
		// Callbacks are registered before the Facebook activity starts; success leads to
		// galberiaFacebookLoginSucess, failure to an error dialog with the helper's message.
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
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galberia.BaseActivity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

		// Results under the Facebook request code are passed with their extras to the base class
		// sign-up; every other request code goes to the base handler.
		case Constants.FACEBOOK_LOGIN_CODE:
			signupWithFacebook(data.getExtras(), Constants.FACEBOOK_LOGIN_CODE);
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.galberia.BaseActivity#startSignupFacebookActivity(int)
	 */
	@Override
	protected boolean startSignupFacebookActivity(int requestCode) {
		boolean result = super.startSignupFacebookActivity(requestCode);

		// When the base class could not start the sign-up activity, this screen closes itself.
		if (result == false)
			finish();

		return result;

	}

	protected void connectwthfb()
	{

		Intent facebookIntent =
			new Intent(this, FacebookActivity.class);

		startActivityForResult(facebookIntent, Constants.FACEBOOK_LOGIN_CODE);

	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Back from the sign-in or sign-up panel returns to the home panel; only from the home
		// panel does it leave the activity.
		if(mSignIn.getVisibility()==View.VISIBLE || mSignUp.getVisibility()==View.VISIBLE){	//show home screen
			showCurrentView(mLoginHome);
		}else{
			super.onBackPressed();
		}

	}

	/**
	 * Show current view on LoginSignUp page
	 * @param view
	 */
	protected void showCurrentView(View view) {
		// All three panels are hidden before the requested one is shown, so exactly one is visible
		// afterwards.
		mSignIn.setVisibility(View.GONE);
		mSignUp.setVisibility(View.GONE);
		mLoginHome.setVisibility(View.GONE);
		view.setVisibility(View.VISIBLE);
	}

	@Override
	protected boolean finishOnAuthFail() {

		return false;
	}

	protected void galberiaFacebookLoginSucess() {

		// RESULT_OK is set only when the sign-up activity started; finish is reached either way,
		// so a failed start leaves the default result.
		if (startSignupFacebookActivity(Constants.FACEBOOK_LOGIN_CODE))
			setResult(RESULT_OK);

		finish();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galberia.BaseActivity#onGalberiaFBSignUpSuccess(com.galberia.models.User)
	 */
	@Override
	protected void onGalberiaFBSignUpSuccess(User user) {

		// check user sign up in galberia app for first time or not
		if (user.isNewFacebookSignUp()){
			// A first-time Facebook sign-up returns an intent with the invite-code flag set to
			// true; returning users get RESULT_OK without data.
			Intent myIntent = new Intent();
			myIntent.putExtra("EXTRA_Intent_From_Invite_Code", true);
			setResult(RESULT_OK, myIntent);
		}else{
			setResult(RESULT_OK);
		}
		

		finish();

	}

	@Override
	protected void onStart() {
		// The login screen view is recorded each time the activity starts.
		super.onStart();
		// Setting screen view for Google Analytic
		Analytic.setScreenCount(getString(R.string.ga_Screen_Login));
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The analytics emitter is stopped each time the activity stops.
		Analytic.valdeDexEmitterStop(this);
	}
}
