/*
 * Adapts the Facebook signup completion form. It binds the form fields, including a phone field,
 * and prefills them from the Facebook user. Birthday, anniversary and, for some users, email are
 * locked once known. It then validates the entries and builds the update-user request parameters.
 * Whether the user was a new Facebook signup is recorded during prefill, and
 * launchInviteCodeActivity later uses it to choose between the invite-code screen and the home
 * screen.
 */
package com.galberia.continental;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.galberia.SignupFacebookActivity;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.User;
import com.galberia.requests.UpdateUserRequest;
import com.galberia.services.DeviceResourceHandler;
import com.galberia.services.Validator;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class CustomSignupFacebookActivity extends SignupFacebookActivity {
    Calendar cal;
    Calendar calSelected;
    EditText editTxtPhnNumberPunchAccnt;
    /**
     * Captured in setScreenForFacebookValidation and read in launchInviteCodeActivity, so prefill
     * must run before the screen is left.
     */
    private boolean isNewFbUser;
    RelativeLayout rlBirthDate;

    @Override
    protected void assignViewObjects() {
        mSignupButton = findViewById(R.id.LoginHome_btn_SignUp);
        rlBirthDate = (RelativeLayout) findViewById(R.id.rlBirthDate);

        editTxtEmailPunchAccnt = (EditText) findViewById(R.id.LoginHome_et_EmailPunchAcnt);
        editTxtFrstNamePunchAccnt = (EditText) findViewById(R.id.LoginHome_et_FirstNamePunchAcnt);
        editTxtLstNamePunchAccnt = (EditText) findViewById(R.id.LoginHome_et_LastNamePunchAcnt);
        editTxtPhnNumberPunchAccnt = (EditText)findViewById(R.id.LoginHome_et_phoneNumber);
        textViewBirthDate = (TextView) findViewById(R.id.LoginHome_et_Birthdate);
        // The birthday and anniversary views may be absent from the layout, so their setup runs
        // only when the view is found.
        if (textViewBirthDate != null) {
            setBirthDayObjects();
        }
        textViewAnniversary = (TextView) findViewById(R.id.LoginHome_et_Anniversarydate);
        if (textViewAnniversary != null) {
            setAnniversaryObjects();
        }
    }

    @Override
    public void setScreenForFacebookValidation(User fbUser) {
        super.setScreenForFacebookValidation(fbUser);
        // Read after the superclass handles the user, and before any field is filled.
        isNewFbUser = fbUser.isNewFacebookSignUp();
        // Place data into the edittext fields
        if (fbUser.getFirstName() != null &&
                !fbUser.getFirstName().equalsIgnoreCase("null")) {
            editTxtFrstNamePunchAccnt
                    .setText(fbUser.getFirstName());
        }
        if(fbUser.getLastName()!=null &&
                !fbUser.getLastName().equalsIgnoreCase("null")) {
            editTxtLstNamePunchAccnt.setText(fbUser
                    .getLastName());
        }
        if (fbUser.getBirthday() != null && !fbUser.getBirthday().equalsIgnoreCase("null")) {
            textViewBirthDate
                    .setText(
                            dateUtility.convertDate(getApplicationContext(),
                                    fbUser.getBirthday(), getApplicationContext().getResources().getString(R.string.dateFormat6)));
            // A known birthday becomes read-only: the view is disabled, a lock icon is shown and
            // the clear button is hidden.
            textViewBirthDate.setEnabled(false);
            Drawable img = getResources().getDrawable(R.drawable.lock);
            // setCompoundDrawables draws the drawable at its current bounds, so a fixed 50 by 50
            // pixel box is set first. The icon is placed at the right (end) side of the view.
            img.setBounds(0, 0,
                    (int) (50),
                    (int) (50));
            textViewBirthDate.setCompoundDrawables(null, null, img, null);
            if (btnBirthDateClearTxt != null) {
                btnBirthDateClearTxt.setVisibility(View.GONE);
            }
        }
        // The anniversary is locked the same way as the birthday, but with disabled background and
        // text colours in place of a lock icon, and it uses a different date format.
        if (textViewAnniversary != null && fbUser.getWeddingAnniversary() != null
                && !fbUser.getWeddingAnniversary().equalsIgnoreCase("null")) {
            textViewAnniversary.setText(
                    dateUtility.convertDate(getApplicationContext(),
                            fbUser.getWeddingAnniversary(), getApplicationContext().getResources().getString(R.string.dateFormat5)));
            textViewAnniversary.setEnabled(false);
            textViewAnniversary
                    .setBackgroundColor(getResources().getColor(
                            R.color.Editprofile_disable_bg));
            textViewAnniversary.setTextColor(getResources()
                    .getColor(R.color.Editprofile_disable_text));
            if (btnAnniversaryClearTxt != null) {
                btnAnniversaryClearTxt.setVisibility(View.GONE);
            }
        }
        // The phone is prefilled only when it is non-empty as well as not null or "null".
        if(fbUser.getPhoneNumber() != null && !fbUser.getPhoneNumber().equalsIgnoreCase("null") && fbUser.getPhoneNumber().length()>0 ) {
                editTxtPhnNumberPunchAccnt.setText(fbUser.getPhoneNumber());
        }
        // Facebook-only users, not Galberia and not upgraded, may edit the email only when it
        // contains the facebook_email_domain string. Otherwise it is locked and shows the
        // presentable email. All other users get an editable, visible email field.
        if(fbUser!=null && !fbUser.isGalberiaUser() && !fbUser.isUpgradedFbUser()) {
            if(fbUser != null && fbUser.getEmailId().contains(GalberiaApplication.getAppliation().getString(R.string.facebook_email_domain))) {
                editTxtEmailPunchAccnt.setEnabled(true);
            } else {
                editTxtEmailPunchAccnt.setEnabled(false);
                Drawable img = getResources().getDrawable(R.drawable.lock);
                img.setBounds(0, 0,
                        (int) (50),
                        (int) (50));
                editTxtEmailPunchAccnt
                        .setCompoundDrawables(null, null, img, null);
                if (User.getPresentableEmail(fbUser) != null) {
                    editTxtEmailPunchAccnt.setText(User
                            .getPresentableEmail(fbUser));
                }
                editTxtEmailPunchAccnt
                        .setTextColor(getResources()
                                .getColor(
                                        R.color.Editprofile_disable_text));
            }
        } else {
            editTxtEmailPunchAccnt.setEnabled(true);
            editTxtEmailPunchAccnt.setVisibility(View.VISIBLE);
            if (User.getPresentableEmail(fbUser) != null) {
                editTxtEmailPunchAccnt.setText(User
                        .getPresentableEmail(fbUser));
            }
        }
    }

    @Override
    public void performSignUpValidation() {
        // Check that all the details are entered
        if (mValidator.isEditTextEmpty(editTxtEmailPunchAccnt,
                editTxtFrstNamePunchAccnt, editTxtLstNamePunchAccnt)) {
            mDialog.showDialog(getResources().getString(R.string.info_text_enterallfld));
        }
        // Check that all the enter fields are validated
        else if (!Validator.isValidName(editTxtFrstNamePunchAccnt.getText().toString())) {

            // The first failing check decides the single dialog shown, in this order: empty
            // fields, first name, last name, email, phone.
            mDialog.showDialog(getString(R.string.str_error_validfield, getString(R.string.str_fname_hint)));
        } else if (!Validator.isValidName(editTxtLstNamePunchAccnt.getText().toString())) {

            mDialog.showDialog(getString(R.string.str_error_validfield, getString(R.string.str_lname_hint)));
        } else {
            String email = editTxtEmailPunchAccnt.getText().toString();
            if (!Validator.isValidEmail(email)) {
                mDialog.showDialog(getString(R.string.str_error_email));
            } else if(!editTxtPhnNumberPunchAccnt.getText().toString().trim().equalsIgnoreCase(user.getPhoneNumber()) && !editTxtPhnNumberPunchAccnt.getText().toString().trim().equals("") && editTxtPhnNumberPunchAccnt.getText().toString().trim().length() <7){
                mDialog.showDialog(getResources().getString(R.string.str_error_phone));
            }
            else {
            // This is reached only when every check passes, and it is the only path on to saving
            // the profile.
            editUserProfile();
        }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void makeEditCall(Response.Listener<User> onSuccess,
                                Response.ErrorListener onError) {
        String firstname, lastname, secondaryEmail;
        String phoneNumber;

        firstname = editTxtFrstNamePunchAccnt.getText().toString().trim();
        lastname = editTxtLstNamePunchAccnt.getText().toString().trim();
        secondaryEmail = editTxtEmailPunchAccnt.getText().toString().trim();
        phoneNumber = editTxtPhnNumberPunchAccnt.getText().toString().trim();
        // An empty birthday falls back to the birthday already held by the application's current
        // user.
        if (birthday == null || birthday.length() == 0) {
            birthday = GalberiaApplication.getAppliation().getCurrentUser()
                    .getBirthday();
        }
        if (textViewAnniversary != null) {
            // The anniversary is taken from what the view shows, which may be the prefilled,
            // formatted date, and is then converted to dateFormat7 before sending.
            anniversary = textViewAnniversary.getText().toString().trim();
        }
        if(anniversary.length()>0){
            anniversary = dateUtility.convertDate(getApplicationContext(),anniversary,getApplicationContext().getResources().getString(R.string.dateFormat7));
        }

        // Create the Edit Request
        RequestQueue queue = MyVolley.getRequestQueue();
        // Request parameters keyed by server field names. Names and email are always passed in;
        // birthday, anniversary and phone only under the guards below.
        Map<String, String> params = new HashMap<>();

        UpdateUserRequest.putParamInMap("first_name", firstname, params);
        UpdateUserRequest.putParamInMap("last_name", lastname, params);
        UpdateUserRequest.putParamInMap("secondary_email", secondaryEmail,
                params);
        if (birthday != null) {
            UpdateUserRequest.putParamInMap("birthday", birthday, params);
        }
        if (textViewAnniversary != null && anniversary != null) {
            UpdateUserRequest.putParamInMap("anniversary", anniversary, params);
        }
        if (phoneNumber != null) {
            UpdateUserRequest.putParamInMap("phone", phoneNumber, params);
        }
        // The request is kept in lRequest as well as being queued.
        lRequest = new UpdateUserRequest<>(
                CustomSignupFacebookActivity.this, params, onSuccess, onError);
        queue.add(lRequest);
    }

    @Override
    protected void launchInviteCodeActivity() {
        DeviceResourceHandler mDeviceResourceHandler = new DeviceResourceHandler(getApplicationContext());
        // Records that the user came through Facebook signup, under the key CustomHomeActivity
        // defines, before either route is taken.
        mDeviceResourceHandler.addToSharedPref(CustomHomeActivity.fromFbSignup, true);
        // A new Facebook signup has its flag cleared and saved first, so a later pass through here
        // takes the home route. Both routes clear the stack above the target and finish this
        // screen.
        if (isNewFbUser) {
            user.setNewFacebookSignUp(false);
            User.saveUpdatedUser(user, User.LoginType.FB);
            Intent intent = new Intent(getString(R.string.INTENT_INVITE_CODE));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else{
            Intent intent = new Intent(getString(R.string.INTENT_HOME));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Returning users go home with the SHOW_INVITE_CODE preference set to true.
            mDeviceResourceHandler.addToSharedPref("SHOW_INVITE_CODE",true);
            startActivity(intent);
            finish();
        }
    }

}
