/*
 * Collects the profile details a signed-in user must complete, then sends them to the server
 * before moving on. onCreate builds and pre-fills the form from the user, then writes
 * shared-preference flags marking the details as not verified and pending a check. The sign-up
 * button runs performSignUpValidation, which checks the fields in a fixed order; only when all
 * pass and the device is online does editUserProfile queue the update that makeEditCall builds.
 * Success saves the returned user, marks the details verified and shows a dialog whose OK finishes
 * or opens the invite-code or home screen. The birthday and anniversary strings are shared by the
 * date pickers, the clear buttons and makeEditCall, and back navigation is blocked throughout.
 */
package com.galberia;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.galberia.constants.Constants;
import com.galberia.models.User;
import com.galberia.models.User.LoginType;
import com.galberia.requests.UpdateUserRequest;
import com.galberia.requests.VolleyErrorHelper;
import com.galberia.services.Dialogs;
import com.galberia.services.Validator;
import com.galberia.utilities.CroutonUtility;
import com.galberia.utilities.DateUtility;
import com.galberia.utilities.Util;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * After login user if he doesn't have punch account then this is the Activity
 * that will get call to ask required information to set up the account
 */
public class SignupFacebookActivity extends BaseEditProfileActivity {

  /**
   * Held as a plain View, so any clickable element in the layout can start validation.
   */
  protected View mSignupButton;

