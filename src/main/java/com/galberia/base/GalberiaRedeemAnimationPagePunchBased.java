/*
 * Redeems a punch card or a reward, then plays a card animation before moving on to the
 * post-animation screen. On creation it starts location updates and builds the layout, with a card
 * view placed in a parent container. After creation it reads the intent to choose between the
 * plain redeem and the reward redeem. Both tasks capture the location first, call
 * RedeemInfo.redeemCard in the background and, on success, mark the task complete and start the
 * translate animation; on failure they show a help dialog. The animation listener ends the flow by
 * storing the redeem result on the current user and opening the post-animation screen.
 */
package com.galberia.base;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galberia.BaseRedeemAnimationActivity;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.RedeemInfo;
import com.galberia.models.User;
import com.galberia.models.UserReward;
import com.galberia.services.AsyncHandler;
import com.galberia.services.Dialogs;
import com.galberia.utilities.Util;
import com.galberia.views.GalberiaBaseCardView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GalberiaRedeemAnimationPagePunchBased extends BaseRedeemAnimationActivity {

	protected RelativeLayout 		mParentCardView;
	/**
	 * Set to true once a redeem succeeds; from then on the back key is ignored.
	 */
	protected boolean 			isAsyncTaskCompleted=false;
	protected View 				mCardView=null;
	/**
	 * Result of the last redeem call, written on the background thread and read in onPostExecute
	 * and again at animation end.
	 */
	protected RedeemInfo		mRedeemInfo;
	protected ImageView 		imgCashCounter=null;
	protected boolean			isReward;
	protected UserReward		userReward;
	
	/**
	 * Shared listener for the redeem animation; its end callback is the step that leaves this
	 * screen.
	 */
	protected Animation.AnimationListener animationListner=new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			mParentCardView.bringToFront();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {}

		@Override
		public void onAnimationEnd(Animation animation) {
			mParentCardView.setVisibility(View.GONE);
			// A sound id of 0 means no sound is played.
			if (mSoundFileId != 0) {
				mSoundPlayer.playSound(mSoundFileId);
			}
			imgCashCounter.setBackgroundResource(R.drawable.cash_register_closed);
			// The redeem result is stored on the current user before the post-animation screen
			// starts.
			GalberiaApplication.getAppliation().getCurrentUser().setRedeemInfo(mRedeemInfo);
			startPostAnimationActivity();
		}
	};
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Location updates start before either redeem task runs, since both read getLocation in
		// onPreExecute; the location they get may still be null.
		startLocationUpdates();
		
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

		performDefaultAction();		

	}
	
	/* (non-Javadoc)
	 * @see com.galberia.BaseActivity#onPostCreate(android.os.Bundle)
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// The intent is read in onPostCreate, after onCreate has built the card container that the
		// task callbacks animate.
		isReward=getIntent().getBooleanExtra(getResources().getString(R.string.str_reward_intent), false);
		if (isReward){
			userReward=(UserReward) getIntent().getSerializableExtra(getResources().getString(R.string.str_extra_serializable_reward));
			executeRewardRedeemTask(userReward);
		}
		else executeRedeemTask();

	}

	protected void performDefaultAction(){

		setContentView(R.layout.activity_redeem_animation);
		imgCashCounter = (ImageView) findViewById(R.id.RedeemAnimation_iv_CashRegister);

		// Show galberia card view here
		mCardView = new GalberiaBaseCardView(this).getGalberiaCardView(7);

		// The card view built above goes into this container, which is the view that gets animated
		// and then hidden.
		mParentCardView= (RelativeLayout)findViewById(R.id.RedeemAnimation_rl_CardParent);
		mParentCardView.addView(mCardView);
	}

	@Override
	protected void executeRedeemTask()
	{
		AsyncHandler handler=new AsyncHandler(this, getString(R.string.str_Updating),
				new AsyncHandler.AsyncListner() {
			Location loc=null;
			@Override
			public void onPreExecute() {
				// The location is read before the background work and kept in the listener for
				// doBackgroundTask to send.
				loc=getLocation();
			}

			@Override
			public void doBackgroundTask(Object[] url) {
				// When the resource flag is set, the overload that also takes the chosen location
				// id is used. A plain card redeem passes zero for the amount and for the reward
				// id.
				if(getResources().getBoolean(R.bool.showLocationListOnOfferRedemption)){
					mRedeemInfo=RedeemInfo.redeemCard(GalberiaRedeemAnimationPagePunchBased.this, locationIdToRedemptioon,0,loc,0.0, 0, 0);
				}
				else{
					mRedeemInfo=RedeemInfo.redeemCard(GalberiaRedeemAnimationPagePunchBased.this,0, loc, 0.0, 0, 0);
				}
			}

			@Override
			public void onPostExecute() {

				if (mRedeemInfo.getCreationStatus()){
					isAsyncTaskCompleted=true;
					startAnimation();

				}
				else{
					String errorMsgAsItIs=mRedeemInfo.getErrorMsg();
					String errorMsgForUser=getString(R.string.str_RedemptionFailed);
					if(errorMsgAsItIs!=null){
						// Use the last quoted text of the server error as the message
						Pattern p = Pattern.compile("\"([^\"]*)\"");
						// Each match overwrites the message, so the last quoted text wins. For
						// {"error":"Card expired"} the matches are error and then Card expired,
						// and Card expired is shown. With no quotes, or a null error, the default
						// failure string is used.
						Matcher m = p.matcher(errorMsgAsItIs);
						while (m.find()) {
							errorMsgForUser=m.group(1);
						}
					}
					Util.showNeedHelpDialog(GalberiaRedeemAnimationPagePunchBased.this, errorMsgForUser);
				}
			}
		});
		handler.execute();
	}

	protected void executeRewardRedeemTask(final UserReward userReward){
		AsyncHandler handler=new AsyncHandler(this, getString(R.string.str_Updating),
				new AsyncHandler.AsyncListner() {
			Location loc=null;
			@Override
			public void onPreExecute() {
				loc=getLocation();
			}

			@Override
			public void doBackgroundTask(Object[] url) {
				if(getResources().getBoolean(R.bool.showLocationListOnOfferRedemption)){
					// The reward's discount string is parsed to a double, and its id is sent as
					// the last argument.
					mRedeemInfo=RedeemInfo.redeemCard(GalberiaRedeemAnimationPagePunchBased.this, locationIdToRedemptioon,0,loc,Double.valueOf(userReward.getDiscountAmount()), 0, userReward.getId());
				}
				else{
					mRedeemInfo=RedeemInfo.redeemCard(GalberiaRedeemAnimationPagePunchBased.this,0, loc, Double.valueOf(userReward.getDiscountAmount()), 0, userReward.getId());
				}
				// The badge count is updated on the background thread, and only when the
				// redemption was created.
				if (isReward){
					if(mRedeemInfo.getCreationStatus())
						User.updateBadgeCountForRewardRedemption(GalberiaRedeemAnimationPagePunchBased.this);
				}
			}

			@Override
			public void onPostExecute() {

				if (mRedeemInfo.getCreationStatus()){
					isAsyncTaskCompleted=true;
					startAnimation();

				}
				else{
					// The server error is passed through Util.getErrorMsg instead of the quote
					// pattern; a null result keeps the default failure text.
					String errorMsgAsItIs=Util.getErrorMsg(mRedeemInfo.getErrorMsg());
					String errorMsgForUser=getString(R.string.str_RedemptionFailed);
					if(errorMsgAsItIs!=null){
						errorMsgForUser=errorMsgAsItIs;
					}
					Util.showNeedHelpDialog(GalberiaRedeemAnimationPagePunchBased.this, errorMsgForUser);
				}
			}
		});
		handler.execute();
	}
	/**
	 * Start home activity
	 */
	protected void startHomeActivity(){
		Intent intent=new Intent(getString(R.string.INTENT_HOME));
		// With FLAG_ACTIVITY_CLEAR_TOP, an existing home activity in the task is brought forward
		// and the activities above it are removed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	protected void startPostAnimationActivity() {
		Intent intent = new Intent(getString(R.string.INTENT_REDEEM_POST_ANIMATION));
		startActivity(intent);
		// Finishing here removes this screen from the back stack once the post-animation screen is
		// open.
		finish();

	}

	/**
	 * Show Error dialog to user
	 * 
	 * @param msg
	 */
	protected void showErrorMsg(String msg) {

		mDialog.showDialog("Error", msg, false,
				new Dialogs.DialogListner() {

			@Override
			public void onOkListner(String inputValue) {

				// Only the OK button closes the screen; cancel leaves it open.
				finish();
			}

			@Override
			public void onCancelListner() {

			}
		});
	}
	
	/**
	 * Start the redeem animation on the card view
	 */
	protected void startAnimation() {

		// Show animation to redeem coin to user's card
		Animation redeemAnim = AnimationUtils.loadAnimation(this, R.anim.anim_redeem_translate);
		redeemAnim.setAnimationListener(animationListner);
		// The card is brought to the front so it draws above sibling views while it moves;
		// onAnimationStart does the same.
		mParentCardView.bringToFront();
		mParentCardView.startAnimation(redeemAnim);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {

		// Until a redeem succeeds, back works normally; afterwards it is swallowed, so the
		// animation runs on to the post-animation screen.
		if (!isAsyncTaskCompleted)
			super.onBackPressed();

	}


}
