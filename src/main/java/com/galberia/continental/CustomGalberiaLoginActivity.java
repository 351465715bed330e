/*
 * Shows a login screen with two panels, sign-in and sign-up, only one of which is visible at a
 * time. The "From" intent extra picks the first panel, and onclick_Handler switches between them
 * and clears the fields of the panel being left. For Facebook, signupWithFB registers a listener
 * on mGalberiaLogin and then starts FacebookActivity for a result. A successful login goes to
 * onGalberiaFBSignUpSuccess, which opens the edit-details screen when the current user has no
 * first or last name, and otherwise the invite-code or home screen. onActivityResult also routes
 * results for LOGIN_CODE to the invite-code or home screen.
 */
package com.galberia.continental;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galberia.AuthenticationActivity;
import com.galberia.application.GalberiaApplication;
import com.galberia.base.FacebookActivity;
import com.galberia.constants.Constants;
import com.galberia.continental.utilities.CustomTypefaceSpan;
import com.galberia.models.User;
import com.galberia.utilities.GalberiaLogin;
import com.galberia.utilities.Util;

public class CustomGalberiaLoginActivity extends AuthenticationActivity
{
	TextView	txtAlreadyAccntSignIn,txtNotAccntSignIn;
	EditText	LoginHome_et_FirstNamePunchAcnt,LoginHome_et_LastNamePunchAcnt,LoginHome_et_EmailPunchAcnt,LoginHome_et_Password,LoginHome_et_ConfirmPassword,LoginHome_et_phoneNumber;
	TextView	LoginHome_et_Birthdate,LoginHome_et_Anniversarydate;
	EditText	LoginHome_et_EmailGalberiaSignIn,LoginHome_et_PasswordGalberiaSignIn;
	/**
	 * Request code that onActivityResult compares against requestCode; other codes are left to the
	 * superclass.
	 */
	private static final int LOGIN_CODE	=	10;
	private boolean isNewSignUp;
	private String from;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		performDefaultAction();
	}
	/**
	 * will be used to implement Default Action
	 */
	@Override
	protected void performDefaultAction()
	{
		// The layout must be set and every view field assigned before setspannableText runs,
		// because it writes into txtAlreadyAccntSignIn and txtNotAccntSignIn.
		setContentView(R.layout.activity_login_signup);
		mSignIn = findViewById(R.id.LoginSignup_VIEW_Login);
		mSignUp = findViewById(R.id.LoginSignup_VIEW_SignUp);
		// Sign-up fields are looked up inside mSignUp and sign-in fields inside mSignIn, so each
		// id only has to be unique within its panel.
		LoginHome_et_FirstNamePunchAcnt = (EditText) mSignUp.findViewById(R.id.LoginHome_et_FirstNamePunchAcnt);
		LoginHome_et_LastNamePunchAcnt = (EditText) mSignUp.findViewById(R.id.LoginHome_et_LastNamePunchAcnt);
		LoginHome_et_EmailPunchAcnt = (EditText) mSignUp.findViewById(R.id.LoginHome_et_EmailPunchAcnt);
		LoginHome_et_Password = (EditText) mSignUp.findViewById(R.id.LoginHome_et_Password);
		LoginHome_et_ConfirmPassword = (EditText) mSignUp.findViewById(R.id.LoginHome_et_ConfirmPassword);
		LoginHome_et_phoneNumber = (EditText) mSignUp.findViewById(R.id.LoginHome_et_phoneNumber);
		txtAlreadyAccntSignIn = (TextView) findViewById(R.id.LoginHome_btn_AlreadyAccntSignIn);
		txtNotAccntSignIn = (TextView) findViewById(R.id.LoginHome_BTN_LoginnotAccnt);
		LoginHome_et_Birthdate = (TextView) mSignUp.findViewById(R.id.LoginHome_et_Birthdate);
		LoginHome_et_Anniversarydate = (TextView) mSignUp.findViewById(R.id.LoginHome_et_Anniversarydate);
		LoginHome_et_EmailGalberiaSignIn = (EditText) mSignIn.findViewById(R.id.LoginHome_et_EmailGalberiaSignIn);
		LoginHome_et_PasswordGalberiaSignIn = (EditText) mSignIn.findViewById(R.id.LoginHome_et_PasswordGalberiaSignIn);
		mGalberiaLogin = new GalberiaLogin(this);
		setspannableText();
		// With no "From" extra, neither panel's visibility is changed and the layout's defaults
		// stay in place. Only the exact value "SignUp" opens sign-up; any other value opens
		// sign-in.
		from = getIntent().getStringExtra("From");
		if (from != null) {
			if (from.equals("SignUp")) {

				mSignUp.setVisibility(View.VISIBLE);
				mSignIn.setVisibility(View.GONE);
				// getCurrentFocus returns null when no view has focus, so it is checked before
				// clearFocus is called.
				if (getCurrentFocus() != null)
					getCurrentFocus().clearFocus();
				mSignUp.requestFocus(View.FOCUS_DOWN);
				Util.showKeypad(CustomGalberiaLoginActivity.this, mSignUp);
			} else {
				mSignIn.setVisibility(View.VISIBLE);
				mSignUp.setVisibility(View.GONE);
				if (getCurrentFocus() != null)
					getCurrentFocus().clearFocus();
				mSignIn.requestFocus(View.FOCUS_DOWN);
				Util.showKeypad(CustomGalberiaLoginActivity.this, mSignIn);
			}
		}
	}
	@Override
	public void onclick_Handler(View v) {
		switch (v.getId()) {
			case R.id.LoginHome_btn_AlreadyAccntSignIn:
				// The sign-up fields are cleared before that panel is hidden, so typed data does
				// not reappear if the user switches back.
				resetSignUpFieldData();
				mSignIn.setVisibility(View.VISIBLE);
				mSignUp.setVisibility(View.GONE);
				if (getCurrentFocus() != null)
					getCurrentFocus().clearFocus();
				break;
			case R.id.llBtns:
				signupWithFB();
				break;
			case R.id.LoginHome_BTN_LoginnotAccnt:
				resetSignInFieldData();
				mSignIn.setVisibility(View.GONE);
				mSignUp.setVisibility(View.VISIBLE);
				if (getCurrentFocus() != null)
					getCurrentFocus().clearFocus();
				break;
			default:break;
		}
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void signupWithFB()
	{
		// The progress dialog opens before the Facebook flow starts. onLoginFailure shows the message.
		showProgressDialog(null, getString(R.string.str_FetchingData), false);
		// The listener is set before FacebookActivity starts, so it is already in place when the
		// result comes back.
		mGalberiaLogin.setOnLoginFinishListener(new GalberiaLogin.OnLoginPerformed(){
			@Override
			public void onLoginSuccess(User currentUser) {
				onGalberiaFBSignUpSuccess(currentUser);
			}
			@Override public void onLoginFailure(String message) { showInfoDialog(getString(R.string.str_Error), message); }
		});
		connectwthfbLogin();
	}
	protected void connectwthfbLogin()
	{
		Intent intent = new Intent(CustomGalberiaLoginActivity.this, FacebookActivity.class);
		startActivityForResult(intent, Constants.FACEBOOK_LOGIN_CODE);
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onBackPressed()
	{
		// Back closes the activity whenever either panel is showing; default back handling runs
		// only when both are hidden.
		if ( (mSignIn.getVisibility() == View.VISIBLE ) || (mSignUp.getVisibility() == View.VISIBLE ))
			finish();
		else
			super.onBackPressed();
	}
	/**
	 * launch Home activity
	 */
	private void launchHomeActivity()
	{
		// The intent is built from an action string resource. CLEAR_TOP removes activities above
		// an existing instance of the target, and finish takes the login screen off the stack.
		Intent intent	=	new Intent(this.getString(R.string.INTENT_HOME));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	/**
	 * launch Invite Code activity
	 */
	public void launchInviteCodeActivity()
	{
		Intent intent	=	new Intent(this.getString(R.string.INTENT_INVITE_CODE));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	@Override
	protected void onGalberiaFBSignUpSuccess(User currentUser)
	{
		// When the profile lacks a name, a shared-pref flag is stored and the edit-details screen
		// opens on top without finishing, so this screen stays on the back stack.
		if (isNotExistLogin())		// check for user exist in Galberia
		{
			GalberiaApplication.getAppliation().getDeviceResourceHandler().addToSharedPref(Constants.SHARED_PREF_CHECK_FOR_CURRENT_USER,getResources().getString(R.string.str_galberia_user_login));
			startActivity(new Intent(getString(R.string.INTENT_EDIT_FACEBOOK_DETAILS )));
		}
		else
		{
			// A user that does have a name goes to the invite code screen when this is a new
			// Facebook sign-up, and to home otherwise.
			isNewSignUp = currentUser.isNewFacebookSignUp();
			if (isNewSignUp)
				launchInviteCodeActivity();
			else
				launchHomeActivity();
		}
	}	
	@Override
	protected void performEditFacebookDetailActivityLaunch(int requestCode)
	{
		// Unlike onGalberiaFBSignUpSuccess, this finishes the login screen. requestCode is not read.
		startActivity(new Intent(getString(R.string.INTENT_EDIT_FACEBOOK_DETAILS )));
		finish();
	}
	/**
	 * Set Login/signup strings in the main login page
	 */
	private void setspannableText() {
		// spannable text in Main screen.

		SpannableStringBuilder builder	=	new SpannableStringBuilder();
		// The builder joins a black "have account" prompt with a styled login word in one
		// TextView. If the prompt has 20 characters and the login word has 5, the login spans
		// cover 0..5 of their own string and end up at 20..25 in the builder.
		String alreadyAccnt				=	getString(R.string.str_have_accnt);
		SpannableString havAccntSpannable	=	new SpannableString(alreadyAccnt);
		
		havAccntSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 0, alreadyAccnt.length(), 0);
		builder.append(havAccntSpannable);
		
		String signIn					=	getString(R.string.str_login_cap);
		String signUp					=	getString(R.string.str_sign_up);
		// The typeface is loaded from the asset path named by font_regular and is applied only to
		// the login word; the sign-up text gets colour and size but no custom typeface.
		Typeface centuryGothicBold		=	Typeface.createFromAsset(getAssets(), getString(R.string.font_regular));

		SpannableString signInSpannable = new SpannableString(signIn);
		signInSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_theme_color_second)), 0, signIn.length(), 0);
		// EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the span from being enlarged
		// by 1.2x.
		signInSpannable.setSpan(new RelativeSizeSpan(1.2f), 0, signIn.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		signInSpannable.setSpan(new CustomTypefaceSpan("",centuryGothicBold ), 0, signIn.length(), 0);
		builder.append(signInSpannable); 

		txtAlreadyAccntSignIn.setText(builder, TextView.BufferType.SPANNABLE);

		SpannableString signUpSpannable = new SpannableString(signUp);
		signUpSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_theme_color_second)), 0, signUp.length(), 0);
		signUpSpannable.setSpan(new RelativeSizeSpan(1.2f), 0, signUp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtNotAccntSignIn.setText(signUpSpannable);
	}

	private void resetSignUpFieldData() {
		// Passing null to setText leaves each field empty.
		LoginHome_et_FirstNamePunchAcnt.setText(null);
		LoginHome_et_LastNamePunchAcnt.setText(null);
		LoginHome_et_EmailPunchAcnt.setText(null);
		LoginHome_et_Password.setText(null);
		LoginHome_et_ConfirmPassword.setText(null);
		LoginHome_et_phoneNumber.setText(null);
		LoginHome_et_Birthdate.setText(null);
		LoginHome_et_Anniversarydate.setText(null);
	}

	private void resetSignInFieldData() {
		LoginHome_et_EmailGalberiaSignIn.setText(null);
		LoginHome_et_PasswordGalberiaSignIn.setText(null);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case LOGIN_CODE:
				// The data Intent is null-checked before its extra is read. RESULT_OK with the
				// invite-code flag opens invite code, RESULT_OK without it opens home, and any
				// other result keeps this screen open.
				if (data != null && data.getBooleanExtra("EXTRA_Intent_From_Invite_Code", false) && resultCode == RESULT_OK )
				{
					launchInviteCodeActivity();
				}
				else if (resultCode == RESULT_OK )
					launchHomeActivity();
				break;
			default:break;
		}
	}
	/**
	 * Check user exist in Galberia or not
	 */
	protected boolean isNotExistLogin()
	{
		User currentUser		=	GalberiaApplication.getAppliation().getCurrentUser();
		// Returns true when the first or last name is null or empty. For example, first "Ana" with
		// last "" gives true, which sends the user to the edit-details screen.
		if (currentUser.getFirstName() == null || currentUser.getFirstName().isEmpty() || currentUser.getLastName() == null || currentUser.getLastName().isEmpty() )
			return true;
		return false;
	}

}
