/*
 * Collects sign-up details from an inflated form, checks them in a fixed order, and sends them
 * through GalberiaLogin; on success it closes the hosting Activity with RESULT_OK. The birth date
 * comes from the dialog built in showDatePickerDialog, and every chosen date passes through
 * setDate, which rejects future dates before setBirthDate stores one. Phone and birth date are
 * optional: an empty phone is sent as null and an unset birth date as the empty string. mContext
 * must be an Activity, because the success path casts it to one.
 */
package com.galberia.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galberia.R;
import com.galberia.facebook.FacebookUser;
import com.galberia.models.User;
import com.galberia.services.Dialogs;
import com.galberia.services.Validator;
import com.galberia.utilities.CroutonUtility;
import com.galberia.utilities.GalberiaLogin;
import com.galberia.utilities.Util;

import java.util.Calendar;

public class GalberiaSignupView extends LinearLayout {
	protected View mSignupButton;
	protected Context mContext = null;
	protected Validator mValidator = null;
	protected Dialogs mDialog = null;
	protected GalberiaLogin mGalberiaLogin  = null;
	protected EditText editTxtEmailPunchAccnt, editTxtFrstNamePunchAccnt, 
	editTxtLstNamePunchAccnt, editTxtPassword, editTxtConfirmPassword, editTxtPhone;
	protected TextView textViewBirthDate;
	/**
	 * Holds the date in year/month/day form for the sign-up request, and stays empty until a date
	 * passes setDate.
	 */
	protected String birthday = "";
	
