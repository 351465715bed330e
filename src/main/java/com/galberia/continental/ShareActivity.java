/*
 * Shows up to six share targets, one per tile, and sends an invite message through whichever
 * target is tapped. onCreate takes a snapshot of the static
 * CustomInviteFriendsActivity.filted_activities list into items. performDefaultAction fills the
 * first n tiles from items[0..n-1] and then lets setEmailImage swap one icon. onClick turns the
 * tapped tile into a zero-based index for clickAction. clickAction builds an explicit ACTION_SEND
 * intent, or a Facebook message dialog, using the Message and Subject values read from the
 * launching intent.
 */
package com.galberia.continental;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.widget.FacebookDialog;
import com.galberia.ConfigCheckActivity;
import com.galberia.application.GalberiaApplication;
import com.galberia.utilities.Util;

public class ShareActivity extends ConfigCheckActivity implements View.OnClickListener {

	/**
	 * Tile k (1 to 6) uses iv_share_k and tv_share_k and shows the entry at items[k-1].
	 */
	ImageView iv_share_1, iv_share_2, iv_share_3, iv_share_4, iv_share_5,iv_share_6;
	TextView tv_share_1, tv_share_2, tv_share_3, tv_share_4, tv_share_5,tv_share_6;
	/**
	 * Array copy of the share-target list taken in onCreate; clickAction casts each entry to
	 * ResolveInfo.
	 */
	Object[] items;
	/**
	 * The empty defaults are replaced in onCreate by getStringExtra, which returns null when the
	 * caller passed no such extra.
	 */
	String Message = "";
	String Subject = "";

