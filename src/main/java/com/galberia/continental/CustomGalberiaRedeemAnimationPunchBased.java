/*
 * Runs the redemption step of a punch-based card on top of GalberiaRedeemAnimationPagePunchBased,
 * with a static cash-register layout and no animation. Each task runs on an AsyncHandler:
 * onPreExecute reads the location, doBackgroundTask sends the redemption through
 * RedeemInfo.redeemCard into mRedeemInfo, and onPostExecute either stores the result on the
 * current user and opens the post-animation page, or shows a help dialog. Reward redemption sends
 * the reward's discount and id and cleans its error text with Util.getErrorMsg. Plain redemption
 * sends zeros and takes the last quoted piece of the error text.
 */
package com.galberia.continental;

import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galberia.application.GalberiaApplication;
import com.galberia.base.GalberiaRedeemAnimationPagePunchBased;
import com.galberia.models.RedeemInfo;
import com.galberia.models.User;
import com.galberia.models.UserReward;
import com.galberia.services.AsyncHandler;
import com.galberia.utilities.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomGalberiaRedeemAnimationPunchBased extends GalberiaRedeemAnimationPagePunchBased
{
	@Override
	protected void performDefaultAction()
	{
		setContentView(R.layout.activity_redeem_animation);
		imgCashCounter		=	(ImageView)findViewById(R.id.RedeemAnimation_iv_CashRegister);
	}
	@Override
	protected void startAnimation(){}
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// For a non-reward redemption, a default icon is added to the card container. It reuses
		// the LayoutParams object of the temp_id layout with CENTER_IN_PARENT added, so it takes
		// that view's size rules and is centred.
		if(!isReward){
			ImageView offerImage	=	new ImageView(this);
			// getDrawable with a Theme argument exists only from Lollipop on; older devices use
			// the one-argument form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
				offerImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_default, getTheme()));
			else
				offerImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_default));
			mParentCardView	=	(RelativeLayout)findViewById(R.id.RedeemAnimation_rl_CardParent);
			final RelativeLayout tempLayout	=	(RelativeLayout)findViewById(R.id.temp_id);
			mParentCardView.addView(offerImage);
			RelativeLayout.LayoutParams layoutParams1	=	(RelativeLayout.LayoutParams) tempLayout.getLayoutParams();
			layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			offerImage.setLayoutParams(layoutParams1);
		}
		
	}
	@Override
	protected void executeRewardRedeemTask(final UserReward userReward)
	{
		AsyncHandler handler	=	new AsyncHandler(this,getString(R.string.str_Updating),
				new AsyncHandler.AsyncListner()
				{
					// The location is captured in onPreExecute and kept in the listener so the
					// background step can pass it to redeemCard.
					Location loc = null;
					@Override
					public void onPreExecute()
					{
						loc	=	getLocation();
					}
					@Override
					public void doBackgroundTask(Object[] url)
					{
						// This boolean resource chooses the redeemCard overload: when a location
						// list is shown, the selected locationIdToRedemptioon is sent as well.
						if (getResources().getBoolean(R.bool.showLocationListOnOfferRedemption))
							mRedeemInfo	= RedeemInfo.redeemCard(CustomGalberiaRedeemAnimationPunchBased.this,locationIdToRedemptioon, 0, loc,Double.valueOf(userReward.getDiscountAmount()), 0, userReward.getId());
						else
							mRedeemInfo		=	RedeemInfo.redeemCard(CustomGalberiaRedeemAnimationPunchBased.this,0, loc,Double.valueOf(userReward.getDiscountAmount()), 0, userReward.getId());
						// The badge count is updated only for rewards and only after the server
						// reports success, still on the background step.
						if (isReward && mRedeemInfo.getCreationStatus())
							User.updateBadgeCountForRewardRedemption(CustomGalberiaRedeemAnimationPunchBased.this);
					}
					@Override
					public void onPostExecute()
					{
						if (mRedeemInfo.getCreationStatus())
						{
							// The completion flag and the stored RedeemInfo are set before
							// launching, because the post-animation page reads RedeemInfo from the
							// current user.
							isAsyncTaskCompleted	=	true;
							GalberiaApplication.getAppliation().getCurrentUser().setRedeemInfo(mRedeemInfo);
							startPostAnimationActivity();
						}
						else
						{
							String errorMsgAsItIs	=	Util.getErrorMsg(mRedeemInfo.getErrorMsg());
							// When Util.getErrorMsg gives null, the generic redemption-failed
							// string is shown instead.
							if(errorMsgAsItIs == null)
								errorMsgAsItIs	=	getString(R.string.str_RedemptionFailed);
							Util.showNeedHelpDialog(CustomGalberiaRedeemAnimationPunchBased.this, errorMsgAsItIs);
						}
					}
				});
		handler.execute();
	}
	/**
	 * launches the GalberiaRedeemPostAnimationPage
	 */
	@Override
	protected void startPostAnimationActivity()
	{
		Intent intent	=	new Intent(getString(R.string.INTENT_REDEEM_POST_ANIMATION));
		// isReward is passed on under the str_reward_intent key. finish removes this page so back
		// does not return to it.
		intent.putExtra(getString(R.string.str_reward_intent),isReward);
		startActivity(intent);
		finish();
	}

	@Override
	protected void executeRedeemTask()
	{
		AsyncHandler handler	=	new AsyncHandler(this,getString(R.string.str_redeem_Updating),
				new AsyncHandler.AsyncListner()
				{
					Location loc		=	null;
					@Override
					public void onPreExecute()
					{
						loc	=	getLocation();
					}
					@Override
					public void doBackgroundTask(Object[] url)
					{
						// Plain offer redemption sends amount 0.00 and id 0, since no specific
						// reward is being redeemed.
						if (getResources().getBoolean(R.bool.showLocationListOnOfferRedemption))
							mRedeemInfo	= RedeemInfo.redeemCard(CustomGalberiaRedeemAnimationPunchBased.this,
									locationIdToRedemptioon, 0, loc,0.00, 0, 0);
						else
							mRedeemInfo		=	RedeemInfo.redeemCard(CustomGalberiaRedeemAnimationPunchBased.this,
									0, loc,0.00, 0, 0);
					}
					@Override
					public void onPostExecute()
					{
						if (mRedeemInfo.getCreationStatus())
						{
							isAsyncTaskCompleted	=	true;
							GalberiaApplication.getAppliation().getCurrentUser().setRedeemInfo(mRedeemInfo);
							startPostAnimationActivity();
						}
						else
						{
							String errorMsgAsItIs	=	mRedeemInfo.getErrorMsg();
							String errorMsgForUser	=	getString(R.string.str_RedemptionFailed);
							if(errorMsgAsItIs != null)
							{
								// Each match captures the text between a pair of double quotes,
								// and the loop keeps the last one. For {"error":"Card expired"},
								// the matches are "error" and then "Card expired", so "Card
								// expired" is shown. Text with no quotes keeps the generic
								// message.
								Pattern p 	= Pattern.compile("\"([^\"]*)\"");
								Matcher m	= p.matcher(errorMsgAsItIs);
								while (m.find())
								{
									errorMsgForUser	= m.group(1);
								}
							}
							Util.showNeedHelpDialog(CustomGalberiaRedeemAnimationPunchBased.this, errorMsgForUser);
						}
					}
				});
		handler.execute();
	}
}
