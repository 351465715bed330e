package com.galberia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.android.volley.RequestQueue;
import com.galberia.application.Analytic;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;
import com.galberia.fragment.NewsDetailOfferV2Fragment;
import com.galberia.models.UserNotificationV2;
import com.galberia.models.UserReward;
import com.galberia.requests.NotificationStatusRequest;
import com.galberia.utilities.DateUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * News and offers details screen.
 */

public class NewsOffersV2DetailActivity extends BaseActivity implements View.OnClickListener,
		NewsDetailOfferV2Fragment.INewsDetailOfferV2Fragment {
	protected ViewPager viewPager;
	protected TabsPagerAdapter mAdapter;
	/**
	 * Indexed by the same pager position as offers; processOnPageSelected relies on that
	 * alignment.
	 */
	private ArrayList<UserNotificationV2> notification = null;
	protected ArrayList<UserReward> offers = null;
	/**
	 * Current page for the arrow buttons; set from the intent and taken from the pager before
	 * each arrow button tap.
	 */
	protected int index = 0;
	protected Intent redeemIntent = null;
	protected String itemName;
	/**
	 * Refilled on each removeExpiredOffers call.
	 */
	protected ArrayList<UserReward> expiredReward = new ArrayList<UserReward>();

	protected ImageButton buttonNext, buttonPrevious;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.performDefaultAction();
		this.setViewPager();
	}

	@Override
	protected View addBottomBar() {
		return null;
	}

	protected void performDefaultAction() {
		setContentView(R.layout.activity_news_v2_detail);
		viewPager = (ViewPager) findViewById(R.id.News_V2_Detail_pager);
		buttonNext = (ImageButton) findViewById(R.id.btnNext);
		buttonPrevious = (ImageButton) findViewById(R.id.btnPrevious);

		// Added Event Listener to move ViewPager to Next Page
		buttonNext.setOnClickListener(this);
		// Added Event Listener to move viewPager to previous Page
		buttonPrevious.setOnClickListener(this);

		notification = GalberiaApplication.getAppliation()
				.getUserNotifications();

		// The offer list must be in the intent; the start index defaults to 0.
		offers = (ArrayList<UserReward>) getIntent().getSerializableExtra(
                getString(R.string.Extra_UserReward_List));

		index = getIntent().getIntExtra(
                getString(R.string.Extra_UserReward_Index), 0);

		if(offers.get(index).getName()!= null) {
			setOfferIndex();
		}

	}

	/**
	 * A trimmed, case-insensitive name containing "birthday reward" moves the start one page on,
	 * e.g. index 2 named "Birthday Reward " becomes 3. Only one position is skipped.
	 */
	protected void setOfferIndex() {
		// Excluding Birthday reward
		String offerName = offers.get(index).getName().trim().toLowerCase();
		if ((offerName != null) && (offerName.contains("birthday reward")) && index < offers.size() - 1) {
			index++;
		}

	}

	/**
	 * This method remove all the expired offer and also remove duplicate offer.
	 * 
	 * @param offerList
	 *            List of new Offer which are coming at news screen V2
	 * 
	 */

	protected void removeExpiredOffers(ArrayList<UserReward> offerList) {

		if (expiredReward != null && expiredReward.size() > 0) {
			expiredReward.clear();
		}
		int i = 0;
		int j = 0;
		int k = 0;

		DateUtility dateUtility = new DateUtility(this);

		// Traversing the list to so that we can compare expired reward
		for (i = 0; i < offerList.size(); i++) {
			// getting single reward
			UserReward reward = offerList.get(i);
			if (reward != null) {
				Date rewardDate = null;
				Date currentDate = null;
				// Reward end date format
				if (reward.getEndDateTZ() != null && !reward.getEndDateTZ().isEmpty()) {
					// Both dates go through the same format string, so expiry is decided at that
					// format's precision, not the raw timestamp's.
					String endDateTZ = dateUtility
							.setExpiryDateOnScreen(
									this,
									reward.getEndDateTZ(),
									getString(R.string.date_offersExpiryTimeFormat));
					String dtStart = endDateTZ;
					SimpleDateFormat format = new SimpleDateFormat(
							getString(R.string.date_offersExpiryTimeFormat));
					try {
						rewardDate = format.parse(dtStart);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					// Getting Current date and also converting same in to date
					// object
					String strCurrentDate = new SimpleDateFormat(
							getString(R.string.date_offersExpiryTimeFormat))
							.format(new Date());
					SimpleDateFormat format1 = new SimpleDateFormat(
							getString(R.string.date_offersExpiryTimeFormat));
					try {
						currentDate = format1.parse(strCurrentDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					// If current date is after the reward end date is means
					// this reward is expired
					if (currentDate != null && rewardDate != null && currentDate.after(rewardDate)) {
						// Putting expired reward in expired list
						expiredReward.add(reward);
					}
				}
			}
		}

		// Traversing the offer list and compare end date of each offer with
		// the end dates of the expired rewards.

		for (j = 0; j < expiredReward.size(); j++) {
			for (k = 0; k < offerList.size(); k++) {
				// This process is for remove multiple expired same offer from
				// list
				Date expiredRewardEndDate = null;
				Date rewardEndDate = null;
				SimpleDateFormat format = new SimpleDateFormat(
						getString(R.string.date_offersExpiryTimeFormat));
				UserReward reward = offerList.get(k);
				if (reward != null) {
					try {
						String dtUserReward = dateUtility
								.setExpiryDateOnScreen(
										this,
										reward.getEndDateTZ(),
										getString(R.string.date_offersExpiryTimeFormat));
						if (!TextUtils.isEmpty(dtUserReward)) {
							rewardEndDate = format.parse(dtUserReward);
						}
						String dtExpiredReward = dateUtility
								.setExpiryDateOnScreen(
										this,
										expiredReward.get(j).getEndDateTZ(),
										getString(R.string.date_offersExpiryTimeFormat));
						if (!TextUtils.isEmpty(dtExpiredReward)) {
							expiredRewardEndDate = format
									.parse(dtExpiredReward);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}

					// If the reward end date and expired reward end date is
					// same then this is the same reward so we must remove same
					// expired reward from list
					if (rewardEndDate != null
							&& expiredRewardEndDate != null
							&& rewardEndDate.compareTo(expiredRewardEndDate) == 0) {
						// Removing shifts later items down one place; k-- re-checks the same
						// index.
						offerList.remove(k);
						k--;
					}
				}
			}
		}
	}

	protected void setViewPager() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				processOnPageSelected(position);
                Log.e("setCurrentItem position ", ""+position);

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// When last Position is reached
				// Custom logic to change Next Tab ImageButton Drawable
				if (position == offers.size() - 1) {
					// Setting Down Arrow Disabled Logo
					((ImageButton) findViewById(R.id.btnNext)).setImageResource(R.drawable.down_arrow_disable);
				}

				// When Previous Position is reached
				// Custom logic to change Previous Tab ImageButton Drawable
				if (position > 0) {
					// Setting Up Arrow Enabled Logo
					((ImageButton) findViewById(R.id.btnPrevious)).setImageResource(R.drawable.up_arrow);
				}

				if (position == 0) {
					// Setting Up Arrow Disabled Logo
					((ImageButton) findViewById(R.id.btnPrevious)).setImageResource(R.drawable.up_arrow_disable);
				}

				if (offers.size() - 1 > position) {
					((ImageButton) findViewById(R.id.btnNext)).setImageResource(R.drawable.down_arrow);
				}
				// Runs on every scroll callback; the readAt check in processOnPageSelected
				// prevents repeated read requests.
				processOnPageSelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});

		mAdapter = new TabsPagerAdapter(getSupportFragmentManager());

		viewPager.setAdapter(mAdapter);
		viewPager.setCurrentItem(index);

        Log.e("setCurrentItem line 106 :-", ""+index);
	}

	/**
	 * Marks the notification at this position read once; setting readAt to "" locally stops later
	 * calls resending. Any exception, such as a missing position, is swallowed.
	 */
	protected void processOnPageSelected(int position) {
		try {
			if(notification.get(position).getOffers().getReadAt()==null) {
				notifyRewardItemAsRead(notification.get(position).getOffers().getId());
				notification.get(position).getOffers().setReadAt("");
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	// Writing Tab responsible for passing data to fragment class
	public class TabsPagerAdapter extends FragmentStatePagerAdapter {

		public TabsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		// Setting the fragment according to the position
		// and passing the offer to a new NewsDetailOfferV2Fragment which
		// populates the screen
		@Override
		public Fragment getItem(int index) {

			Log.e("Fragment item line 137:- ", ""+index);

			// FragmentStatePagerAdapter can destroy and recreate pages, so offers must not change
			// while the pager is shown.
			return NewsDetailOfferV2Fragment.newInstance(offers.get(index));

		}

		 // Returns total number of pages
		 @Override
		 public int getCount() {
			 // Reports zero pages when offers is null.
			 int offerCount=0;
			 try{
				 offerCount=offers.size();
			 }catch(Exception e){
				 e.printStackTrace();
			 }

			 return offerCount;
		 }

	}


	protected void notifyRewardItemAsRead(int rewardID) {

        RequestQueue queue = MyVolley.getRequestQueue();

        NotificationStatusRequest lRequest = new NotificationStatusRequest(
				NewsOffersV2DetailActivity.this,
				"" + rewardID,
				null,
				getResources().getString(R.string.str_read_via_app),
				null,
				null);
        queue.add(lRequest);
	}

	@Override
	protected boolean finishOnAuthFail() {
		return true;
	}

	@Override
	public void onRedemptionClick(UserReward userReward) {

		Analytic.sendEvent(getString(R.string.ga_Screen_Notifications),
                getString(R.string.ga_event_OfferRedemption),
                getString(R.string.ga_event_OfferRedemption),
                getString(R.string.ga_action_OfferRedemption), null);

		// Kept in a field so onActivityResult can add the chosen location id before starting it.
		redeemIntent = new Intent(
                getString(R.string.INTENT_REDEEM_ANIMATION));

		redeemIntent.putExtra(
                getString(R.string.str_extra_serializable_reward), userReward);

		redeemIntent.putExtra(
                getString(R.string.str_reward_intent), true);

		// Check whether to show Location List or not
		if (getResources().getBoolean(R.bool.showLocationListOnOfferRedemption)) {

			startLocationSelectorActivity(CardAction.REDEEM);
		} else {
			startActivity(redeemIntent);
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		// Finding the correct view on which onClick Event is happened.
		index = viewPager.getCurrentItem();
		if (view.getId() == R.id.btnNext) { // If user click on Next Arrow
			try {
				// Advances only when not already on the last offer.
				if (offers.size() - 1 > index) {
					viewPager.setCurrentItem(++index);
					if (index == offers.size() - 1) {
						// Setting Down Arrow Disabled Logo
						((ImageButton) findViewById(R.id.btnNext))
								.setImageResource(R.drawable.down_arrow_disable);
					}

					if (index > 0) {
						// Setting Up Arrow Enabled Logo
						((ImageButton) findViewById(R.id.btnPrevious))
								.setImageResource(R.drawable.up_arrow);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (view.getId() == R.id.btnPrevious) {// If User Clicked on
														// Previous button
			try {
				if (index > 0) {
					viewPager.setCurrentItem(--index);
					// In previous button, checking if the reached position is
					// the first position. If so,
					// then it will disable the Previous ImageButton
					if (index == 0) {
						// Setting Up Arrow Disabled Logo
						((ImageButton) findViewById(R.id.btnPrevious))
								.setImageResource(R.drawable.up_arrow_disable);
					}

					if (offers.size() - 1 > index) {
						((ImageButton) findViewById(R.id.btnNext))
								.setImageResource(R.drawable.down_arrow);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Result of the location list shown before redemption
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		case Constants.ActivityResultCode_LAUNCH_LOCATIONBASED_ACTIVITY_REQUEST_CODE_FOR_REDEMPTION:

			if (resultCode == Activity.RESULT_OK) {
				// Read from the "current_user" preferences; when absent, -1 is sent as the string
				// "-1".
				int rewardLocationId = getSharedPreferences(
						"current_user",
						Context.MODE_PRIVATE).getInt(
						getString(R.string.location_id), -1);

				if (redeemIntent != null) {

					redeemIntent.putExtra(
							getString(R.string.location_id),
							Integer.toString(rewardLocationId));
					startActivity(redeemIntent);
					finish();
				}
			}

			break;
		
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		Analytic.setScreenCount(getString(R.string.ga_NewsOffersV2DetailActivity));
	}
	@Override
	protected void onStop() {
		super.onStop();
		Analytic.valdeDexEmitterStop(NewsOffersV2DetailActivity.this);
	}

}