	/**
	 * The static list is copied before performDefaultAction runs, because that method reads items
	 * to fill the tiles. The extras are read afterwards, which still works because only click
	 * handling uses them.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Later changes to filted_activities do not reach items, but performDefaultAction still
		// checks the live list's size() to pick its branch.
		items = CustomInviteFriendsActivity.filted_activities.toArray();

		performDefaultAction();

		Message = getIntent().getStringExtra("Message");
		Subject = getIntent().getStringExtra("Subject");
	}

	protected void performDefaultAction() {
		// Replaces the whole content view and looks up every tile again, so each call rebuilds the
		// screen from items.
		setContentView(R.layout.activity_share_screen);

		iv_share_1 = (ImageView) findViewById(R.id.iv_share_1);
		iv_share_2 = (ImageView) findViewById(R.id.iv_share_2);
		iv_share_3 = (ImageView) findViewById(R.id.iv_share_3);
		iv_share_4 = (ImageView) findViewById(R.id.iv_share_4);
		iv_share_5 = (ImageView) findViewById(R.id.iv_share_5);
		iv_share_6 = (ImageView) findViewById(R.id.iv_share_6);

		tv_share_1 = (TextView) findViewById(R.id.tv_share_1);
		tv_share_2 = (TextView) findViewById(R.id.tv_share_2);
		tv_share_3 = (TextView) findViewById(R.id.tv_share_3);
		tv_share_4 = (TextView) findViewById(R.id.tv_share_4);
		tv_share_5 = (TextView) findViewById(R.id.tv_share_5);
		tv_share_6 = (TextView) findViewById(R.id.tv_share_6);

		// Every label is set to size 10 with 2-pixel padding, whether or not its tile is used.
		tv_share_1.setTextSize(10);
		tv_share_2.setTextSize(10);
		tv_share_3.setTextSize(10);
		tv_share_4.setTextSize(10);
		tv_share_5.setTextSize(10);
		tv_share_6.setTextSize(10);

		tv_share_1.setPadding(2, 2, 2, 2);
		tv_share_2.setPadding(2, 2, 2, 2);
		tv_share_3.setPadding(2, 2, 2, 2);
		tv_share_4.setPadding(2, 2, 2, 2);
		tv_share_5.setPadding(2, 2, 2, 2);
		tv_share_6.setPadding(2, 2, 2, 2);

		((LinearLayout) findViewById(R.id.share_layout_1)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.share_layout_2)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.share_layout_3)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.share_layout_4)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.share_layout_5)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.share_layout_6)).setOnClickListener(this);

		// The null check lets this run with layouts that have no tv_ShareText view.
		if(findViewById(R.id.tv_ShareText)!=null)
		{
			((TextView) findViewById(R.id.tv_ShareText)).setText("Share your invite code");	
		}
		
		// Each branch fills tiles 1..n from items[0..n-1] and makes those tiles visible. For
		// example, a size of 3 fills tiles 1 to 3 and leaves tiles 4 to 6 as the layout defines
		// them. A size of 0 or above 6 matches no branch, so no tile is filled.
		if (items != null) {
			if(CustomInviteFriendsActivity.filted_activities.size() == 1){

				// The label and icon come from the owning application, not from the activity, so
				// two targets from the same app show the same name and icon.
				tv_share_1.setText(((ResolveInfo) items[0]).activityInfo.applicationInfo.loadLabel(getPackageManager())
						.toString());
				iv_share_1.setImageDrawable(((ResolveInfo) items[0]).activityInfo.applicationInfo.loadIcon(getPackageManager()));

				tv_share_1.setVisibility(View.VISIBLE);
				iv_share_1.setVisibility(View.VISIBLE);

				((LinearLayout) findViewById(R.id.share_layout_1)).setVisibility(View.VISIBLE);
			}
			else if(CustomInviteFriendsActivity.filted_activities.size() == 2){

				tv_share_1.setText(((ResolveInfo) items[0]).activityInfo.applicationInfo.loadLabel(getPackageManager())
						.toString());
				iv_share_1.setImageDrawable(((ResolveInfo) items[0]).activityInfo.applicationInfo.loadIcon(getPackageManager()));

				tv_share_2.setText(((ResolveInfo) items[1]).activityInfo.applicationInfo.loadLabel(getPackageManager())
						.toString());
				iv_share_2.setImageDrawable(((ResolveInfo) items[1]).activityInfo.applicationInfo.loadIcon(getPackageManager()));

				tv_share_1.setVisibility(View.VISIBLE);
				iv_share_1.setVisibility(View.VISIBLE);

				tv_share_2.setVisibility(View.VISIBLE);
				iv_share_2.setVisibility(View.VISIBLE);

				((LinearLayout) findViewById(R.id.share_layout_1)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.share_layout_2)).setVisibility(View.VISIBLE);
			}
			else if(CustomInviteFriendsActivity.filted_activities.size() == 3){

				tv_share_1.setText(((ResolveInfo) items[0]).activityInfo.applicationInfo.loadLabel(getPackageManager())
						.toString());
				iv_share_1.setImageDrawable(((ResolveInfo) items[0]).activityInfo.applicationInfo.loadIcon(getPackageManager()));

				tv_share_2.setText(((ResolveInfo) items[1]).activityInfo.applicationInfo.loadLabel(getPackageManager())
						.toString());
				iv_share_2.setImageDrawable(((ResolveInfo) items[1]).activityInfo.applicationInfo.loadIcon(getPackageManager()));

				tv_share_3.setText(((ResolveInfo) items[2]).activityInfo.applicationInfo.loadLabel(getPackageManager())
						.toString());
				iv_share_3.setImageDrawable(((ResolveInfo) items[2]).activityInfo.applicationInfo.loadIcon(getPackageManager()));

				tv_share_1.setVisibility(View.VISIBLE);
				iv_share_1.setVisibility(View.VISIBLE);

				tv_share_2.setVisibility(View.VISIBLE);
				iv_share_2.setVisibility(View.VISIBLE);

				tv_share_3.setVisibility(View.VISIBLE);
				iv_share_3.setVisibility(View.VISIBLE);

				((LinearLayout) findViewById(R.id.share_layout_1)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.share_layout_2)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.share_layout_3)).setVisibility(View.VISIBLE);
			}
			else if(CustomInviteFriendsActivity.filted_activities.size() == 4){

				tv_share_1.setText(((ResolveInfo) items[0]).activityInfo.applicationInfo.loadLabel(getPackageManager())
						.toString());
				iv_share_1.setImageDrawable(((ResolveInfo) items[0]).activityInfo.applicationInfo.loadIcon(getPackageManager()));

				tv_share_2.setText(((ResolveInfo) items[1]).activityInfo.applicationInfo.loadLabel(getPackageManager())
						.toString());
				iv_share_2.setImageDrawable(((ResolveInfo) items[1]).activityInfo.applicationInfo.loadIcon(getPackageManager()));

				tv_share_3.setText(((ResolveInfo) items[2]).activityInfo.applicationInfo.loadLabel(getPackageManager())
						.toString());
				iv_share_3.setImageDrawable(((ResolveInfo) items[2]).activityInfo.applicationInfo.loadIcon(getPackageManager()));

				tv_share_4.setText(((ResolveInfo) items[3]).activityInfo.applicationInfo.loadLabel(getPackageManager())
						.toString());
				iv_share_4.setImageDrawable(((ResolveInfo) items[3]).activityInfo.applicationInfo.loadIcon(getPackageManager()));

				tv_share_1.setVisibility(View.VISIBLE);
				iv_share_1.setVisibility(View.VISIBLE);

				tv_share_2.setVisibility(View.VISIBLE);
				iv_share_2.setVisibility(View.VISIBLE);

				tv_share_3.setVisibility(View.VISIBLE);
				iv_share_3.setVisibility(View.VISIBLE);

				tv_share_4.setVisibility(View.VISIBLE);
				iv_share_4.setVisibility(View.VISIBLE);

				((LinearLayout) findViewById(R.id.share_layout_1)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.share_layout_2)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.share_layout_3)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.share_layout_4)).setVisibility(View.VISIBLE);
			}
			else if(CustomInviteFriendsActivity.filted_activities.size() == 5){

				tv_share_1.setText(((ResolveInfo) items[0]).activityInfo.applicationInfo.loadLabel(getPackageManager())
						.toString());
				iv_share_1.setImageDrawable(((ResolveInfo) items[0]).activityInfo.applicationInfo.loadIcon(getPackageManager()));

				tv_share_2.setText(((ResolveInfo) items[1]).activityInfo.applicationInfo.loadLabel(getPackageManager())
						.toString());
				iv_share_2.setImageDrawable(((ResolveInfo) items[1]).activityInfo.applicationInfo.loadIcon(getPackageManager()));

				tv_share_3.setText(((ResolveInfo) items[2]).activityInfo.applicationInfo.loadLabel(getPackageManager())
						.toString());
				iv_share_3.setImageDrawable(((ResolveInfo) items[2]).activityInfo.applicationInfo.loadIcon(getPackageManager()));

				tv_share_4.setText(((ResolveInfo) items[3]).activityInfo.applicationInfo.loadLabel(getPackageManager())
						.toString());
				iv_share_4.setImageDrawable(((ResolveInfo) items[3]).activityInfo.applicationInfo.loadIcon(getPackageManager()));

				tv_share_5.setText(((ResolveInfo) items[4]).activityInfo.applicationInfo.loadLabel(getPackageManager())
						.toString());
				iv_share_5.setImageDrawable(((ResolveInfo) items[4]).activityInfo.applicationInfo.loadIcon(getPackageManager()));

				tv_share_1.setVisibility(View.VISIBLE);
				iv_share_1.setVisibility(View.VISIBLE);

				tv_share_2.setVisibility(View.VISIBLE);
				iv_share_2.setVisibility(View.VISIBLE);

				tv_share_3.setVisibility(View.VISIBLE);
				iv_share_3.setVisibility(View.VISIBLE);

				tv_share_4.setVisibility(View.VISIBLE);
				iv_share_4.setVisibility(View.VISIBLE);

				tv_share_5.setVisibility(View.VISIBLE);
				iv_share_5.setVisibility(View.VISIBLE);

				((LinearLayout) findViewById(R.id.share_layout_1)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.share_layout_2)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.share_layout_3)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.share_layout_4)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.share_layout_5)).setVisibility(View.VISIBLE);
			}
			else if(CustomInviteFriendsActivity.filted_activities.size() == 6){

				tv_share_1.setText(((ResolveInfo) items[0]).activityInfo.applicationInfo.loadLabel(getPackageManager())
						.toString());
				iv_share_1.setImageDrawable(((ResolveInfo) items[0]).activityInfo.applicationInfo.loadIcon(getPackageManager()));

				tv_share_2.setText(((ResolveInfo) items[1]).activityInfo.applicationInfo.loadLabel(getPackageManager())
						.toString());
				iv_share_2.setImageDrawable(((ResolveInfo) items[1]).activityInfo.applicationInfo.loadIcon(getPackageManager()));

				tv_share_3.setText(((ResolveInfo) items[2]).activityInfo.applicationInfo.loadLabel(getPackageManager())
						.toString());
				iv_share_3.setImageDrawable(((ResolveInfo) items[2]).activityInfo.applicationInfo.loadIcon(getPackageManager()));

				tv_share_4.setText(((ResolveInfo) items[3]).activityInfo.applicationInfo.loadLabel(getPackageManager())
						.toString());
				iv_share_4.setImageDrawable(((ResolveInfo) items[3]).activityInfo.applicationInfo.loadIcon(getPackageManager()));

				tv_share_5.setText(((ResolveInfo) items[4]).activityInfo.applicationInfo.loadLabel(getPackageManager())
						.toString());
				iv_share_5.setImageDrawable(((ResolveInfo) items[4]).activityInfo.applicationInfo.loadIcon(getPackageManager()));

				tv_share_6.setText(((ResolveInfo) items[5]).activityInfo.applicationInfo.loadLabel(getPackageManager())
						.toString());
				iv_share_6.setImageDrawable(((ResolveInfo) items[5]).activityInfo.applicationInfo.loadIcon(getPackageManager()));

				tv_share_1.setVisibility(View.VISIBLE);
				iv_share_1.setVisibility(View.VISIBLE);

				tv_share_2.setVisibility(View.VISIBLE);
				iv_share_2.setVisibility(View.VISIBLE);

				tv_share_3.setVisibility(View.VISIBLE);
				iv_share_3.setVisibility(View.VISIBLE);

				tv_share_4.setVisibility(View.VISIBLE);
				iv_share_4.setVisibility(View.VISIBLE);

				tv_share_5.setVisibility(View.VISIBLE);
				iv_share_5.setVisibility(View.VISIBLE);

				tv_share_6.setVisibility(View.VISIBLE);
				iv_share_6.setVisibility(View.VISIBLE);

				((LinearLayout) findViewById(R.id.share_layout_1)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.share_layout_2)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.share_layout_3)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.share_layout_4)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.share_layout_5)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.share_layout_6)).setVisibility(View.VISIBLE);
			}
		}
		// This runs after the labels are set because setEmailImage decides by reading the label
		// text.
		setEmailImage();
	}

	/**
	 * clickPosition is the zero-based index that onClick passes in, from 0 for tile 1 to 5 for
	 * tile 6.
	 */
	private void clickAction(int clickPosition) {
		ResolveInfo info = (ResolveInfo) items[clickPosition];
		Intent intent = new Intent();
		// Setting the package and class names makes the intent go straight to the chosen activity,
		// with no system chooser.
		intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		intent.setAction(Intent.ACTION_SEND);

		// The package name is checked for substrings in a fixed order, and only the first match
		// runs. A package whose name matches none of these substrings gets no action, and the
		// intent built above is never started.
		if (info.activityInfo.packageName.contains("com.facebook.orca")) {

			// The Facebook path needs connectivity as judged by Util.hasInternetAccess. Without
			// it, the code shows a long toast with R.string.no_internet and opens nothing.
			if(Util.hasInternetAccess(this)){ 
				// Subject becomes the dialog name and Message the description. The current card's
				// marketing image URL supplies the picture, and the current user's referral path
				// supplies the link.
				FacebookDialog.MessageDialogBuilder builder=new FacebookDialog.MessageDialogBuilder(this)    
				.setName(Subject) 
				.setPicture(GalberiaApplication.getAppliation().getCurrentCard().getMarketingImageURL())   
				.setDescription(Message)
				.setLink(GalberiaApplication.getAppliation().getCurrentUser().getReferralPath());
				FacebookDialog mdialog=builder.build();
				// The dialog is shown directly, so the intent built above is not used on this
				// path.
				mdialog.present();		
			}
			else {
				Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
			}
		} else if (info.activityInfo.packageName.contains("mms")) {
			// Messaging targets get only the message body as EXTRA_TEXT, with no subject and no
			// MIME type.
			intent.putExtra(Intent.EXTRA_TEXT,Message);
			startActivity(intent);
		} else if (info.activityInfo.packageName.contains("android.gm")) {
			intent.putExtra(Intent.EXTRA_TEXT,Message);
			intent.putExtra(Intent.EXTRA_SUBJECT, Subject);
			// Both email-type branches add the subject and set the MIME type message/rfc822, which
			// the other text-only branches leave unset.
			intent.setType("message/rfc822");
			startActivity(intent);
		} else if (info.activityInfo.packageName.contains("android.email")){
			intent.putExtra(Intent.EXTRA_TEXT,Message);
			intent.putExtra(Intent.EXTRA_SUBJECT, Subject);
			intent.setType("message/rfc822");	
			startActivity(intent);
		} else if (info.activityInfo.packageName.contains("whatsapp")){
			// Like the mms branch, this sends only the body text.
			intent.putExtra(Intent.EXTRA_TEXT,Message);
			startActivity(intent);
		} else if (info.activityInfo.packageName.contains("hike")){
			intent.putExtra(Intent.EXTRA_TEXT,Message);
			startActivity(intent);
		} else if (info.activityInfo.packageName.contains("com.twitter.android")){
			// This is the last recognised substring; a package matching none of the branches gets
			// no action.
			intent.putExtra(Intent.EXTRA_TEXT,Message);
			startActivity(intent);
		}
	}

	
	/**
	 * Answers false to the ConfigCheckActivity hook; the base class decides what this answer
	 * changes.
	 */
	@Override
	protected boolean finishOnAuthFail()
	{
		return false;
	}

	
	
