/*
 * Customizes the shared edit-profile screen on top of the parent's fields. onCreate locks or
 * unlocks the email field by user type, makes the favourite-location field open its own screen,
 * and reroutes the keyboard Next action. isAnythingModified and validate override the parent's
 * change detection and pre-save checks, and both compare the on-screen text against the stored
 * user. onResume and loadLocationList mark the user's favourite locations as selected on the
 * current card and show a location name in the field. setViewBirthDate locks a stored birthday,
 * onClick opens the picker or clears a date, and setDate rejects dates later than today.
 */
package com.galberia.continental;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galberia.EditProfileActivity;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.BusinessLocation;
import com.galberia.models.Card;
import com.galberia.models.User;
import com.galberia.services.DeviceResourceHandler;
import com.galberia.services.Validator;
import com.galberia.utilities.Util;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class CustomEditProfileActivity extends EditProfileActivity {
    EditText LoginHome_et_FavLocation;
    RelativeLayout rlBirthDate;
    EditText text_dob_layout, text_email_layout;
    Calendar cal, calSelected;
    private DeviceResourceHandler mDeviceResourceHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Appending the Editable to an empty string gives a String whose length puts the cursor
        // after the prefilled first name.
        String fname = "" + editTxtFrstNamePunchAcnt.getText();
        mDeviceResourceHandler = new DeviceResourceHandler(this);
        editTxtFrstNamePunchAcnt.setSelection(fname.length());
        rlBirthDate = (RelativeLayout) findViewById(R.id.rlBirthDate);
        text_dob_layout = (EditText) findViewById(R.id.LoginHome_et_Birthdate);
        text_email_layout = (EditText) findViewById(R.id.editTxt_edit_EmailPunchAcnt);
        LoginHome_et_FavLocation = (EditText) findViewById(R.id.LoginHome_et_FavLocation);
        // Galberia and upgraded Facebook users can edit their email. Other users can edit it only
        // when it contains the facebook_email_domain string. Everyone else gets a locked, greyed
        // field.
        if (user.isGalberiaUser() || user.isUpgradedFbUser()) {
            findViewById(R.id.editTxt_edit_EmailPunchAcnt).setVisibility(View.VISIBLE);
            editTxtEmailPunchAcnt.setEnabled(true);
            editTxtEmailPunchAcnt.setVisibility(View.VISIBLE);
            viewEmailSeperator.setVisibility(View.VISIBLE);
        } else {
            /*view email for facebook user, non-facebook user*/
            if (user != null && user.getEmailId().contains(GalberiaApplication.getAppliation().getString(R.string.facebook_email_domain))) {
                /*enable email for facebook user*/
                editTxtEmailPunchAcnt.setEnabled(true);
            } else {
                /*disable email for non-facebook or normal user*/
                editTxtEmailPunchAcnt.setEnabled(false);
                editTxtEmailPunchAcnt.setHint("Email (Non-Editable)");
                viewEmailSeperator.setVisibility(View.GONE);
                Drawable img = getResources().getDrawable(R.drawable.lock);
                // setCompoundDrawables uses the drawable's own bounds, unlike the
                // WithIntrinsicBounds variant, so the lock icon would have no size without this 50
                // by 50 box.
                img.setBounds(0, 0, 50, 50);
                editTxtEmailPunchAcnt.setCompoundDrawables(null, null, img, null);
                editTxtEmailPunchAcnt.setTextColor(getResources().getColor(R.color.Editprofile_disable_text));
            }
            editTxtEmailPunchAcnt.setVisibility(View.VISIBLE);
            viewEmailSeperator.setVisibility(View.VISIBLE);
        }

        LoginHome_et_FavLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The intent names only an action string from resources, so whichever activity
                // declares that action receives it.
                Intent locationIntent = new Intent(getString(R.string.INTENT_FAVORITE_LOCATION));
                startActivity(locationIntent);

            }
        });

        editTxtLstNamePunchAcnt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // When email is locked, Next on the last name skips the email field and goes
                // straight to phone.
                if (id == EditorInfo.IME_ACTION_NEXT) {
                    if (editTxtEmailPunchAcnt.isEnabled()) {
                        editTxtLstNamePunchAcnt.clearFocus();
                        editTxtEmailPunchAcnt.requestFocus();
                    } else {
                        editTxtEmailPunchAcnt.clearFocus();
                        editTxtPhonePunchAcnt.requestFocus();
                    }
                }
                // Returning false leaves the action unconsumed, so the framework's default
                // handling for Next still runs after this focus change.
                return false;
            }
        });

    }


    /**
     * Returns true if the form differs from the stored user. The first test treats the form as
     * unchanged only when every text field matches, ignoring case and surrounding spaces, and both
     * birthday and anniversary are stored and not the literal "null". Otherwise each field is
     * checked on its own. With no stored birthday and an empty, enabled birthday field, the method
     * falls into the else branch but sets nothing, so it still returns false.
     */
    @Override
    protected boolean isAnythingModified() {
        boolean isModified = false;
        if (editTxtFrstNamePunchAcnt.getText().toString().trim().equalsIgnoreCase(user.getFirstName())
                && editTxtLstNamePunchAcnt.getText().toString().trim().equalsIgnoreCase(user.getLastName())
                && editTxtEmailPunchAcnt.getText().toString().trim().equalsIgnoreCase(User.getPresentableEmail(user))
                && (editTxtPhonePunchAcnt == null ? true : editTxtPhonePunchAcnt.getText().toString().trim()
                .equalsIgnoreCase(user.getPhoneNumber()))
                && (user.getBirthday() != null && !user.getBirthday().equalsIgnoreCase("null"))
                && (user.getWeddingAnniversary() != null && !user.getWeddingAnniversary().equalsIgnoreCase("null"))) {
            isModified = false;
        } else {


            // A date field counts only when it is enabled and non-empty; setViewBirthDate disables
            // the birthday field once a birthday is stored, so that field is then skipped.
            if (txtViewBirthDate != null && txtViewBirthDate.isEnabled()) {
                if (txtViewBirthDate.getText().toString().trim().length() > 0) {
                    isModified = true;
                }
            }
            if (txtViewAnniversaryDate != null && txtViewAnniversaryDate.isEnabled()) {
                if (txtViewAnniversaryDate.getText().toString().trim().length() > 0) {
                    isModified = true;
                }
            }
            // A typed number that differs from the stored one counts as a change, unless no number
            // is stored and the field is empty; for example, stored null and field "" give no
            // change.
            if (!editTxtPhonePunchAcnt.getText().toString().trim().equalsIgnoreCase(user.getPhoneNumber())
                    && !(user.getPhoneNumber() == null && editTxtPhonePunchAcnt.getText().toString().trim()
                    .equals(""))) {
                isModified = true;
            }
            if (!editTxtFrstNamePunchAcnt.getText().toString().trim().equalsIgnoreCase(user.getFirstName())
                    || !editTxtLstNamePunchAcnt.getText().toString().trim().equalsIgnoreCase(user.getLastName())
                    || !editTxtEmailPunchAcnt.getText().toString().trim().equalsIgnoreCase((User.getPresentableEmail(user)))) {
                isModified = true;
            }
            // An empty phone field counts as modified when a phone number is stored.
            if (editTxtPhonePunchAcnt.getText().toString().trim().length() == 0
                    && !TextUtils.isEmpty(user.getPhoneNumber())) {
                isModified = true;
            }

        }
        return isModified;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The separator is hidden on every resume, which overrides any visibility set in onCreate.
        viewEmailSeperator.setVisibility(View.GONE);
        Util.hideKeypad(this, btnUpdateUser);
        if (LoginHome_et_FavLocation != null) {
            // Locations are matched only when the raw favourites string is not empty.
            if (!GalberiaApplication.getAppliation().getCurrentUser().getRawFavouriteLocations()
                    .equalsIgnoreCase("")) {
                loadLocationList();
            }
        }
    }

    /**
     * Runs the checks in order and stops at the first failure, showing one dialog and returning
     * false. The order is: required fields, first-name and last-name format, email format,
     * anniversary after birthday, and network. Connectivity is checked last, so field errors
     * appear even when offline.
     */
    @Override
    protected boolean validate() {
        boolean flag = false;
        if (editTxtFrstNamePunchAcnt.getText().toString().trim().length() == 0
                || editTxtLstNamePunchAcnt.getText().toString().trim().length() == 0
                || editTxtEmailPunchAcnt.getText().toString().trim().length() == 0) {
            editTxtFrstNamePunchAcnt.requestFocus();
            mDialog.showDialog(getResources().getString(R.string.info_text_enterallfld));
        } else if (!Validator.isValidName(editTxtFrstNamePunchAcnt
                .getText().toString().trim())) {
            editTxtFrstNamePunchAcnt.requestFocus();
            mDialog.showDialog(getResources().getString(
                    R.string.str_error_validfield,getString(R.string.str_fname_hint)));
        }else if (!Validator.isValidName(editTxtLstNamePunchAcnt
                .getText().toString().trim())) {
            editTxtLstNamePunchAcnt.requestFocus();
            mDialog.showDialog(getResources().getString(
                    R.string.str_error_validfield, getString(R.string.str_lname_hint)));
        }else if (!Validator.isValidEmail(editTxtEmailPunchAcnt
                .getText().toString().trim())) {
            editTxtEmailPunchAcnt.requestFocus();
            mDialog.showDialog(getResources().getString(
                    R.string.str_error_email));
        } else if (!Validator.isAnniversaryGreaterThanBirthday(mContext, "" + txtViewAnniversaryDate.getText(),
                "" + txtViewBirthDate.getText(), mContext.getResources().getString(R.string.dateFormat5))) {
            mDialog.showDialog(mContext.getString(R.string.str_valid_anniversary));
        } else if (!Util.hasInternetAccess(this)) {
            mDialog.showDialog(getResources().getString(R.string.no_network_access));
        } else {
            // The phone number is checked only when it differs from the stored one. An empty value
            // passes, and a non-empty value under 7 characters is rejected; "12345" has length 5
            // and fails. The length is measured on the untrimmed text.
            if (!editTxtPhonePunchAcnt.getText().toString().trim().equalsIgnoreCase(user.getPhoneNumber())) {
                String phoneNumber = editTxtPhonePunchAcnt.getText().toString();
                if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() < 7) {
                    mDialog.showDialog(getResources().getString(R.string.str_error_phone));
                } else {
                    flag = true;
                }
            } else {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * For each favourite location id string, this scans the current card's business locations for
     * the same numeric id. The first match is marked selected and its name is written into the
     * field, then the inner loop breaks. With several favourites, the field ends up showing the
     * name of the last favourite that matched. The card is then stored back on the application.
     * Any exception, such as a non-numeric id from Integer.parseInt, is printed and stops the
     * loop, and marks already made stay on the card.
     */
    protected void loadLocationList() {

        try {
            Card currentCard = GalberiaApplication.getAppliation().getCurrentCard();
            User user = GalberiaApplication.getAppliation().getCurrentUser();
            if (currentCard != null && user != null) {
                for (int i = 0; i < user.getFavouriteLocations().size(); i++) {
                    for (int j = 0; j < currentCard.getBusinessLocation().size(); j++) {
                        if (currentCard.getBusinessLocation().get(j).getLocationId() == Integer.parseInt(user.getFavouriteLocations().get(i))) {
                            currentCard.getBusinessLocation().get(j).setSelected(true);
                            LoginHome_et_FavLocation.setText(currentCard.getBusinessLocation().get(j).getName());
                            break;
                        }
                    }
                }
                // Stores the card with the selected flags back on the application object.
                GalberiaApplication.getAppliation().setCurrentCard(currentCard);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    @TargetApi(16)
    protected void setViewBirthDate() {
        if (txtViewBirthDate != null) {
            if (user.getBirthday() != null && !user.getBirthday().equals("")) {
                try {
                    txtViewBirthDate.setText(dateUtility.convertDate(mContext, user.getBirthday(), mContext.getResources().getString(R.string.dateFormat6)));
                } catch (Exception exp) {
                    exp.printStackTrace();
                    txtViewBirthDate.setText(user.getBirthday());
                }
                if (btnBirthDateClearTxt != null)
                    btnBirthDateClearTxt.setVisibility(View.GONE);
                else {
                    btnBirthDateClearTxt = (Button) findViewById(R.id.view_button_clear_birthdate_text);
                    btnBirthDateClearTxt.setVisibility(View.GONE);
                }
                txtViewBirthDate.setEnabled(false);
                Drawable img = getResources().getDrawable(R.drawable.lock);
                img.setBounds(0, 0, 50, 50);
                txtViewBirthDate.setCompoundDrawables(null, null, img, null);
            }
        }
    }
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // Clearing sets the inherited birthday or anniversary value to an empty string, together
        // with the matching field text.
        int id = v.getId();
        if (id == R.id.LoginHome_et_Birthdate) {
            showDatePickerDialog();

        } else if (id == R.id.view_button_clear_birthdate_text) {
            birthday = "";
            txtViewBirthDate.setText("");
        } else if (id == R.id.view_button_clear_anniversary_text) {
            anniversary = "";
            txtViewAnniversaryDate.setText("");
        }
    }

    /**
     * Rejects any date after today by comparing year, then month in the same year, then day in the
     * same month and year. For example, today's year and month with a later day shows the
     * invalid-date toast and sets nothing. Months are 0-based here, as in Calendar.
     */
    private void setDate(int year, int monthOfYear, int dayOfMonth) {
        cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);
        int currentMonth = cal.get(Calendar.MONTH);
        int currentDay = cal.get(Calendar.DATE);

        calSelected = Calendar.getInstance();
        calSelected.set(year, monthOfYear, dayOfMonth);
        if (year > currentYear || (monthOfYear > currentMonth && year == currentYear)
                || (dayOfMonth > currentDay && year == currentYear && monthOfYear == currentMonth)) {

            Toast.makeText(mContext, mContext.getResources().getString(R.string.str_valid_date), Toast.LENGTH_LONG).show();
        } else {

            DateFormatSymbols dfs = new DateFormatSymbols();
            String[] months = dfs.getMonths();
            // The month name is taken from the default locale's 0-based month array.
            String month = months[monthOfYear];

            setBirthDate(year, month, monthOfYear, dayOfMonth);
        }
    }

    /**
     * Calendar months are 0-based, so one is added. For example, monthOfYear 2 and dayOfMonth 7
     * store birthday as year/3/7 and display 3/7/year, with no zero padding.
     */
    private void setBirthDate(int year, String month, int monthOfYear, int dayOfMonth) {
        birthday = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;
        txtViewBirthDate.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);

    }
}
