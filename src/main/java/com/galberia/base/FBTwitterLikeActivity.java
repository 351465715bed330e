/*
 * Shows buttons that lead to the current card's Facebook page, Twitter account and Instagram page,
 * and hides each button whose link is null or empty. onCreate calls performDefaultAction, which
 * sets the layout, copies the three links from the application's current card, looks up the
 * buttons and then calls manageViewVisibilty. Any override must keep that order, because the
 * visibility checks read the fields and buttons filled before them. Facebook and Twitter clicks
 * start the social integration screen with the site flags and page or handle, Instagram opens its
 * URL directly, and each click logs an analytics event.
 */
package com.galberia.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galberia.R;
import com.galberia.application.Analytic;
import com.galberia.application.GalberiaApplication;

public class FBTwitterLikeActivity extends Activity {

	protected String facebookPage;
	protected String twitterHandle;
	protected String instagramPage;
	
	protected Button fbLike;
	protected Button twitterFollow;
	protected Button instagramFollow;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		performDefaultAction();
	}
	
	protected void performDefaultAction() {
		setContentView(R.layout.activity_fb_twitter);
		
		facebookPage = GalberiaApplication.getAppliation().getCurrentCard().getFbPage();
		twitterHandle = GalberiaApplication.getAppliation().getCurrentCard().getTwitterHandle();
		instagramPage = GalberiaApplication.getAppliation().getCurrentCard().getInstagramPage();
		
		fbLike = (Button) findViewById(R.id.btn_fb);
		twitterFollow = (Button) findViewById(R.id.btn_twitter);
		
		// Must run after the buttons are looked up, since it reads fbLike and twitterFollow
		// directly.
		manageViewVisibilty();
	}
	
	protected void manageViewVisibilty() {
		// Get the instagram button only if it is present in the layout and hide
		// it if no instagram page is set.
		if(findViewById(R.id.btn_instagram) != null){
			instagramFollow = (Button)findViewById(R.id.btn_instagram);
		}
				
		if(facebookPage == null || facebookPage.equals(""))
			fbLike.setVisibility(View.GONE);
		
		if(twitterHandle == null || twitterHandle.equals(""))
			twitterFollow.setVisibility(View.GONE);
		
		// instagramFollow stays null when the layout has no Instagram button, and only then is the
		// hide check skipped.
		if(instagramFollow != null){
			if(instagramPage == null || instagramPage.equals("")){
				instagramFollow.setVisibility(View.GONE);
			}			
		}
	}
	
	/**
	 * Dispatches on the clicked view's id; for any other id the intent is built but never started
	 * and no event is logged.
	 */
	public void onClickHandler(View v){
		Intent intent = new Intent(getResources().getString(R.string.INTENT_SOCIAL_SITES_INTEGRATION));
		
		if (v.getId() == R.id.btn_fb) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The two booleans tell the target which site to handle; the Facebook page goes under
			// Facebook_Page and the Twitter handle under Twitter_Handle.
			intent.putExtra("isTwitter", false);
			intent.putExtra("isFB", true);
			intent.putExtra("Facebook_Page", facebookPage);
			startActivity(intent);
			
			Analytic.sendEvent(this.getString(R.string.ga_Screen_Feedback), this.getString(R.string.ga_event_likeFbPage), this.getString(R.string.ga_event_likeFbPage), this.getString(R.string.ga_action_likeFbPage), null);
			
		} else if (v.getId() == R.id.btn_twitter) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("isTwitter", true);
			intent.putExtra("isFB", false);
			
			intent.putExtra("Twitter_Handle", twitterHandle);
			startActivity(intent);
			
			Analytic.sendEvent(this.getString(R.string.ga_Screen_Feedback), this.getString(R.string.ga_event_followTwitter), this.getString(R.string.ga_event_followTwitter), this.getString(R.string.ga_action_followTwitter), null);

		} else if (v.getId() == R.id.btn_instagram) {
			followOnInstagram();
			
			Analytic.sendEvent(this.getString(R.string.ga_Screen_Feedback), this.getString(R.string.ga_event_followInstagram), this.getString(R.string.ga_event_followInstagram), this.getString(R.string.ga_action_followInstagram), null);

		}
	}
	
	/**
	 * Any failure, such as no app able to view the URI, is only printed, so the click then does
	 * nothing visible.
	 */
	protected void followOnInstagram(){
		try {
			Uri uri = Uri.parse(instagramPage);
			Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(likeIng);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Skip and Done both just close this screen; other ids are ignored.
	 */
	public void onClick_Button(View v) {
		if (v.getId() == R.id.buttonSkip || v.getId() == R.id.buttonDone) {
			finish();
		}
	}
}
