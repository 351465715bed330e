/*
 * Lets the signed-in user edit their profile and send the changes to the server. On creation,
 * performDefaultAction fills the form from the inherited user and sets up the date pickers and
 * clear buttons. It also locks the birthday and anniversary when the user already has them. The
 * update button runs updateUser, which calls isAnythingModified, then validate, then
 * editUserProfile. Picked dates reach the request through the birthday and anniversary fields:
 * setBirthDate and setAnniversaryDate write them and the clear buttons empty them. The request
 * goes on the shared Volley queue, and its outcome is shown in a dialog after the progress dialog
 * is dismissed.
 */
package com.galberia;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.User;
import com.galberia.requests.UpdateUserRequest;
import com.galberia.requests.VolleyErrorHelper;
import com.galberia.services.Validator;
import com.galberia.utilities.CroutonUtility;
import com.galberia.utilities.DateUtility;
import com.galberia.utilities.Util;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The phone, birthday and anniversary views and their clear buttons are tested for null before
 * their features are used, because findViewById returns null when the layout lacks a view.
 */
public class EditProfileActivity extends BaseEditProfileActivity  implements View.OnClickListener {

	protected EditText editTxtFrstNamePunchAcnt = null, editTxtLstNamePunchAcnt = null, editTxtEmailPunchAcnt = null, editTxtPhonePunchAcnt = null;
	protected View viewEmailSeperator = null;
	protected Button btnUpdateUser = null;
	protected TextView txtViewBirthDate = null;
	protected TextView txtViewAnniversaryDate = null;
	/**
	 * Birthday value to send, in day/month/year form. It stays empty unless a date is picked in
	 * this screen and is emptied again by the clear button, so a birthday already stored on the
	 * user is not put here.
	 */
	protected String 		 birthday = "";
	/**
	 * Anniversary value to send, kept by the same rules as birthday.
	 */
	protected String 		 anniversary = "";
	/**
	 * Set to the activity itself in performDefaultAction and used for resources, toasts and the
	 * date dialogs.
	 */
	protected Context 	 mContext = null;
	protected LayoutInflater mInflater = null;
	protected DateUtility dateUtility = null;
	protected Button btnBirthDateClearTxt = null;
	protected Button btnAnniversaryClearTxt = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setup dereferences the inherited user, so user must already be available when this runs.
		performDefaultAction();
	}
	
	/**
	 * Sets up the views and fills them with the current user's data
	 */
	protected void performDefaultAction() {
		
		// The layout must be set before the findViewById calls below, or they all return null.
		setContentView(R.layout.activity_edit_profile);

		mContext 	  	= this;
		dateUtility		= new DateUtility(mContext);
		btnUpdateUser 	= (Button)findViewById(R.id.btnUpdateUser);

		editTxtFrstNamePunchAcnt   = (EditText) findViewById(R.id.editTxt_edit_FirstNamePunchAcnt);
		editTxtLstNamePunchAcnt    = (EditText) findViewById(R.id.editTxt_edit_LstNamePunchAcnt);
		editTxtEmailPunchAcnt      = (EditText) findViewById(R.id.editTxt_edit_EmailPunchAcnt);
		editTxtPhonePunchAcnt 	   = (EditText) findViewById(R.id.editTxt_edit_PhonePunchAcnt);
		viewEmailSeperator = findViewById(R.id.email_seperator);
		txtViewBirthDate   = (TextView) findViewById(R.id.LoginHome_et_Birthdate);
		
		// setBirthDayObjects runs before setViewBirthDate writes the stored date, so its
		// TextWatcher is already attached when that text is set.
		if(txtViewBirthDate != null) {

			setBirthDayObjects();
		}
		txtViewAnniversaryDate = (TextView) findViewById(R.id.LoginHome_et_Anniversarydate);

		if(txtViewAnniversaryDate != null) {

			setAnniversaryObjects();
		}
		// One try covers all the filling. If a user getter or a date conversion throws, the
		// remaining fields keep their layout state. The update button listener is still attached
		// because it comes after the catch.
		try {

			
			// Names are shown with only the first letter capitalised. An empty or null name is
			// shown as it is.
			editTxtFrstNamePunchAcnt.setText(capitaliseName(user.getFirstName()));
			editTxtLstNamePunchAcnt.setText(capitaliseName(user.getLastName()));
			editTxtEmailPunchAcnt.setText(user.getEmailId());
			
			// For accounts that are neither Galberia nor upgraded Facebook users, the email row is
			// hidden. Its text is replaced by the presentable email, which is also what
			// isAnythingModified compares against.
			if(!user.isGalberiaUser() && !user.isUpgradedFbUser()) {

				//changing ui
				if(user != null && !user.getEmailId().contains(GalberiaApplication.getAppliation().getString(R.string.facebook_email_domain))) {

					editTxtEmailPunchAcnt.setEnabled(false);
				}
				else {

					editTxtEmailPunchAcnt.setEnabled(true);
				}
				editTxtEmailPunchAcnt.setVisibility(View.GONE);
				viewEmailSeperator.setVisibility(View.GONE);
				editTxtEmailPunchAcnt.setText(User.getPresentableEmail(user));
			}
			else {
				editTxtEmailPunchAcnt.setEnabled(true);
				editTxtEmailPunchAcnt.setVisibility(View.VISIBLE);
				viewEmailSeperator.setVisibility(View.VISIBLE);
			}
			if(editTxtPhonePunchAcnt != null) {

				editTxtPhonePunchAcnt.setText(user.getPhoneNumber());
			}
			// This runs after setBirthDayObjects, so the clear button that the TextWatcher shows
			// on setText is hidden again inside setViewBirthDate.
			setViewBirthDate();

			// A stored anniversary is shown in dateFormat5, then the view is disabled and greyed
			// and its clear button is hidden, so it cannot be changed here. Unlike the birthday,
			// there is no raw-text fallback: a conversion exception jumps to the outer catch.
			if( txtViewAnniversaryDate != null &&  user.getWeddingAnniversary() != null && !user.getWeddingAnniversary().equals("")) {

				txtViewAnniversaryDate.setText(dateUtility.convertDate(mContext, user.getWeddingAnniversary(), mContext.getResources().getString(R.string.dateFormat5)));
				txtViewAnniversaryDate.setEnabled(false);
				txtViewAnniversaryDate.setBackgroundColor(getResources().getColor(R.color.Editprofile_disable_bg));
				txtViewAnniversaryDate.setTextColor(getResources().getColor(R.color.Editprofile_disable_text));
				if(btnAnniversaryClearTxt != null)
					btnAnniversaryClearTxt.setVisibility(View.GONE);
			}
		} 
		catch (Exception exception) {
			exception.printStackTrace();
		}

		//click listener of update user
		btnUpdateUser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				updateUser();
			}
		});
	}
	/**
	 * Upper-cases the first character and lower-cases the rest, so "mARY" becomes "Mary".
	 * isAnythingModified compares with equalsIgnoreCase, so this recasing alone never counts as a
	 * change.
	 */
	private String capitaliseName(String name) {
		if (name == null || name.length() == 0) {
			return name;
		}
		return name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase();
	}
	/**
	 * The keypad is hidden first. When nothing differs, the activity finishes without a request.
	 * When validate fails, the screen stays open with the message validate has shown.
	 */
	protected void updateUser() {
		Util.hideKeypad(this, btnUpdateUser);	

		if(isAnythingModified() ) {

			if(validate()) {

				editUserProfile();
			}
		}
		else {
			finish();
		}
	}
	/**
	 * Acts only when the user has a non-empty birthday: it shows the date in dateFormat5, or the
	 * raw string if conversion throws. It then disables the view, which stops its click listener
	 * from opening the picker. isAnythingModified and validate read that disabled state.
	 */
	protected void setViewBirthDate() {

		if(txtViewBirthDate!=null && user.getBirthday() != null && !user.getBirthday().equals("")) {
			try {

				txtViewBirthDate.setText(dateUtility.convertDate(mContext, user.getBirthday(), mContext.getResources().getString(R.string.dateFormat5)));
			} catch (Exception e) {
				
				e.printStackTrace();
				txtViewBirthDate.setText(user.getBirthday());
			}
			txtViewBirthDate.setEnabled(false);
			txtViewBirthDate.setBackgroundColor(getResources().getColor(R.color.Editprofile_disable_bg));
			txtViewBirthDate.setTextColor(getResources().getColor(R.color.Editprofile_disable_text));
			// Needed because the TextWatcher made the clear button visible when the text was set
			// above.
			if (btnBirthDateClearTxt != null) {
				btnBirthDateClearTxt.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * This method initialize the object for birthday view
	 */
	protected void setBirthDayObjects() {	
		// Clicks on the birthday view go to this activity's onClick, which opens
		// showDatePickerDialog.
		txtViewBirthDate.setOnClickListener(this);
		btnBirthDateClearTxt = (Button) findViewById(R.id.view_button_clear_birthdate_text);

		if(btnBirthDateClearTxt != null) {

			btnBirthDateClearTxt.setOnClickListener(this);
		}

		if(txtViewBirthDate != null && btnBirthDateClearTxt != null) {

			// Keeps the clear button visible only while the view has text: picking a date shows
			// it, and clearing the text hides it again.
			txtViewBirthDate.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start, int before, int count) {

					if (s.length() > 0) {
						btnBirthDateClearTxt.setVisibility(View.VISIBLE);
					}
					else {
						btnBirthDateClearTxt.setVisibility(View.GONE);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

		}
	}
	/**
	 * Mirrors setBirthDayObjects for the anniversary view and its clear button, with clicks routed
	 * to onClick.
	 */
	protected void setAnniversaryObjects() {

		txtViewAnniversaryDate.setOnClickListener(this);
		btnAnniversaryClearTxt = (Button) findViewById(R.id.view_button_clear_anniversary_text);

		if(btnAnniversaryClearTxt != null ) {
			
			btnAnniversaryClearTxt.setOnClickListener(this);
		}

		if(txtViewAnniversaryDate != null && btnAnniversaryClearTxt != null) {

			txtViewAnniversaryDate.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start, int before, int count) {

					if (s.length() > 0) { 

						btnAnniversaryClearTxt.setVisibility(View.VISIBLE);
					}
					else { 

						btnAnniversaryClearTxt.setVisibility(View.GONE); 
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

		}
	}
	/**
	 * Checks run in a fixed order and stop at the first failure. That failure focuses the field
	 * where there is one and shows a message, and only a full pass returns true. A blank first
	 * name, last name or email, after trimming, fails before any format check.
	 */
	protected boolean validate() {

		boolean status = false;

		//Validating that the required fields are filled

		if(   editTxtFrstNamePunchAcnt.getText().toString().trim().length() != 0 &&
				editTxtLstNamePunchAcnt.getText().toString().trim().length() != 0 &&
				editTxtEmailPunchAcnt.getText().toString().trim().length() != 0) {

			if(!Validator.isValidName(editTxtFrstNamePunchAcnt.getText().toString().trim())) {

				editTxtFrstNamePunchAcnt.requestFocus();
				mDialog.showDialog(getResources().getString(R.string.str_error_validfield,getString(R.string.str_fname_hint)));
			}

			else if(!Validator.isValidName(editTxtLstNamePunchAcnt.getText().toString().trim())) {

				editTxtLstNamePunchAcnt.requestFocus();
				mDialog.showDialog(getResources().getString(R.string.str_error_validfield,getString(R.string.str_lname_hint)));
			}

			//validating the email id
			else if (!Validator.isValidEmail(editTxtEmailPunchAcnt.getText().toString().trim())) {

				editTxtEmailPunchAcnt.requestFocus();
				mDialog.showDialog(getResources().getString(R.string.str_error_email));
			}
			else if (editTxtPhonePunchAcnt != null && editTxtPhonePunchAcnt.getText().toString().trim().length() != 0 && !Validator.isValidPhoneNumber(editTxtPhonePunchAcnt.getText().toString().trim())) {

				editTxtPhonePunchAcnt.requestFocus();
				mDialog.showDialog(getResources().getString(R.string.str_error_phone));
			}
			else if (editTxtPhonePunchAcnt != null && editTxtPhonePunchAcnt.getText().toString().length() > 0 && 
					editTxtPhonePunchAcnt.getText().toString().length() < getResources().getInteger(R.integer.Phone_Number_Length)) {

				mDialog.showDialog(getResources().getString(R.string.str_error_phone_invalid));
			}
			//Checking the scenario of anniversary greater then birthday
			else if(txtViewAnniversaryDate != null && txtViewAnniversaryDate.isEnabled() && 
					!Validator.isAnniversaryGreaterThanBirthday(mContext, txtViewAnniversaryDate.getText()+"", txtViewBirthDate.getText()+"",  mContext.getResources().getString(R.string.dateFormat5))) {

				mDialog.showDialog(mContext.getString(R.string.str_valid_anniversary));
			}
			//checking internet connectivity
			else if (!Util.hasInternetAccess(this)) {
				
				CroutonUtility.showCustomCroutonView(this);
			}
			else {
				status = true;
			}
		}
		else {

			editTxtFrstNamePunchAcnt.requestFocus();
			mDialog.showDialog(getResources().getString(R.string.info_text_enterallfld));
		}


		return status;
	}
	/**
	 * Returns false when every text field matches the user's data after trimming and ignoring
	 * case, and the user's birthday and anniversary are both non-null and not the text "null".
	 * Otherwise, it returns true if an enabled date view has text or if a text field differs. For
	 * example, unchanged names with no stored anniversary and no picked date fail the first test,
	 * but the else branch finds nothing, so the result is false and updateUser finishes.
	 */
	protected boolean isAnythingModified() {
		boolean isModified = false;
		//code to compare all the fields with the user's data
		if( editTxtFrstNamePunchAcnt.getText().toString().trim().equalsIgnoreCase(user.getFirstName())  	  	&&
				editTxtLstNamePunchAcnt.getText().toString().trim().equalsIgnoreCase(user.getLastName())      &&
				editTxtEmailPunchAcnt.getText().toString().trim().equalsIgnoreCase(User.getPresentableEmail(user))  &&
				(editTxtPhonePunchAcnt == null ||  editTxtPhonePunchAcnt.getText().toString().trim().equalsIgnoreCase(user.getPhoneNumber() == null ? "" : user.getPhoneNumber())) &&
				user.getBirthday() != null && !user.getBirthday().equalsIgnoreCase("null") &&
				user.getWeddingAnniversary() != null && !user.getWeddingAnniversary().equalsIgnoreCase("null")

				) {
			isModified = false;
		}
		else {

			//code to validate the birthday and anniversary
			if(txtViewBirthDate 	   != null && txtViewBirthDate.isEnabled() && txtViewBirthDate.getText().toString().trim().length() > 0) {
				isModified = true;
			}
			if(txtViewAnniversaryDate  != null && txtViewAnniversaryDate.isEnabled()  && txtViewAnniversaryDate.getText().toString().trim().length() > 0 ) {
				isModified = true;
			}

			// Email is compared with the presentable email, which performDefaultAction wrote into
			// the hidden email field for non-Galberia accounts.
			if( !editTxtFrstNamePunchAcnt.getText().toString().trim().equalsIgnoreCase(user.getFirstName())  	  	||
					!editTxtLstNamePunchAcnt.getText().toString().trim().equalsIgnoreCase(user.getLastName())      ||
					!editTxtEmailPunchAcnt.getText().toString().trim().equalsIgnoreCase(User.getPresentableEmail(user))  ||
					editTxtPhonePunchAcnt == null ||  !editTxtPhonePunchAcnt.getText().toString().trim().equalsIgnoreCase(user.getPhoneNumber() == null ? "" : user.getPhoneNumber())
					) {

				isModified = true;
			}
		}


		return isModified;

	}
	/**
	 * Builds the parameter map from trimmed field text and the picked date strings, then queues an
	 * UpdateUserRequest. The success and error listeners both dismiss the progress dialog before
	 * showing their result.
	 */
	protected void editUserProfile() {

		showProgressDialog("", getString(R.string.updating_profile), false);

		Response.Listener<User> onSuccess = new Response.Listener<User>() {
			@Override
			public void onResponse(User response) {

				dismissProgressDialog();
				showInfoDialog(getString(R.string.str_Message), getString(R.string.profile_updted));
			}
		};

		Response.ErrorListener onError = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				dismissProgressDialog();
				String responseBody = null;
				try {
		
					// With no network response, error.networkResponse is null and this line
					// throws. The exception is caught, responseBody stays null, and the message
					// falls back to VolleyErrorHelper before getErrorMsg formats it.
					responseBody = new String(error.networkResponse.data, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(responseBody == null) {

					responseBody = VolleyErrorHelper.getMessage(error, EditProfileActivity.this);
				}
				showInfoDialog("Error", getErrorMsg(responseBody));
			}
		};
	
		
		// Each key is added only when its view exists. Birthday and anniversary come from the
		// stored strings, not from the month/day/year text on screen.
		Map<String, String> params = new HashMap<>();
		
		if(editTxtFrstNamePunchAcnt != null) {
	
			UpdateUserRequest.putParamInMap("first_name", editTxtFrstNamePunchAcnt.getText().toString().trim(), params);
		}
	
		if(editTxtLstNamePunchAcnt != null) {

			UpdateUserRequest.putParamInMap("last_name", editTxtLstNamePunchAcnt.getText().toString().trim(), params);
		}
		if(editTxtEmailPunchAcnt != null) {

			UpdateUserRequest.putParamInMap("email", editTxtEmailPunchAcnt.getText().toString().trim(), params);
		}
		if(editTxtPhonePunchAcnt != null) {
			
			UpdateUserRequest.putParamInMap("phone", editTxtPhonePunchAcnt.getText().toString().trim(), params);
		}
		if(txtViewBirthDate != null) {
			
			UpdateUserRequest.putParamInMap("birthday", birthday, params);
		}
		if(txtViewAnniversaryDate != null) {

			UpdateUserRequest.putParamInMap("anniversary", anniversary, params);
		}
		// Both marketing subscriptions are sent as "1" on every update.
		UpdateUserRequest.putParamInMap("marketing_email_subscription", "1", params);
		UpdateUserRequest.putParamInMap("marketing_pn_subscription", "1", params);
		try {
			if(GalberiaApplication.getAppliation().getApplicationContext() != null) {

				Locale appLocale = GalberiaApplication.getAppliation().getApplicationContext().getResources().getConfiguration().locale;
				// Language "en" with country "GB" gives "en-GB". An empty country sends the
				// locale's toString, for example "en". An exception here is only logged, and the
				// request is still sent.
				if(!Util.isEmptyString(appLocale.getCountry())) {
					String locale = appLocale.getLanguage()+"-"+appLocale.getCountry();
					UpdateUserRequest.putParamInMap("preferred_locale", locale, params);
				} else {
					UpdateUserRequest.putParamInMap("preferred_locale", ""+appLocale, params);
				}
 			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		RequestQueue queue = MyVolley.getRequestQueue();
		UpdateUserRequest<User> lRequest = new UpdateUserRequest<User>(this, params, onSuccess, onError);
		queue.add(lRequest);
	}
	/**
	 * Calendar months are zero-based, hence the +1. Month index 0 and day 5 store birthday as
	 * "5/1/<year>" but display "1/5/<year>".
	 */
	protected void setBirthDate(int year, int monthOfYear, int dayOfMonth) {

		birthday = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
		txtViewBirthDate.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
	}
	/**
	 * Uses the same formats as setBirthDate: day/month/year is stored for the request, and
	 * month/day/year is shown.
	 */
	protected void setAnniversaryDate(int year, int monthOfYear, int dayOfMonth) {

		anniversary = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
		txtViewAnniversaryDate.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
	}
	
	 private DatePickerDialog.OnDateSetListener birthDateListner = new DatePickerDialog.OnDateSetListener() {

		    // called when the user sets a date in the dialog
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

				Calendar cal = Calendar.getInstance();
				int currentYear  = cal.get(Calendar.YEAR);
				int currentMonth = cal.get(Calendar.MONTH);
				int currentDay   = cal.get(Calendar.DAY_OF_MONTH);
				if(year > currentYear || (monthOfYear > currentMonth && year == currentYear) || 
						(dayOfMonth > currentDay && year == currentYear && monthOfYear == currentMonth)) {

					Toast.makeText(mContext, mContext.getResources().getString(R.string.str_valid_date), Toast.LENGTH_LONG).show();
				}
				else {

					setBirthDate(year, monthOfYear, dayOfMonth);
				}
			}
		};
		
	/** Listener for anniversary date **/
	 private DatePickerDialog.OnDateSetListener anniversaryDateListner = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

			 Calendar cal = Calendar.getInstance();
				int currentYear  = cal.get(Calendar.YEAR);
				int currentMonth = cal.get(Calendar.MONTH);
				int currentDay   = cal.get(Calendar.DAY_OF_MONTH);
				if(year > currentYear || (monthOfYear > currentMonth && year == currentYear) || 
						(dayOfMonth > currentDay && year == currentYear && monthOfYear == currentMonth)) {

					Toast.makeText(mContext, mContext.getResources().getString(R.string.str_valid_date), Toast.LENGTH_LONG).show();
				}
				else {

					setAnniversaryDate(year, monthOfYear, dayOfMonth);
				}	
		}
	};
	
	/**
	 * The birthday view opens the custom dialog. The anniversary view opens a DatePickerDialog set
	 * to today, capped at today on API levels with setMaxDate. Each clear button empties both the
	 * stored string and the text, and the TextWatcher then hides the button.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {

		int currentapiVersion = android.os.Build.VERSION.SDK_INT;  

		if (v.getId() == R.id.LoginHome_et_Birthdate) {
			showDatePickerDialog();
		} else if (v.getId() == R.id.LoginHome_et_Anniversarydate) {
			Calendar cal = Calendar.getInstance();
			DatePickerDialog datedialog = new DatePickerDialog(mContext,
					AlertDialog.THEME_HOLO_LIGHT, anniversaryDateListner, cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				datedialog.getDatePicker().setMaxDate(cal.getTimeInMillis());
			}
			datedialog.show();
		} else if (v.getId() == R.id.view_button_clear_birthdate_text) {

			birthday = "";
			txtViewBirthDate.setText("");
		} else if (v.getId() == R.id.view_button_clear_anniversary_text) {

			anniversary = "";
			txtViewAnniversaryDate.setText("");
		}
	}
	/**
	 * Opens on the same month and day 13 years before today, with today as the maximum.
	 * FOCUS_BLOCK_DESCENDANTS stops the picker's inner fields from taking focus, so values change
	 * through its controls rather than by typing.
	 */
	protected void showDatePickerDialog() {
		AlertDialog.Builder  builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View DatePickerView = inflater.inflate(R.layout.layout_datepicker, null);
		builder.setView(DatePickerView); 
		final DatePicker datePicker = (DatePicker) DatePickerView.findViewById(R.id.datePicker1);
		Calendar cal = Calendar.getInstance();
		int currentYear  = cal.get(Calendar.YEAR);
		int currentMonth = cal.get(Calendar.MONTH);
		int currentDay   = cal.get(Calendar.DAY_OF_MONTH);

		datePicker.setMaxDate(cal.getTimeInMillis());
		int yearBefore13 = cal.get(Calendar.YEAR) - 13;
		datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		datePicker.updateDate(yearBefore13, cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		builder.setPositiveButton(R.string.str_set_date, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The set button reads the picker and repeats the future-date check against the
				// values captured when the dialog was built. The cancel button has no listener and
				// only closes the dialog.
				int year = datePicker.getYear();
				int monthOfYear =datePicker.getMonth();
				int dayOfMonth =datePicker.getDayOfMonth();
				if(year > currentYear || (monthOfYear > currentMonth && year == currentYear) || 
						(dayOfMonth > currentDay && year == currentYear && monthOfYear == currentMonth)) {

					Toast.makeText(EditProfileActivity.this, getResources().getString(R.string.str_valid_date), Toast.LENGTH_LONG).show();
				}
				else {

					setBirthDate(year, monthOfYear, dayOfMonth);
				}	
			}
		}).setNegativeButton(R.string.str_cancel_date, null);

		AlertDialog   alertDialog = builder.create();

		alertDialog.show();
	}
	
}
