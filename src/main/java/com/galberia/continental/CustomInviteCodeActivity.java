/*
 * Customizes the invite-code screen. The submit button starts disabled and half transparent, and a
 * text watcher enables it at full opacity once the code field holds at least one character. The
 * prompt comes from the current card's misc3 string, with bold tags turned into orange font tags
 * before HTML rendering. Submit starts the parent's invite flow, while skip and back both lead to
 * the home screen through moveToRewardActivity.
 */
package com.galberia.continental;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.galberia.InviteCodeActivity;
import com.galberia.application.GalberiaApplication;
import com.galberia.services.DeviceResourceHandler;
import com.galberia.utilities.Util;

public class CustomInviteCodeActivity extends InviteCodeActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.btn_submit).setEnabled(false);
        findViewById(R.id.btn_submit).setAlpha((float) 0.5);
        String invite_code_text = GalberiaApplication.getAppliation().getCurrentCard().getMisc3();
        String s ="<font color='#ef5a29'>";
        // Replacing the bold tags with font tags makes Html.fromHtml color those spans orange
        // instead of bolding them.
        invite_code_text = invite_code_text.replace("<b>",s).replace("</b>","</font>");
        ((TextView) findViewById(R.id.textview_invite_code)).setText(Html.fromHtml(invite_code_text));
        ((TextView) findViewById(R.id.txt_skip_code)).setText(Html.fromHtml(getString(R.string.str_invite_skip_2)));
        inviteCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any single character, even a space, enables submit, and clearing the field
                // disables it again.
                if (s.toString().length() >= 1) {
                    findViewById(R.id.btn_submit).setEnabled(true);
                    findViewById(R.id.btn_submit).setAlpha((float) 1);
                } else {
                    findViewById(R.id.btn_submit).setEnabled(false);
                    findViewById(R.id.btn_submit).setAlpha((float) 0.5);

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

    public void onClickHandler(View v) {
        Util.hideKeypad(CustomInviteCodeActivity.this, v);
        if (v.getId() == R.id.btn_submit) {
            startInvite();
        } else if (v.getId() == R.id.invite_code_btn_skip)
        {
            moveToRewardActivity();
        }
    }

    protected void moveToRewardActivity() {
        Intent inte = new Intent(this, CustomHomeActivity.class);
        inte.putExtra("showWelcome", true);
        inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The SHOW_INVITE_CODE flag is saved before leaving. FLAG_ACTIVITY_CLEAR_TOP reuses an
        // existing home activity and drops the activities above it.
        new DeviceResourceHandler(this).addToSharedPref("SHOW_INVITE_CODE", true);
        startActivity(inte);
        finish();
    }
    private void callFavLocation() {
        Intent intent = new Intent(getString(R.string.INTENT_FAVORITE_LOCATION));
        startActivity(intent);

    }

    @Override
    public void onBackPressed() {
        // The parent's back handling runs first, then the home screen is opened anyway.
        super.onBackPressed();
        moveToRewardActivity();
    }

}