	protected FacebookUser fbUser  = null;
	/**
	 * Sends a chosen date through setDate, the same check the dialog's positive button uses.
	 */
	protected DatePickerDialog.OnDateSetListener datelistner = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			setDate(year, monthOfYear, dayOfMonth);
		}

	};
	
	public void setBirthDate(int year, int monthOfYear, int dayOfMonth)
	{
		// DatePicker months are zero-based, hence the +1. The value is stored as year/month/day
		// and shown as month/day/year, neither zero-padded: year Y, monthOfYear 0 and dayOfMonth 5
		// give "Y/1/5" stored and "1/5/Y" shown.
		birthday = year+"/"+(monthOfYear+1)+"/"+dayOfMonth;

		textViewBirthDate
		.setText((monthOfYear+1) + "/" + dayOfMonth + "/" + year);
	}
	
	public GalberiaSignupView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.view_galberia_signup, this);

		// Galberia signup button
		mSignupButton = findViewById(R.id.LoginHome_btn_SignUp);
		mSignupButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeypad();
				performGalberiaSignUp();
			}
		});


		mValidator = new Validator();
		mDialog = new Dialogs(mContext);
		mGalberiaLogin = new GalberiaLogin(mContext);
		editTxtEmailPunchAccnt = (EditText) findViewById(R.id.LoginHome_et_EmailPunchAcnt);
		editTxtFrstNamePunchAccnt = (EditText) findViewById(R.id.LoginHome_et_FirstNamePunchAcnt);
		editTxtLstNamePunchAccnt = (EditText) findViewById(R.id.LoginHome_et_LastNamePunchAcnt);
		editTxtPassword = (EditText) findViewById(R.id.LoginHome_et_Password);
		editTxtConfirmPassword = (EditText) findViewById(R.id.LoginHome_et_ConfirmPassword);
		textViewBirthDate = (TextView) findViewById(R.id.LoginHome_et_Birthdate);
		editTxtPhone = (EditText) findViewById(R.id.LoginHome_et_Phone);
		// The picker is wired only when the layout contains the birth date view.
		if( textViewBirthDate != null )
				textViewBirthDate.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showDatePickerDialog();

				}
			});
	}

	/*
	 *  Shows a date picker dialog, preset to 13 years before today
	 */
	protected void showDatePickerDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View dialogView = inflater.inflate(R.layout.layout_datepicker, null);
		builder.setView(dialogView);

		final DatePicker datePicker = (DatePicker) dialogView
				.findViewById(R.id.datePicker1);

		Calendar cal = Calendar.getInstance();
		// The picker cannot move past today, and it opens on today's month and day.
		datePicker.setMaxDate(cal.getTimeInMillis());
		final int yearBefore13 = cal.get(Calendar.YEAR) - 13;

		// Blocks focus on the picker's inner fields, so the soft keyboard cannot be used to type
		// into them.
		datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		datePicker.updateDate(yearBefore13, cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH));

		builder.setPositiveButton(R.string.str_set_date,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						int year = datePicker.getYear();
						int monthOfYear = datePicker.getMonth();
						int dayOfMonth = datePicker.getDayOfMonth();

						// The picked value still goes through setDate rather than straight to
						// setBirthDate. Cancel has no listener and only closes the dialog.
						setDate(year, monthOfYear, dayOfMonth);

					}

				}).setNegativeButton(R.string.str_cancel_date, null).create()
				.show();

	}

	/**
	 * Checks Selected date is greater than CurrentDate, If true ask for new date 
	 * then if its <=  set date as selected Date.
	 * @param year
	 * @param monthOfYear
	 * @param dayOfMonth
	 */
	protected void setDate(int year, int monthOfYear, int dayOfMonth) {
		
		Calendar cal = Calendar.getInstance();
		
		int currentYear = cal.get(Calendar.YEAR);
		int currentMonth = cal.get(Calendar.MONTH);
		int currentDay = cal.get(Calendar.DAY_OF_MONTH);

		// Compares the year, then the month, then the day against today, so only a strictly later
		// date is rejected and today is accepted. Example: the same year and month with a day one
		// past today shows the toast and leaves birthday unchanged.
		if( (year > currentYear ) 
				|| ( monthOfYear > currentMonth && year == currentYear )
				|| ( dayOfMonth > currentDay && year == currentYear && 
					monthOfYear == currentMonth ))
			Toast.makeText(mContext, mContext.getResources()
					.getString(R.string.str_valid_date), Toast.LENGTH_LONG).show();
		else{
			setBirthDate(year, monthOfYear, dayOfMonth);
		}		
	}
	
	/**
	 * Validate user input and perform RESTful API call 
	 */
	public void performGalberiaSignUp()
	{
		//Validate user input
		if(mValidator.isEditTextEmpty(editTxtEmailPunchAccnt,editTxtFrstNamePunchAccnt, 
				editTxtLstNamePunchAccnt, editTxtPassword, editTxtConfirmPassword))
		{
			// Only the email, both names and both password fields are required here; phone and
			// birth date are checked later, and only when given.
			mDialog.showDialog(getResources().getString(R.string.info_text_enterallfld));
		}
		else if(!Validator.isValidName(editTxtFrstNamePunchAccnt.getText().toString()))
		{
			mDialog.showDialog(mContext.getString(R.string.str_error_validfield, 
					mContext.getString(R.string.str_fname_hint)));
		}
		else if(!Validator.isValidName(editTxtLstNamePunchAccnt.getText().toString()))
		{
			mDialog.showDialog(mContext.getString(R.string.str_error_validfield, 
					mContext.getString(R.string.str_lname_hint)));
		}
		else
		{
			String email = editTxtEmailPunchAccnt.getText().toString();
			if(!Validator.isValidEmail(email))
			{
				mDialog.showDialog(mContext.getString(R.string.str_error_email));
			}
			else
			{

				String password = editTxtPassword.getText().toString();
				String confirmPassword = editTxtConfirmPassword.getText().toString();
				// The length check uses the password untrimmed, but the match check compares
				// trimmed values. So "secret1 " matches "secret1", and the untrimmed password is
				// what gets sent.
				if(password.length() < 6)
				{
					mDialog.showDialog(getResources().getString(R.string.info_text_password_short));
				}
				else if(password.trim().compareTo(confirmPassword.trim()) != 0 )
				{
					//Password mismatch
					mDialog.showDialog(getResources().getString(R.string.info_text_password_mismatch));
				}
				else if(editTxtPhone != null && editTxtPhone.getText().toString().length() > 0 && !Validator.isValidPhoneNumber(editTxtPhone.getText().toString()))
				{
					// The phone checks run only for a non-empty field: first the format through
					// Validator, then a minimum length taken from the Phone_Number_Length integer
					// resource.
					mDialog.showDialog(getResources().getString(R.string.str_error_phone));
				}
				else if(editTxtPhone != null && editTxtPhone.getText().toString().length() > 0 && editTxtPhone.getText().toString().length() < getResources().getInteger(R.integer.Phone_Number_Length))
				{
					
					mDialog.showDialog(getResources().getString(R.string.str_error_phone_invalid));
				}
				else
				{
	
					// Set before each request so this attempt's result reaches
					// galberiaSignUpSuccess or an error dialog.
					mGalberiaLogin.setOnLoginFinishListener(new GalberiaLogin.OnLoginPerformed() {

						@Override
						public void onLoginSuccess(User currentUser) {
							// Proceed
							galberiaSignUpSuccess();
						}

						@Override
						public void onLoginFailure(String errorMsg) {
							// Show user error message
							mDialog.showDialog(errorMsg);
						}
					});
	
					if(Util.hasInternetAccess(mContext))
					{
						// An empty phone field is sent as null, and birthday is the empty string
						// if no date was chosen.
						mGalberiaLogin.performCustomerSignUpGalberia(editTxtFrstNamePunchAccnt.getText().toString(),
								editTxtLstNamePunchAccnt.getText().toString(), email, password, birthday, 
								null, editTxtPhone != null && editTxtPhone.getText().toString().length() > 0 ?
										editTxtPhone.getText().toString() : null, null);
					}
					else
					{
						CroutonUtility.showCustomCroutonView(mContext);
					}
				}
							
			}
			

		}
	}

	/**
	 * Handle galberia signup success
	 */
	protected void galberiaSignUpSuccess()
	{
		Intent intent = new Intent();
		// The caller receives this boolean extra, set to true, together with RESULT_OK.
		intent.putExtra("EXTRA_Intent_From_Invite_Code", true);
		((Activity)mContext).setResult(Activity.RESULT_OK, intent);
		
		((Activity)mContext).finish();
	}
	
	/**
	 * Hide keypad
	 */
	protected void hideKeypad()
	{
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The email field's window token identifies the window whose keyboard is hidden.
		imm.hideSoftInputFromWindow(editTxtEmailPunchAccnt.getWindowToken(), 0);
	}
}