  /* Email, phone and name fields */
  protected EditText editTxtEmailPunchAccnt, editTxtPhoneNumber, editTxtFrstNamePunchAccnt,
          editTxtLstNamePunchAccnt;
  /**
   * Shows both validation messages and the result dialog; created in performDefaultAction.
   */
  protected Dialogs mDialog;
  protected TextView textViewBirthDate, textViewAnniversary;
  /**
   * Both start empty, are set by setBirthDate and setAnniversaryDate, are emptied by the clear
   * buttons, and are overwritten in makeEditCall from the visible text before conversion.
   */
  protected String birthday = "", anniversary = "";
  /**
   * Stays null until performDefaultAction runs, so setScreenForFacebookValidation and makeEditCall
   * only work after that.
   */
  protected DateUtility dateUtility = null;
  /**
   * Taken from the user when the form is filled; launchInviteCodeActivity reads it to choose
   * between the invite-code and home screens.
   */
  protected boolean isNewFbUser;
  protected Button btnAnniversaryClearTxt;
  private Context context;
  protected Button btnBirthDateClearTxt;
  /**
   * Holds the latest update request; each submit replaces it with a new one.
   */
  protected UpdateUserRequest<User> lRequest;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The form is built and filled before the flags are written; because they are written on every
    // creation, reopening the screen resets the details to not verified.
    performDefaultAction();
    checkForDetailVerification();


  }

  /**
   * Writes the not-verified value and sets the pending-check flag; performEditProfileSuccess later
   * overwrites the first with the verified value, while the error listener writes not verified
   * again.
   */
  protected void checkForDetailVerification() {
    GalberiaApplication.getAppliation().getDeviceResourceHandler().addToSharedPref(
            Constants.SHARED_PREF_IS_VERFIED_DETAILS, getString(R.string.str_not_verified));
    GalberiaApplication.getAppliation().getDeviceResourceHandler().addToSharedPref(
            Constants.SHARED_PREF_CHECK_FOR_DETAIL_VERIFICATION, true);
  }

  @Override
  public void onBackPressed() {
    // back navigation is disabled on this screen
  }

  @Override
  public boolean onKeyDown(int keycode, KeyEvent e) {
    // Returning true consumes the back key so default handling never runs; with the empty
    // onBackPressed, the user can leave only through the sign-up flow. Other keys go to the
    // superclass.
    if (keycode == KeyEvent.KEYCODE_BACK) {
      return true;
    }
    return super.onKeyDown(keycode, e);
  }

  /**
   * Sets up the layout, assigns the views and fills in the default values
   */
  protected void performDefaultAction() {
    // Must come before assignViewObjects, because findViewById searches the content set here.
    setContentView(R.layout.activity_facebook_signup);
    this.context = this;
    dateUtility = new DateUtility(context);
    mDialog = new Dialogs(context);
    // Views are found and their text watchers attached before inflateDefaultValue, so pre-filled
    // text already toggles the clear buttons.
    assignViewObjects();
    inflateDefaultValue();
    mSignupButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Only the validation that follows decides whether a request is sent.
        hideKeypad();
        performSignUpValidation();
      }
    });
    // The birth date field is optional in the layout and is wired only when present.
    if (textViewBirthDate != null) {
      textViewBirthDate.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          showDatePickerDialog();
        }
      });
    }
    Util.showKeypad(this, editTxtEmailPunchAccnt);
  }

  /**
   * Wraps a DatePicker from a layout in an AlertDialog; the picker cannot go past today and opens
   * thirteen years back.
   */
  protected void showDatePickerDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    View dialogView = inflater.inflate(R.layout.layout_datepicker, null);
    builder.setView(dialogView);
    final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.datePicker1);
    final Calendar cal = Calendar.getInstance();
    final int currentYear = cal.get(Calendar.YEAR);
    final int currentMonth = cal.get(Calendar.MONTH);
    final int currentDay = cal.get(Calendar.DATE);
    datePicker.setMaxDate(cal.getTimeInMillis());
    // Example: on 10 June 2024 the picker opens at 10 June 2011 (month index 5).
    int yearBefore13 = cal.get(Calendar.YEAR) - 13;
    // Blocking descendant focus stops the picker's inner text fields from taking focus, so the
    // date is chosen by scrolling.
    datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
    datePicker.updateDate(yearBefore13, cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
    builder.setPositiveButton(R.string.str_set_date, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        int year = datePicker.getYear();
        int monthOfYear = datePicker.getMonth();
        int dayOfMonth = datePicker.getDayOfMonth();
        // Rejects any date after today by comparing year, then month in the same year, then day in
        // the same month. Months are zero-based; on 10 June 2024, 11 June is caught by the third
        // clause, 1 July by the second, and 9 June passes.
        if (year > currentYear || ((monthOfYear > currentMonth) && year == currentYear)
                || (dayOfMonth > currentDay && year == currentYear && monthOfYear == currentMonth)) {
          Toast.makeText(SignupFacebookActivity.this, getResources().getString(R.string.str_valid_date), 1).show();
        } else {
          setBirthDate(year, monthOfYear, dayOfMonth);
        }
      }
    }).setNegativeButton(R.string.str_cancel_date, null).create().show();

  }

  protected void assignViewObjects() {
    mSignupButton = findViewById(R.id.LoginHome_btn_SignUp);
    editTxtEmailPunchAccnt = (EditText) findViewById(R.id.LoginHome_et_EmailPunchAcnt);
    editTxtFrstNamePunchAccnt = (EditText) findViewById(R.id.LoginHome_et_FirstNamePunchAcnt);
    editTxtLstNamePunchAccnt = (EditText) findViewById(R.id.LoginHome_et_LastNamePunchAcnt);
    editTxtPhoneNumber = (EditText) findViewById(R.id.LoginHome_et_PhonePunchAcnt);
    textViewBirthDate = (TextView) findViewById(R.id.LoginHome_et_Birthdate);
    // The birth and anniversary helpers run only when their text view exists, so inside them the
    // text view is never null.
    if (textViewBirthDate != null) {
      setBirthDayObjects();
    }
    textViewAnniversary = (TextView) findViewById(R.id.LoginHome_et_Anniversarydate);
    if (textViewAnniversary != null) {
      setAnniversaryObjects();
    }

  }

  /**
   * Applies the same not-after-today check as showDatePickerDialog and stores the birth date only
   * when it passes.
   */
  private DatePickerDialog.OnDateSetListener datelistner = new DatePickerDialog.OnDateSetListener() {
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
      final Calendar cal = Calendar.getInstance();
      int currentYear = cal.get(Calendar.YEAR);
      int currentMonth = cal.get(Calendar.MONTH);
      int currentDay = cal.get(Calendar.DATE);
      if (year > currentYear || ((monthOfYear > currentMonth) && year == currentYear)
              || (dayOfMonth > currentDay && year == currentYear && monthOfYear == currentMonth)) {
        Toast.makeText(SignupFacebookActivity.this, getResources().getString(R.string.str_valid_date), 1).show();
      } else {
        setBirthDate(year, monthOfYear, dayOfMonth);
      }
    }
  };
  /**
   * Attached to the anniversary DatePickerDialog; that dialog sets no maximum date, so this check
   * alone rejects future anniversaries.
   */
  private DatePickerDialog.OnDateSetListener anniversaryDatelistner = new DatePickerDialog.OnDateSetListener() {
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
      final Calendar cal = Calendar.getInstance();
      int currentYear = cal.get(Calendar.YEAR);
      int currentMonth = cal.get(Calendar.MONTH);
      int currentDay = cal.get(Calendar.DATE);
      if (year > currentYear || ((monthOfYear > currentMonth) && year == currentYear)
              || (dayOfMonth > currentDay && year == currentYear && monthOfYear == currentMonth)) {
        Toast.makeText(SignupFacebookActivity.this, getResources().getString(R.string.str_valid_date), 1).show();
      } else {
        setAnniversaryDate(year, monthOfYear, dayOfMonth);
      }
    }
  };

  /**
   * The clear button is optional; the watcher and its click listener are added only when it is
   * found.
   */
  protected void setBirthDayObjects() {
    btnBirthDateClearTxt = (Button) findViewById(R.id.view_button_clear_birthdate_text);
    if (btnBirthDateClearTxt != null) {
      textViewBirthDate.addTextChangedListener(new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
          // The button is shown while the field has text and hidden once it is empty.
          if (s.length() > 0)
            btnBirthDateClearTxt.setVisibility(View.VISIBLE);
          else
            btnBirthDateClearTxt.setVisibility(View.GONE);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }
      });
    }
    if (btnBirthDateClearTxt != null) {
      btnBirthDateClearTxt.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Text and stored value are cleared together so they stay in step.
          textViewBirthDate.setText("");
          birthday = "";
        }
      });
    }
  }

  protected void setAnniversaryObjects() {
    textViewAnniversary.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The stock dialog opens on today's date each time, whatever the field holds.
        final Calendar cal = Calendar.getInstance();
        DatePickerDialog datedialog = new DatePickerDialog(SignupFacebookActivity.this,
                anniversaryDatelistner, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DATE));
        datedialog.show();
      }
    });
    btnAnniversaryClearTxt = (Button) findViewById(R.id.view_button_clear_anniversary_text);
    if (btnAnniversaryClearTxt != null) {
      textViewAnniversary.addTextChangedListener(new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          if (s.length() > 0)
            btnAnniversaryClearTxt.setVisibility(View.VISIBLE);
          else
            btnAnniversaryClearTxt.setVisibility(View.GONE);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }
      });
    }
    if (btnAnniversaryClearTxt != null) {
      btnAnniversaryClearTxt.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          textViewAnniversary.setText("");
          // Text and stored value are cleared together so they stay in step.
          anniversary = "";
        }
      });
    }
  }

  /**
   * Fills the form with the details of the current user so that the user
   * can complete or modify them
   */
  private void inflateDefaultValue() {
    // Fills the form from the activity's user; setScreenForFacebookValidation assigns that same
    // field again.
    setScreenForFacebookValidation(user);

  }


  /**
   * Fills the form fields from the given user and enables or disables the
   * email field depending on the kind of account
   * 
   * @param fbUser the user made from the Facebook details
   */
  public void setScreenForFacebookValidation(User fbUser) {
    // The user and its new-signup flag are stored first, and launchInviteCodeActivity later
    // changes and saves this same object.
    this.user = fbUser;
    isNewFbUser = user.isNewFacebookSignUp();
    // Each field skips null and the literal text "null" in any case, so a missing value stays
    // blank rather than showing that word.
    if (User.getPresentableEmail(fbUser) != null &&
            !User.getPresentableEmail(fbUser).equalsIgnoreCase("null")) {
      editTxtEmailPunchAccnt.setText(User.getPresentableEmail(fbUser));
    }
    // Galberia and upgraded accounts always get a visible, editable email field.
    if (fbUser.isGalberiaUser() || fbUser.isUpgradedFbUser()) {
      editTxtEmailPunchAccnt.setEnabled(true);
      editTxtEmailPunchAccnt.setVisibility(View.VISIBLE);
    } else {
      // A non-Galberia, non-upgraded user keeps the email field editable only while the stored email
      // contains the Facebook email domain. Otherwise the field is locked and greyed out.
      if (fbUser
              .getEmailId()
              .contains(
                      GalberiaApplication.getAppliation().getString(
                              R.string.facebook_email_domain))) {
        editTxtEmailPunchAccnt.setEnabled(true);
      } else {
        editTxtEmailPunchAccnt.setEnabled(false);
        editTxtEmailPunchAccnt
                .setBackgroundColor(getResources().getColor(R.color.Editprofile_disable_bg));
        editTxtEmailPunchAccnt
                .setTextColor(getResources().getColor(R.color.Editprofile_disable_text));
      }
    }
    if (fbUser.getFirstName() != null && !fbUser.getFirstName().equalsIgnoreCase("null")) {
      editTxtFrstNamePunchAccnt.setText(fbUser.getFirstName());
    }
    if (fbUser.getLastName() != null && !fbUser.getLastName().equalsIgnoreCase("null")) {
      editTxtLstNamePunchAccnt.setText(fbUser.getLastName());
    }
    if (fbUser.getBirthday() != null && !fbUser.getBirthday().equalsIgnoreCase("null")) {
      // A known birthday is shown in dateFormat5, then locked and greyed out.
      textViewBirthDate.setText(dateUtility.convertDate(context, fbUser.getBirthday(),
              context.getResources().getString(R.string.dateFormat5)));
      textViewBirthDate.setEnabled(false);
      textViewBirthDate
              .setBackgroundColor(getResources().getColor(R.color.Editprofile_disable_bg));
      textViewBirthDate.setTextColor(getResources().getColor(R.color.Editprofile_disable_text));
      if (btnBirthDateClearTxt != null) {
        // Hidden after setText, because the text watcher has just made the button visible.
        btnBirthDateClearTxt.setVisibility(View.GONE);
      }
    }
    if (textViewAnniversary != null) {
      // A known anniversary is shown but stays editable, with its clear button visible.
      if (fbUser.getWeddingAnniversary() != null && !fbUser.getWeddingAnniversary().equalsIgnoreCase("null")) {
        textViewAnniversary.setText(dateUtility.convertDate(context, fbUser.getWeddingAnniversary(),
                context.getResources().getString(R.string.dateFormat5)));
        if (btnAnniversaryClearTxt != null) {
          btnAnniversaryClearTxt.setVisibility(View.VISIBLE);
        }
      }
    }
    // The phone field is optional in the layout.
    if (editTxtPhoneNumber != null) {
      if (fbUser.getPhoneNumber() != null && !fbUser.getPhoneNumber().equalsIgnoreCase("null")) {
        editTxtPhoneNumber.setText(fbUser.getPhoneNumber());
      }
    }
  }

  /**
   * <ul>
   * Called when the signUp button is clicked <li>
   * Checks all the fields before the profile update</li>
   * <li>
   * If all fields are valid the profile is updated</li>
   * <li>
   * Else a dialog with the error message is shown</li>
   * </ul>
   */

  public void performSignUpValidation() {
    String emailAddress = "";
    // Checks run in order: required fields non-empty, first name, last name, email, anniversary
    // against birthday, phone length, connection. The first failure shows its message and nothing
    // is sent.
    if (mValidator.isEditTextEmpty(editTxtEmailPunchAccnt, editTxtFrstNamePunchAccnt,
            editTxtLstNamePunchAccnt)) {
      // Check whether user has left any empty field or not
      mDialog.showDialog(getResources().getString(R.string.info_text_enterallfld));
    } else if (Validator.isValidName(editTxtFrstNamePunchAccnt.getText().toString()) == false) {
      mDialog.showDialog(getString(R.string.str_error_validfield,
              getString(R.string.str_fname_hint)));
    } else if (Validator.isValidName(editTxtLstNamePunchAccnt.getText().toString()) == false) {
      mDialog.showDialog(getString(R.string.str_error_validfield,
              getString(R.string.str_lname_hint)));
    } else {
      emailAddress = editTxtEmailPunchAccnt.getText().toString();
      if (!Validator.isValidEmail(emailAddress)) {
        mDialog.showDialog(getString(R.string.str_error_email));
      } else if (!(textViewAnniversary == null) && !Validator.isAnniversaryGreaterThanBirthday(
              getApplicationContext(), textViewAnniversary.getText() + "",
              textViewBirthDate.getText() + "",
              getApplicationContext().getResources().getString(R.string.dateFormat5))) {
        mDialog.showDialog(getApplicationContext().getString(R.string.str_valid_anniversary));
      } else if (editTxtPhoneNumber != null) {
        // An empty phone passes, but any shorter non-empty number is rejected; with a length
        // resource of 10, "12345" fails and "" passes. Longer numbers are not checked here.
        if (editTxtPhoneNumber.getText().toString().length() > 0 &&
                editTxtPhoneNumber.getText().toString().length() < getResources().getInteger(R.integer.Phone_Number_Length)) {
          mDialog.showDialog(getResources().getString(R.string.str_error_phone_invalid));
        } else {
          // When offline a crouton is shown instead and the form stays open.
          if (Util.hasInternetAccess(this)) {
            editUserProfile();
          } else {
            CroutonUtility.showCustomCroutonView(this);
          }
        }

      } else {
        // Same connection check for layouts without a phone field.
        if (Util.hasInternetAccess(this)) {
          editUserProfile();
        } else {
          CroutonUtility.showCustomCroutonView(this);
        }
      }
    }
  }

  protected void galberiaSignUpSuccess() {
    // Reports success to the calling activity and closes this screen.
    setResult(RESULT_OK);
    finish();

  }

  protected void hideKeypad() {
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    // Any view's window token names this window, so the keyboard closes whichever field has focus.
    imm.hideSoftInputFromWindow(editTxtEmailPunchAccnt.getWindowToken(), 0);
  }

  public void setBirthDate(int year, int monthOfYear, int dayOfMonth) {
    // The stored value is day/month/year, the display is month/day/year, and both add one to the
    // zero-based month. Example: year 2000, month 2, day 5 gives "5/3/2000" and "3/5/2000".
    birthday = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
    textViewBirthDate.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
  }

  public void setAnniversaryDate(int year, int monthOfYear, int dayOfMonth) {
    // Same split as setBirthDate: day-first value, month-first display.
    anniversary = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
    textViewAnniversary.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
  }

  /**
   * Shows the progress dialog and sends the profile update request
   */
  protected void editUserProfile() {

    // Shown before queueing; the error listener and performEditProfileSuccess each dismiss it.
    showProgressDialog("", getString(R.string.updating_profile), false);

    com.android.volley.Response.Listener<User> onSuccess = new com.android.volley.Response.Listener<User>() {
      @Override
      public void onResponse(User response) {
        // The server's user replaces the activity's copy before it is saved.
        user = response;
        performEditProfileSuccess(user);
      }
    };
    com.android.volley.Response.ErrorListener onError = new com.android.volley.Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        dismissProgressDialog();
        // A failed update leaves the details marked not verified.
        GalberiaApplication.getAppliation().getDeviceResourceHandler().addToSharedPref(
                Constants.SHARED_PREF_IS_VERFIED_DETAILS, getString(R.string.str_not_verified));
        String responseBody = null;
        try {
          // Prefers the raw body decoded as UTF-8; when there is no network response the access
          // throws, the exception is caught and the helper's message is used instead.
          responseBody = new String(error.networkResponse.data, "utf-8");
        } catch (Exception e) {
          e.printStackTrace();
        }
        if (responseBody == null) {
          responseBody = VolleyErrorHelper.getMessage(error, SignupFacebookActivity.this);
        }
        // showResultDialog reads this title to decide whether OK navigates away.
        showResultDialog(getString(R.string.str_Error), getErrorMsg(responseBody));
      }
    };
    this.makeEditCall(onSuccess, onError);
  }

  protected void performEditProfileSuccess(User user) {
    // A stored current-user marker equal to the Galberia login value saves the user as GALBERIA. Any
    // other stored value saves nothing here. No marker saves the user as FB.
    if (GalberiaApplication.getAppliation().getDeviceResourceHandler().getDataFromSharedPref(
            Constants.SHARED_PREF_CHECK_FOR_CURRENT_USER) != null) {
      if (GalberiaApplication.getAppliation().getDeviceResourceHandler().getDataFromSharedPref(
              Constants.SHARED_PREF_CHECK_FOR_CURRENT_USER).equals(
              getResources().getString(R.string.str_galberia_user_login))) {
        User.saveUpdatedUser(user, LoginType.GALBERIA);
      }
    } else {
      User.saveUpdatedUser(user, LoginType.FB);
    }
    // The progress dialog closes, the result is set and the verified flag is written before the
    // dialog appears, so all three hold even if OK is never tapped.
    dismissProgressDialog();
    setResult(RESULT_OK);
    GalberiaApplication.getAppliation().getDeviceResourceHandler().addToSharedPref(
            Constants.SHARED_PREF_IS_VERFIED_DETAILS, getString(R.string.str_verified));
    showResultDialog(getString(R.string.str_Message), getString(R.string.profile_updted));
  }

  protected void makeEditCall(Response.Listener<User> onSuccess, Response.ErrorListener onError) {

    // Names and email are trimmed before sending.
    String firstname = editTxtFrstNamePunchAccnt.getText().toString().trim();
    String lastname = editTxtLstNamePunchAccnt.getText().toString().trim();
    String secondaryEmail = editTxtEmailPunchAccnt.getText().toString().trim();
    // Dates are reread from the visible text and converted to dateFormat6, replacing values set by
    // the pickers; empty text skips conversion and stays empty.
    birthday = textViewBirthDate.getText().toString().trim();
    if (textViewAnniversary != null) {
      anniversary = textViewAnniversary.getText().toString().trim();
    }
    if (birthday.length() > 0) {
      birthday = dateUtility.convertDate(context, birthday,
              context.getResources().getString(R.string.dateFormat6));
    }
    if (anniversary.length() > 0) {
      anniversary = dateUtility.convertDate(context, anniversary,
              context.getResources().getString(R.string.dateFormat6));
    }

    RequestQueue queue = MyVolley.getRequestQueue();
    Map<String, String> params = new HashMap<String, String>();

    UpdateUserRequest.putParamInMap("first_name", firstname, params);
    UpdateUserRequest.putParamInMap("last_name", lastname, params);
    /* Secondary EmailID */
    if (GalberiaApplication.getAppliation().getCurrentUser().getEmailId()
            .contains(GalberiaApplication.getAppliation().getString(R.string.facebook_email_domain))) {
      UpdateUserRequest.putParamInMap("secondary_email", secondaryEmail, params);
    } else {
      UpdateUserRequest.putParamInMap("email", secondaryEmail, params);
    }
    // Birthday is always passed, even when empty, while anniversary is passed only when its field
    // exists.
    UpdateUserRequest.putParamInMap("birthday", birthday, params);
    if (!(textViewAnniversary == null) && anniversary != null) {
      UpdateUserRequest.putParamInMap("anniversary", anniversary, params);
    }
    // Phone is added only when its trimmed text is non-blank.
    if (editTxtPhoneNumber != null && !Util.isEmptyString(editTxtPhoneNumber.getText().toString().trim())) {
      UpdateUserRequest.putParamInMap("phone", editTxtPhoneNumber.getText().toString(), params);
    }
    lRequest = new UpdateUserRequest<User>(this, params, onSuccess, onError);

    // The queue sends the request asynchronously; onSuccess or onError runs later.
    queue.add(lRequest);
  }

  protected void showResultDialog(final String title, String messsage) {
    // OK moves on only when the title does not contain "error" in any case: to the invite-code
    // flow if doShowInviteCode is true, otherwise finishing. Error titles leave the form open for
    // correction, and cancel does nothing.
    mDialog.showDialog(title, messsage, false, new Dialogs.DialogListner() {

      @Override
      public void onOkListner(String inputValue) {

        if (!title.toLowerCase().contains("error")) {

          if (getResources().getBoolean(R.bool.doShowInviteCode)) {
            launchInviteCodeActivity();
          } else {
            finish();
          }

        }
      }

      @Override
      public void onCancelListner() {

      }
    });
  }

  protected void launchInviteCodeActivity() {

    // A new Facebook sign-up has its flag cleared and saved as FB before the invite-code screen
    // opens. Any other user goes home, and both paths clear the stack above the target and finish.
    if (isNewFbUser) {
      user.setNewFacebookSignUp(false);
      User.saveUpdatedUser(user, LoginType.FB);
      Intent intent = new Intent(getString(R.string.INTENT_INVITE_CODE));
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      finish();
    } else {
      Intent intent = new Intent(getString(R.string.INTENT_HOME));
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      finish();
    }

  }

  @Override
  protected void onDestroy() {
    // Removes croutons tied to this activity before it is destroyed.
    CroutonUtility.clearCroutonsForActivity(this);
    super.onDestroy();
  }
}
