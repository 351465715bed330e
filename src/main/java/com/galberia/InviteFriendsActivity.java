package com.galberia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galberia.application.GalberiaApplication;

/**
 * Shows the user's referral code with the invite description, copies the code
 * to the clipboard when it is tapped and opens the share popup from the share button.
 */
public class InviteFriendsActivity extends BaseAuthenticationActivity {

	protected TextView InviteFrndDiscText;
	protected TextView InviteFrndInviteCode;
	protected View InviteFrndShare;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friends);

		//to set description text and promo code on button
		performDefaultBehaviour();

		//if user wants to change behaviour for setting discription and promo code
		//override the performDefaultBehaviour method in derived class
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * To perform default action on InviteFriends activity like
	 * set promo code in promo button, set description text,
	 * copy promo code in clipboard on promo code button click,
	 * perform click on share button
	 */
	protected void performDefaultBehaviour() {
		InviteFrndDiscText = (TextView) findViewById(R.id.InviteFrndDiscText);
		InviteFrndInviteCode = (TextView) findViewById(R.id.InviteFrndInviteCode);
		InviteFrndShare = (Button) findViewById(R.id.InviteFrndShare);

		// Text is filled only when a user exists, but both click listeners are attached either
		// way.
		if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
			String inviteCodeTitle = GalberiaApplication.getAppliation().getCurrentCard().getSharePromoCodeTitle();
			String inviteCodeDescription = GalberiaApplication.getAppliation().getCurrentCard().getShareInviteCodeDescription();
			// A non-empty description takes precedence over the title. If both are empty, the
			// layout's text stays.
			if (inviteCodeDescription!= null && inviteCodeDescription.length() > 0) {
				setInviteFriendDescription(inviteCodeDescription);
			} else if(inviteCodeTitle != null && inviteCodeTitle.length() > 0){
				setInviteFriendDescription(inviteCodeTitle);
			}

			InviteFrndInviteCode.setText(GalberiaApplication.getAppliation().getCurrentUser().getReferralCode());
		}

		InviteFrndInviteCode.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {
				// Trimmed so surrounding whitespace from the view is not copied.
				String stringYouExtracted = InviteFrndInviteCode.getText().toString().trim();
				// API levels below 11 lack ClipData, so they use the older text-only clipboard.
				if (Build.VERSION.SDK_INT < 11) {
					android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(stringYouExtracted);

					Toast.makeText(getApplicationContext(), getString(R.string.str_copied_clipboard), Toast.LENGTH_SHORT).show();

				} else {
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					android.content.ClipData clip = android.content.ClipData.newPlainText("", stringYouExtracted);
					clipboard.setPrimaryClip(clip);

					Toast.makeText(getApplicationContext(), getString(R.string.str_copied_clipboard), Toast.LENGTH_SHORT).show();
				}

			}
		});

		InviteFrndShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callInviteFrndPopup();
			}
		});
	}//end performDefaultBehaviour
	
	/**
	 * This method is used to set the description text, replacing the referral code
	 * and name placeholders with the current user's values.
	 * @param inviteCodeDescription	description text
	 */
	protected void setInviteFriendDescription(String inviteCodeDescription) {
		// Placeholders are replaced before HTML parsing, so the user's values are parsed as HTML
		// too. Every occurrence is replaced. For example, "Use {{referral_code}}" with code AB12
		// becomes "Use AB12".
		InviteFrndDiscText.setText(Html.fromHtml((inviteCodeDescription)
				.replace("{{referral_code}}", GalberiaApplication.getAppliation().getCurrentUser().getReferralCode())
				.replace("{{first_name}}", GalberiaApplication.getAppliation().getCurrentUser().getFirstName()).replace("{{last_name}}",
						GalberiaApplication.getAppliation().getCurrentUser().getLastName())));
	}

	/**
	 * To return the action which have to perform on share button click.
	 * 
	 * @param defaults the default invite type
	 * @return always the share popup
	 */
	@Override
	protected InviteType getInviteFrinedType(InviteType defaults) {
		// Ignores the default and always uses the share popup.
		return InviteType.SHARE_POPUP;
	}
}
