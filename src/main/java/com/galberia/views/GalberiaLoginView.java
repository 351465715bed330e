/*
 * Runs email sign-in and password reset from one inflated form, and closes the hosting Activity
 * after a successful login. Button clicks lead to performGalberiaLogin or forgotPassword. Both
 * validate the fields and report errors through Dialogs, and without network access they show a
 * crouton instead of calling GalberiaLogin. A successful login goes through galberiaLoginSuccess,
 * which checks the current user's profile with isNotExistLogin. mContext must be an Activity,
 * because the success path casts it to one.
 */
package com.galberia.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Locale;

import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;
import com.galberia.models.User;
import com.galberia.services.Dialogs;
import com.galberia.services.Validator;
import com.galberia.utilities.CroutonUtility;
import com.galberia.utilities.GalberiaLogin;
import com.galberia.utilities.Util;

public class GalberiaLoginView extends LinearLayout{
	protected View mLoginButton;
	protected Context mContext = null;
	protected Validator mValidator = null;
	protected Dialogs mDialog = null;
	protected GalberiaLogin mGalberiaLogin  = null;
	protected EditText editTextGalberiaAccountSignInEmail, editTextGalberiaAccountSignInPassword;
	
	public GalberiaLoginView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.view_galberia_login, this);
        // Galberia login button
		mLoginButton = findViewById(R.id.LoginHome_btn_SignIn);
		// These listeners read fields that are assigned further down; this works because clicks
		// can only arrive after the constructor returns.
		mLoginButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideKeypad();
				performGalberiaLogin();
			}
		});
		
		// Forgot password button
		View mForgotButton = findViewById(R.id.LoginHome_btn_ForgotPassword);
		
		mForgotButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				forgotPassword();
			}
		});
		
		 mValidator = new Validator();
		 mDialog = new Dialogs(mContext);
		 mGalberiaLogin = new GalberiaLogin(mContext);
		 editTextGalberiaAccountSignInEmail = (EditText) findViewById(R.id.LoginHome_et_EmailGalberiaSignIn);
		 editTextGalberiaAccountSignInPassword = (EditText) findViewById(R.id.LoginHome_et_PasswordGalberiaSignIn);
    }

	/**
	 * Validate, perform login, handle API response and proceed 
	 */
	public void performGalberiaLogin()
	{
		//Validate user input
		if(mValidator.isEditTextEmpty(editTextGalberiaAccountSignInEmail,editTextGalberiaAccountSignInPassword))
		{
			mDialog.showDialog(getResources().getString(R.string.info_text_enterallfld));
		}
		else
		{
		
			// Lowercasing with Locale.ROOT keeps the result independent of the device locale.
			// Validation and login both use the lowercased email, while the password is sent
			// exactly as typed.
			String email = editTextGalberiaAccountSignInEmail.getText().toString().toLowerCase(Locale.ROOT);
			if(!Validator.isValidEmail(email))
			{
				mDialog.showDialog(mContext.getString(R.string.str_login_valid_email));
			}
			else{
				String password = editTextGalberiaAccountSignInPassword.getText().toString();
				
				// The listener is set again on every attempt, so each request's callback comes
				// back to this view.
				mGalberiaLogin.setOnLoginFinishListener(new GalberiaLogin.OnLoginPerformed() {
					
					@Override
					public void onLoginSuccess(User currentUser) {
						// Proceed
						galberiaLoginSuccess();
					}
					
					@Override
					public void onLoginFailure(String errorMsg) {
						// Show user error message
						mDialog.showDialog(errorMsg);
					}
				});
				
				if(Util.hasInternetAccess(mContext))
				{
					mGalberiaLogin.performCustomerLogin(email, password);
				}
				else
				{
					CroutonUtility.showCustomCroutonView(mContext);
				}
	
			}			
			
		}
	}
	
	/**
	 * Validate, handle RESTful API call for Forgot password and display appropriate user message
	 */
	protected void forgotPassword()
	{
		// An empty email field stops here, before any format or network check.
		if(mValidator.isEditTextEmpty(editTextGalberiaAccountSignInEmail))
		{
			mDialog.showDialog(getResources().getString(R.string.warning_email_empty));
		}
		else
		{
			// The email is used as typed here, without the lowercasing that login applies.
			String emailId = editTextGalberiaAccountSignInEmail.getText().toString();
			if(!Validator.isValidEmail(emailId))
			{
				mDialog.showDialog(mContext.getString(R.string.str_login_valid_email));
			}
			else if(Util.hasInternetAccess(mContext))
			{
				mGalberiaLogin.sendPassword(emailId, new GalberiaLogin.OnActionComplete() {
					
					@Override
					public void onSuccess() {
						mDialog.showDialog(getResources().getString(R.string.result_password_send), 
								getResources().getString(R.string.result_password_send_title));
					}
					
					@Override
					public void onFailure(String message) {
						mDialog.showDialog(message);
					}
				});
			}
			else
			{
				CroutonUtility.showCustomCroutonView(mContext);
			}
		}
	}
	

	/**
	 * Hide keypad
	 */
	protected void hideKeypad()
	{
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editTextGalberiaAccountSignInEmail.getWindowToken(), 0);
	}
	
	/**
	 * Check if user is missing any of the fields - gender, address, zip code, phone, birth date
	 * if so - then user is taken to edit fbDetail page to fill up these details
	 */
	protected boolean isNotExistLogin()
	{
		// Assumes a current user exists. Each of the five fields counts as missing when it is
		// null, empty or the literal string "null", and a single missing field is enough to return
		// true.
		User user = GalberiaApplication.getAppliation().getCurrentUser();
		if (	(user.getGender() == null || user.getGender().equals("") || user.getGender().equals("null"))
				||	(user.getAddress() == null || user.getAddress().equals("") || user.getAddress().equals("null"))
				||	(user.getZipCode() == null || user.getZipCode().equals("") || user.getZipCode().equals("null"))
			||	(user.getPhoneNumber() == null || user.getPhoneNumber().equals("") || user.getPhoneNumber().equals("null"))
			||	(user.getBirthday() == null || user.getBirthday().equals("") || user.getBirthday().equals("null"))
			)
			return true;
		return false;
	}

	protected void galberiaLoginSuccess()
	{
		// In both branches the Activity then reports RESULT_OK and finishes, so a profile editor
		// started here stays on top. The shared preference records that the editor was opened
		// after a Galberia login.
		if(isNotExistLogin())
		{
			//Taking user to edit his/her FB details page
			GalberiaApplication.getAppliation().getDeviceResourceHandler().addToSharedPref(Constants.SHARED_PREF_CHECK_FOR_CURRENT_USER, mContext.getResources().getString(R.string.str_galberia_user_login));
			((Activity)mContext).startActivity(new Intent(mContext.getString(R.string.INTENT_EDIT_FACEBOOK_DETAILS)));
		}
		((Activity)mContext).setResult(Activity.RESULT_OK);
		((Activity)mContext).finish();
	}
	
}