	@Override
	public void onClick(View v) {
		// Maps each tile's layout id to its zero-based position in items, so share_layout_1
		// becomes clickAction(0). Views with any other id are ignored.
		switch (v.getId()) {
		case R.id.share_layout_1:
			clickAction(0);
			break;
		case R.id.share_layout_2:
			clickAction(1);
			break;
		case R.id.share_layout_3:
			clickAction(2);
			break;
		case R.id.share_layout_4:
			clickAction(3);
			break;
		case R.id.share_layout_5:
			clickAction(4);
			break;
		case R.id.share_layout_6:
			clickAction(5);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks labels in tile order, ignoring case, and replaces the icon of only the first tile
	 * labelled "Email" with the bundled email drawable. The else-if chain means a second "Email"
	 * tile keeps its app icon.
	 */
	private void setEmailImage()
	{
		if(tv_share_1.getText().toString().equalsIgnoreCase("Email"))
		{
			iv_share_1.setImageResource(R.drawable.email);
		}
		else if(tv_share_2.getText().toString().equalsIgnoreCase("Email"))
		{
			iv_share_2.setImageResource(R.drawable.email);
		}
		else if(tv_share_3.getText().toString().equalsIgnoreCase("Email"))
		{
			iv_share_3.setImageResource(R.drawable.email);
		}
		else if(tv_share_4.getText().toString().equalsIgnoreCase("Email"))
		{
			iv_share_4.setImageResource(R.drawable.email);
		}
		else if(tv_share_5.getText().toString().equalsIgnoreCase("Email"))
		{
			iv_share_5.setImageResource(R.drawable.email);
		}
		else if(tv_share_6.getText().toString().equalsIgnoreCase("Email"))
		{
			iv_share_6.setImageResource(R.drawable.email);
		}
	}
}
