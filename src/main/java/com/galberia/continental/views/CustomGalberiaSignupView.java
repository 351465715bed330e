/*
 * Sign-up form that checks the name, email, password, confirmation and optional phone, then
 * submits through its own CustomGalberiaLogin with the inherited birthday string. The birth date
 * comes from a DatePickerDialog. Its listener, and setDate again, reject future dates. An accepted
 * date is stored as year/month/day and shown as month/day/year, and the clear button empties both.
 * On success the invite-code screen opens with FLAG_ACTIVITY_CLEAR_TOP and the hosting activity,
 * which must be a CustomGalberiaLoginActivity, is finished.
 */
package com.galberia.continental.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.galberia.application.GalberiaApplication;
import com.galberia.continental.CustomGalberiaLoginActivity;
import com.galberia.continental.R;
import com.galberia.models.ProfileFields;
import com.galberia.models.User;
import com.galberia.services.Dialogs;
import com.galberia.services.Validator;
import com.galberia.utilities.CroutonUtility;
import com.galberia.utilities.GalberiaLogin;
import com.galberia.utilities.Util;
import com.galberia.views.GalberiaSignupView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Sign-up form that adds a phone number and a clearable birth date. It submits through
 * CustomGalberiaLogin so those fields reach the request.
 */
public class CustomGalberiaSignupView extends GalberiaSignupView implements
		View.OnClickListener {
	private EditText editTxtPhoneNumber;
	private Context mContext;
	/**
	 * Built in the constructor from this view's context; performGalberiaSignUp calls it so that
	 * phone and birthday reach the request.
	 */
	protected CustomGalberiaLogin mGalberiaLogin;
	private Button btnBirthDateClearTxt;
	/**
	 * Both fields are overwritten on every setDate call; onClick and the date listener use their
	 * own local Calendar named cal instead.
	 */
	Calendar cal, calSelected;

	public CustomGalberiaSignupView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		mGalberiaLogin = new CustomGalberiaLogin(mContext);
        // The sign-up button takes initial focus.
        mSignupButton.requestFocus();
        btnBirthDateClearTxt = ((Button) findViewById(R.id.view_button_clear_birthdate_text));
		editTxtPhoneNumber = (EditText) findViewById(R.id.LoginHome_et_phoneNumber);
		btnBirthDateClearTxt.setOnClickListener(this);
		// The clear button is visible only while the birth-date text is non-empty, so pressing it
		// hides the button itself through this watcher.
		textViewBirthDate.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					btnBirthDateClearTxt.setVisibility(View.VISIBLE);
				} else {
					btnBirthDateClearTxt.setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mSignupButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeypad();
				// Offline here gives a toast. performGalberiaSignUp checks again and shows a crouton
				// instead.
				if (Util.hasInternetAccess(mContext)) {
					performGalberiaSignUp();
				} else {
					Toast.makeText(mContext,
						mContext.getString(R.string.no_network_access),
						Toast.LENGTH_SHORT).show();
				}
			}
		});

		// read the drop down options of the "Duty" profile field
		try {
			// Any exception while reading the current card's profile fields, for example a null
			// current card, is only printed, so building the view never fails here.
			ArrayList<ProfileFields> arrProfileFields = new ArrayList<>();
			arrProfileFields = GalberiaApplication.getAppliation()
					.getCurrentCard().getArrPrfileFields();
			for (int i=0; i<arrProfileFields.size(); i++){
				if (arrProfileFields.get(i).getCode().equals("Duty")){
					arrProfileFields.get(i).getArrOptions();
					break;
				}
			}

		}catch (Exception e){
			e.printStackTrace();
		}

	}

	@Override
	protected void galberiaSignUpSuccess() {

		// go to invite code screen //
		startInviteCode();
	}

	/**
	 * CLEAR_TOP is set and this activity is then finished explicitly, so back navigation does not
	 * return to the sign-up form.
	 */
	private void startInviteCode() {

		Intent intent = new Intent(mContext.getString(R.string.INTENT_INVITE_CODE));

		// clear current activity stack //
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		((CustomGalberiaLoginActivity) mContext).startActivity(intent);
		((CustomGalberiaLoginActivity) mContext).finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// The picker opens on today's date; months are zero-based both here and in the
			// listener.
			case R.id.LoginHome_et_Anniversarydate:
				Calendar cal = Calendar.getInstance();
				DatePickerDialog datedialog = new DatePickerDialog(mContext, datelistner,
						cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH));
				datedialog.show();
				break;
			case R.id.view_button_clear_birthdate_text:
				textViewBirthDate.setText("");
				// Resetting birthday matters because that field, not the visible text, is what
				// gets submitted.
				birthday = "";
				break;

			default:
				break;
		}
	}

	private DatePickerDialog.OnDateSetListener datelistner = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
							  int selectedMonth, int selectedDay) {
			Calendar cal = Calendar.getInstance();
			int currentdt = cal.get(Calendar.YEAR);
			int currentMonth = cal.get(Calendar.MONTH);
			int currentDay = cal.get(Calendar.DAY_OF_MONTH);
			// A date is future if its year is later, or its month is later in the same year, or
			// its day is later in the same month. If today is day 10 of month index 2, day 11 of
			// that month is rejected and day 28 of month index 1 is accepted.
			if (selectedYear > currentdt
					|| (selectedMonth > currentMonth && selectedYear == currentdt)
					|| (selectedDay > currentDay && selectedYear == currentdt && selectedMonth == currentMonth)) {
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.str_valid_date),
						Toast.LENGTH_LONG).show();
			} else {
				setDate(selectedYear, selectedMonth, selectedDay);
			}
		}
	};

	/**
	 * The same future-date check is repeated here, so a date passed straight to setDate is
	 * filtered as well. calSelected is set to the chosen date before the check.
	 */
	@Override
	protected void setDate(int year, int monthOfYear, int dayOfMonth) {

		cal = Calendar.getInstance();
		int currentdt = cal.get(Calendar.YEAR);
		int currentMonth = cal.get(Calendar.MONTH);
		int currentDay = cal.get(Calendar.DAY_OF_MONTH);
		calSelected = Calendar.getInstance();
		calSelected.set(year, monthOfYear, dayOfMonth);
		if (year > currentdt || (monthOfYear > currentMonth && year == currentdt)
				|| (dayOfMonth > currentDay && year == currentdt && monthOfYear == currentMonth)) {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.str_valid_date), Toast.LENGTH_LONG).show();
		} else {

			// The month name comes from the default locale: index 0 gives that locale's first
			// month.
			String monthString = new DateFormatSymbols().getMonths()[monthOfYear];
			setBirthDate(year, monthString, monthOfYear, dayOfMonth);
		}
	}

	public void setBirthDate(int year, String month, int monthOfYear, int dayOfMonth) {
		// There is no zero padding and the two strings use different orders. For example, year
		// 1990, monthOfYear 4 and dayOfMonth 7 store "1990/5/7" and display "5/7/1990".
		birthday = year+"/"+ (monthOfYear + 1) +"/"+ dayOfMonth;
		textViewBirthDate.setText((monthOfYear + 1) + "/" + dayOfMonth + "/"+ year);
	}

	/**
	 * Each check stops at the first failure and shows one dialog, in this order: empty fields,
	 * first name, last name, email, password length, confirmation, phone. The length check uses
	 * the untrimmed password, but the match ignores outer spaces, so "secret1 " matches "secret1".
	 */
	@Override
	public void performGalberiaSignUp() {

		// check for valid inputs and then perform call to signup //

        if(mValidator.isEditTextEmpty(editTxtEmailPunchAccnt , editTxtFrstNamePunchAccnt,editTxtLstNamePunchAccnt, editTxtPassword, editTxtConfirmPassword)) {
			mDialog.showDialog(getResources().getString(
					R.string.info_text_enterallfld));
			return;
		}
		if (!Validator.isValidName(editTxtFrstNamePunchAccnt.getText().toString())) {
			mDialog.showDialog(mContext.getString(R.string.str_error_validfield, mContext.getString(R.string.str_fname_hint)));
		} else if (!Validator.isValidName(editTxtLstNamePunchAccnt.getText().toString())) {
			mDialog.showDialog(mContext.getString(R.string.str_error_validfield, mContext.getString(R.string.str_lname_hint)));
		}else {
			String email = editTxtEmailPunchAccnt.getText().toString();
			if (!Validator.isValidEmail(email)) {
				mDialog.showDialog(mContext.getString(R.string.str_error_email));
			} else {
				String password = editTxtPassword.getText().toString();
				String confirmPassword = editTxtConfirmPassword.getText().toString();
				if (password.length()  < 6) {
					mDialog.showDialog(getResources().getString(R.string.info_text_password_short));
				}
				else if (password.trim().compareTo(confirmPassword.trim()) != 0) {
					mDialog.showDialog(getResources().getString(R.string.info_text_password_mismatch));
				} else {

					// The phone is optional: empty passes, one to six characters such as "12345"
					// are rejected, and seven or more pass with no digit check here.
					String phoneNumber = editTxtPhoneNumber.getText() + "";
					if (!TextUtils.isEmpty(phoneNumber)
							&& phoneNumber.length() < 7) {
						mDialog.showDialog(getResources().getString(
								R.string.str_error_phone));
						return;
					}
					// set callback and execute signup //
					mGalberiaLogin
							.setOnLoginFinishListener(new GalberiaLogin.OnLoginPerformed() {

								@Override
								public void onLoginSuccess(User user) {
									galberiaSignUpSuccess();
								}

								@Override
								public void onLoginFailure(
										String errorMsg) {
									mDialog.showDialog(errorMsg);
								}
							});

					if (Util.hasInternetAccess(mContext)) {
						// An empty birthday, as after clearing, is left out of the request by
						// CustomGalberiaLogin.
						mGalberiaLogin.performCustomerSignUpGalberia(editTxtFrstNamePunchAccnt
										.getText().toString(),
								editTxtLstNamePunchAccnt.getText().toString(), email,
								password, birthday,
								phoneNumber);

					} else {

						// This path shows a crouton, while the button handler shows a toast first
						// when offline.
						CroutonUtility.showCustomCroutonView(mContext);
					}
				}

			}
		}
	}


	/**
	 * Both callbacks are empty, so the buttons trigger nothing further here, and any exception
	 * from building or showing the dialog is only printed.
	 */
	protected void showInfoDialog(String title, String messsage) {

		try {
			new Dialogs(mContext).showDialog(title, messsage, false,
					new Dialogs.DialogListner() {

						@Override
						public void onOkListner(
								String inputValue) {
						}

						@Override
						public void onCancelListner() {
						}
					});
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * If msg parses as a non-empty JSON array, its first element is returned, so ["Email
	 * taken","x"] gives "Email taken". Text that is not an array, or an empty array "[]", is
	 * returned unchanged.
	 */
	protected String getErrorMsg(String msg) {

		try {
			JSONArray errorArr = new JSONArray(msg);

			if (errorArr != null && errorArr.length() > 0)
				return errorArr.get(0).toString();
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return msg;
	}
}
