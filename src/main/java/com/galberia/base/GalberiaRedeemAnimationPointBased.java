/*
 * Redeems points or a reward on a point-based card and animates the card. performDefaultAction
 * sets the layout and fetches the user's checkins. Both the success and error callbacks go on to
 * processCheckinDetails, with a null list on error, so the redeem is attempted either way. That
 * method hands the checkins to the card view, reads the points, redeemable id and reward id from
 * the intent, and starts the redeem only when there is internet access. On success the card
 * animation plays, and when it completes the sound plays and the post-redeem screen opens.
 */
package com.galberia.base;

import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.BaseRedeemAnimationActivity;
import com.galberia.R;
import com.galberia.models.CheckinDetails;
import com.galberia.models.RedeemInfo;
import com.galberia.models.UserReward;
import com.galberia.utilities.CardGalberiaUtility;
import com.galberia.utilities.CroutonUtility;
import com.galberia.utilities.Util;
import com.galberia.views.PointBaseCardView;

import java.util.ArrayList;

public class GalberiaRedeemAnimationPointBased extends BaseRedeemAnimationActivity {

	protected PointBaseCardView mCardView 						= null;
	protected ArrayList<CheckinDetails> mCheckinsArray	= null;
	/**
	 * Points to redeem; stays 0 when a reward has no discount amount.
	 */
	protected double mPointsToRedeem							= 0;
	protected int mRedeemableId								= 0;
	protected int mRewardId									= 0;
	protected boolean isReward;
	/*
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		performDefaultAction();
		
	}
	
	protected void performDefaultAction(){
		setContentView(R.layout.activity_galberia_animation);
		mCardView = (PointBaseCardView)findViewById(R.id.cardView);
		
		// Get the current user's checkins
		CheckinDetails.getCheckins(this,
				new Response.Listener<ArrayList<CheckinDetails>>() {
		    @Override
		    public void onResponse(ArrayList<CheckinDetails> response) {
		        mCheckinsArray = response;
		        processCheckinDetails();
		    }
				}, new Response.ErrorListener() {
		    @Override
		    public void onErrorResponse(VolleyError error) {
		        	// On error the list is set to null and the flow continues as if there were no
		        	// checkins.
		        	mCheckinsArray = null;
		        	processCheckinDetails();
		    }
		});
	}
	
	protected void processCheckinDetails(){
		mCardView.setCheckinsArray(mCheckinsArray);
		
		// Get the points to redeem
		isReward=getIntent().getBooleanExtra(getString(R.string.str_reward_intent), false);
		if (isReward){
			UserReward userReward=(UserReward)getIntent().getSerializableExtra(getString(R.string.str_extra_serializable_reward));
			// The reward's discount string is parsed as points, so "150" gives 150.0; a null
			// amount leaves the field at 0.
			if (userReward.getDiscountAmount()!=null)
				mPointsToRedeem = Double.parseDouble(userReward.getDiscountAmount());
			mRedeemableId = userReward.getRedeemableId();
			mRewardId = userReward.getId();
		}else{
			// Plain redeems take whole points from the int extra, widened to double, and carry no
			// reward id.
			mPointsToRedeem = getIntent().getIntExtra("PointsToRedeem", 0);
			mRedeemableId = getIntent().getIntExtra("RedeemableId", 0);
			mRewardId =0;
		}
		// The redeem starts once the fields above are set.
		processCheckin();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
	
	/**
	 * Starts the redeem task if there is internet access, otherwise
	 * shows the offline message and closes the screen.
	 */
	protected void processCheckin() {
		
		// Check for internet connection
		if(Util.hasInternetAccess(this)) {
			executeRedeemTask();
		} else {
			CroutonUtility.showCustomCroutonView(this);
            // The offline notice is shown and the screen closes without starting the redeem.
            finish();
		}
	}
	
	/**
	 * Starts the redeem process through the utility class. On success the card
	 * animation is played and the post redeem screen is shown; on failure a
	 * help dialog is shown.
	 */
	@Override
	protected void executeRedeemTask(){
		
		mGalberiaUtility.startRedeemProcess(mPointsToRedeem, mRedeemableId, mRewardId,isReward, 
				new CardGalberiaUtility.OnRedeemCompleted() {
		    @Override
		    public void hasRedeemSucceeded(RedeemInfo currentRedeem) {
		    	// The completion listener is set before the animation starts, so its end is
		    	// reported to this screen.
		    	mCardView.setPointCardAnimationListener(new PointBaseCardView.OnCardAnimationListener() {
		            @Override
		            public void hasAnimationCompleted() {
		            	mSoundPlayer.playSound(mSoundFileId);
		            	// The post-redeem screen opens, and this one finishes, only when the
		            	// animation completes.
		            	startPostRedeemActivity();
		            	finish();
		            }
		        });
		    	// The point total is cut to an int for the animation, so 150.5 animates as 150.
		    	mCardView.setRedeemAnimation((int)mPointsToRedeem);
		    	// The redeem result is stored on the current user right after the animation
		    	// starts, before it completes.
		    	mAppState.getCurrentUser().setRedeemInfo(currentRedeem);
		    }

		    @Override
		    public void hasRedeemFailed(int httpErrorCode, String error) {
		    	// The utility's error string is shown as-is in the help dialog, and the screen
		    	// stays open.
		    	Util.showNeedHelpDialog(GalberiaRedeemAnimationPointBased.this, error);
		    }
		});
	}
	

	/**
	 * Show post redeem activity
	 */
	protected void startPostRedeemActivity(){
		Intent intent = new Intent(getString(R.string.INTENT_REDEEM_POST_ANIMATION));
		startActivity(intent);
	}
}
