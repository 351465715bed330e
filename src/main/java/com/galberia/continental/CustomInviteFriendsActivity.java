/*
 * Customizes the invite-friends screen. performDefaultBehaviour fills in the card's share text,
 * replacing the referral-code and name placeholders with the current user's values, and shows the
 * upper-cased code padded with spaces. Tapping the code copies it, trimmed, to the clipboard,
 * using the text clipboard below API level 11 and ClipData otherwise, and then changes the hint
 * label. Share calls the parent's callInviteFrndPopup, and the overridden callSharePopup passes
 * the message and a plain-text subject to ShareActivity and closes this screen.
 */
package com.galberia.continental;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galberia.InviteFriendsActivity;
import com.galberia.application.GalberiaApplication;
import com.galberia.utilities.Util;

import java.util.List;

public class CustomInviteFriendsActivity extends InviteFriendsActivity {
    TextView InviteFrndDiscText, InviteFrndInviteCode;
    View InviteFrndShare;
    static List filted_activities;

    @Override
    protected void performDefaultBehaviour() {
        InviteFrndDiscText = (TextView) findViewById(R.id.InviteFrndDiscText);
        InviteFrndInviteCode = (TextView) findViewById(R.id.InviteFrndInviteCode);
        InviteFrndShare = (Button) findViewById(R.id.InviteFrndShare);
        // Empty defaults are used when there is no current user; in that case the text views keep
        // their layout content.
        String inviteCodeDescription="";
        String inviteCodeTitle="";
        if(GalberiaApplication.getAppliation().getCurrentUser()!= null){
            inviteCodeDescription =
                    GalberiaApplication.getAppliation().getCurrentCard().getShareInviteCodeDescription();
            inviteCodeTitle = GalberiaApplication.getAppliation().getCurrentCard().getSharePromoCodeTitle();

            // The description is used when it is non-null and non-empty, and the title is the
            // fallback. For example, "Use <b>{{referral_code}}</b>" with code abc1 becomes "Use
            // <font color='#ef5a29'>abc1</font>", shown in orange. The code keeps its stored case
            // here; only the code label upper-cases it.
            String s ="<font color='#ef5a29'>";
            inviteCodeTitle = inviteCodeTitle.replace("<b>",s).replace("</b>","</font>");
            if (inviteCodeDescription != null) {
                inviteCodeDescription = inviteCodeDescription.replace("<b>",s).replace("</b>","</font>");
            }
            if (inviteCodeDescription != null && inviteCodeDescription.length() >0) {
                InviteFrndDiscText.setText(Html.fromHtml(inviteCodeDescription.replace("{{referral_code}}",
                        GalberiaApplication.getAppliation().getCurrentUser().getReferralCode())
                        .replace("{{first_name}}", GalberiaApplication.getAppliation().getCurrentUser().getFirstName())
                        .replace("{{last_name}}", GalberiaApplication.getAppliation().getCurrentUser().getLastName())));
            } else
            {
                InviteFrndDiscText.setText(Html.fromHtml(inviteCodeTitle.replace("{{referral_code}}",
                        GalberiaApplication.getAppliation().getCurrentUser().getReferralCode())
                        .replace("{{first_name}}", GalberiaApplication.getAppliation().getCurrentUser().getFirstName())
                        .replace("{{last_name}}", GalberiaApplication.getAppliation().getCurrentUser().getLastName())));
            }

            // The padding spaces are for display only; the click handler trims them before
            // copying.
            InviteFrndInviteCode.setText(" " + GalberiaApplication.getAppliation().getCurrentUser().getReferralCode().toUpperCase() + " ");
        }
        InviteFrndInviteCode.setOnClickListener(new View.OnClickListener() {

            @Override
            @SuppressLint("NewApi")
            public void onClick(View v) {
                String stringYouExtracted = InviteFrndInviteCode.getText().toString().trim();
                if (Build.VERSION.SDK_INT < 11) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(stringYouExtracted);
                    ((TextView) findViewById(R.id.InviteFrndTapToCopy)).setText(getString(R.string.str_copied_clipboard));
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                            getSystemService(Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = ClipData.newPlainText("", stringYouExtracted);
                    clipboard.setPrimaryClip(clip);
                    ((TextView) findViewById(R.id.InviteFrndTapToCopy)).setText(getString(R.string.str_copied_clipboard));
                }

            }
        });
        InviteFrndShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callInviteFrndPopup();
            }
        });
    }
    @Override
    protected void callSharePopup(String Message, String Subject) {
        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // Keeps, in a static field that outlives this activity, the list Util.ShareContentList
        // builds for a plain-text ACTION_SEND intent.
        filted_activities = Util.ShareContentList(this,sendIntent);


        Intent mIntent = new Intent(this,  ShareActivity.class);
        ((TextView)findViewById(R.id.test_textview)).setText(Html.fromHtml(Subject));

        String Subject_text = ((TextView)findViewById(R.id.test_textview)).getText().toString();

        mIntent.putExtra("Message",Message);
        mIntent.putExtra("Subject",Subject_text);
        startActivity(mIntent);
        finish();
    }
}
