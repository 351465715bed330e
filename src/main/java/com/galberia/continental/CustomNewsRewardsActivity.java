/*
 * Customizes the news-and-offers screen for this app. It wires pull-to-refresh so that a reload
 * happens only online and with a logged-in user, and it builds a two-tab bottom bar in which news
 * is the active tab. The drawer's entries depend on login state and resource flags. Several parent
 * hooks are overridden to fixed values: checkLogin does nothing, finishing on auth failure is on,
 * and invites use a share popup. badgeOperation drops rewards sharing an end date with an expired
 * reward and then stores the remaining count as the user's badge.
 */
package com.galberia.continental;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.galberia.BaseAuthenticationActivity;
import com.galberia.application.Analytic;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.continental.views.CustomHelplerBottomBar;
import com.galberia.models.BottomBarTab;
import com.galberia.models.DrawerRecord;
import com.galberia.models.User;
import com.galberia.models.UserNotificationV2;
import com.galberia.models.UserReward;
import com.galberia.recreated.util.HelperBottomBar;
import com.galberia.services.DeviceResourceHandler;
import com.galberia.utilities.CroutonUtility;
import com.galberia.utilities.DateUtility;
import com.galberia.utilities.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CustomNewsRewardsActivity extends NewsOffersV2Activity{

	 protected LayoutInflater   mInflater;
     protected ImageView iv;
     protected TextView tv;
     ArrayList<UserNotificationV2> expiredOffers = new ArrayList<UserNotificationV2>();
     /**
      * Rebuilt on each badgeOperation call; it holds the rewards found expired in that call's
      * first pass.
      */
     protected ArrayList<UserReward> expiredReward = new ArrayList<UserReward>();
     int unreadOffersCount=0;
     
		/**
		 * Runs the parent's setup first, then makes the list visible and replaces its refresh
		 * listener with the login- and network-aware one below.
		 */
		@Override
		protected void performDefaultBehaviour() {
			super.performDefaultBehaviour();
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			
			/**
			 * Set OnRefreshListener on PullToRefreshListView so whenever the list is pulled down
			 * the setOnRefreshListener is fired and new data can be set  
			 */
			mPullToRefreshListView.setOnRefreshListener(
					new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// Hides the empty-state view while refreshing; when online and logged in it
					// reloads without a progress dialog, and when logged out it ends the spinner
					// and shows the not-logged-in message, hiding the edit button if that button
					// is enabled.
					findViewById(R.id.NoNewsOfferInfo).setVisibility(View.INVISIBLE);
					isPullToRefresh = true;
					if(Util.hasInternetAccess(CustomNewsRewardsActivity.this)){
						if(GalberiaApplication.getAppliation().getCurrentUser() != null){
							findViewById(R.id.NoNewsOfferInfo).setVisibility(View.GONE);
							getNewsAndOffer(false);
						}else{
							if(isPullToRefresh){
								mPullToRefreshListView.onRefreshComplete();}
							findViewById(R.id.NoNewsOfferInfo).setVisibility(View.VISIBLE);
							noNewsRecord.setText(getResources().getString(R.string.news_not_logged_in));
							if(isEditButtonEnabled()){
								findViewById(R.id.NewsV2_edit).setVisibility(View.INVISIBLE);	
							}
						}
					}else{
			        	// Offline: the spinner is stopped so the list does not stay stuck
			        	// refreshing, and the empty-state view appears only when both the
			        	// notification list and the birthday offer list are empty.
			        	if(isPullToRefresh){
			        		mPullToRefreshListView.onRefreshComplete();
			        	}
						CroutonUtility.showCustomCroutonView(CustomNewsRewardsActivity.this);
						if(notification.size() == 0 && birthDayOfferList.size() == 0){
							findViewById(R.id.NoNewsOfferInfo).setVisibility(View.VISIBLE);
						}
					}
				}
			});
			
		}
     
		/**
		 * Delegates to the parent and then clears the shared Volley request queue's cache.
		 */
		@Override
		protected void getNewsAndOffer(boolean showDialog){
			super.getNewsAndOffer(showDialog);
			  MyVolley.getRequestQueue().getCache().clear();
		}
		 @Override
			protected HelperBottomBar.BarType getBarType() {
				return HelperBottomBar.BarType.Images_WithText;
			}
		 
		/**
		 * Empty body, so the parent's login check does nothing on this screen.
		 */
		@Override
		protected void checkLogin(boolean showCreateDialog) {
		}
		
		 /**
		  * Tab order is rewards first, then news and offers, drawn in the image-with-text style
		  * that getBarType returns.
		  */
		 @Override
			protected View addBottomBar() {
				helperBottomBar = new CustomHelplerBottomBar(this);
				helperBottomBar.addTab(bottomBarRecordRewards());
				helperBottomBar.addTab(bottomBarRecordNewsAndOffers());
				return helperBottomBar.drawBottomBar(getBarType());
			}
		 
		 /**
		  * The rewards tab is never active here; tapping it opens the activity named by
		  * launcherOnAuthFail with CLEAR_TOP, so that activity is reused if it is already in the
		  * stack.
		  */
		 @Override
			protected BottomBarTab bottomBarRecordRewards() {
				boolean isActive =false;
	      		HelperBottomBar.OnBottomBarClick onBottomBarClick = new HelperBottomBar.OnBottomBarClick() {
					@Override
					public void onClick() {
						Intent intent = new Intent(launcherOnAuthFail());
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				};
				return new BottomBarTab(R.drawable.rewards_unsel, getString(R.string.str_bottombar_rewards), onBottomBarClick,isActive);

			}
		/**
		 * The active tab, marked by the final true; it has selected and unselected drawables and
		 * the theme tint, and no click handler because this screen is already showing.
		 */
		@Override
		protected BottomBarTab bottomBarRecordNewsAndOffers() {
			return new BottomBarTab(
					R.drawable.news_unsel,
					R.drawable.news_sel,
					getResources().getColor(R.color.app_theme_color_second),
					getString(R.string.str_news_n_offers),
					null,
					true
				);
		}
		  /**
		   * After the parent's logout, the cached balance details are cleared and the
		   * SHOW_INVITE_CODE preference is stored as false.
		   */
		  @Override
			protected void processLogoutClick() {
				super.processLogoutClick();
				mAppState.setBalanceDetails(null);
				new DeviceResourceHandler(this).addToSharedPref("SHOW_INVITE_CODE", false);
			  }
		  @Override
		protected DrawerRecord drawerRecordInfoScreen() {
			return new DrawerRecord(getString(R.string.str_terms_condition),R.drawable.info_icon,false,new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Analytic.sendEvent(getString(R.string.ga_Screen_Info), getString(R.string.ga_event_ViewInfo), getString(R.string.ga_event_ViewInfo), getString(R.string.ga_action_ViewInfo), null); 
					startActivity(new Intent(getString(R.string.INTENT_INFO)));
				}
			});
		}
		/**
		 * Order of entries: invite friends (flag on and logged in), tutorial, edit profile (logged
		 * in), account history (flag on and logged in), info, need help, then login/signup when
		 * logged out or logout when logged in; for example, a logged-out user with both flags on
		 * gets tutorial, info, need help and login.
		 */
		@Override
		protected ArrayList<DrawerRecord> getDrawerRecord() {
			ArrayList<DrawerRecord> drawerRecords = new ArrayList<DrawerRecord>();
			if(getResources().getBoolean(R.bool.doShowInviteCode) && GalberiaApplication.getAppliation()
					.getCurrentUser() != null){
				drawerRecords.add(drawerRecordInviteFriends());
			}
				drawerRecords.add(drawerRecordTutorial());
			if(GalberiaApplication.getAppliation().getCurrentUser() != null){
				drawerRecords.add(drawerRecordEditProfile());
			}
			if(getResources().getBoolean(R.bool.doShowAccountHistory) && GalberiaApplication.getAppliation().getCurrentUser() != null){
				drawerRecords.add(drawerRecordAccountHistory());
			}
			
			drawerRecords.add(drawerRecordInfoScreen());
			drawerRecords.add(drawerRecordNeedHelp()); 
			
			if(GalberiaApplication.getAppliation().getCurrentUser() == null){
				drawerRecords.add(drawerRecordSignupLogin());
			} else {
				drawerRecords.add(drawerRecordLogout());
			}
			
			return drawerRecords;
		}
		
		/**
		 * Opens the coupon screen directly, without the drawer-closing and network check used in
		 * drawerCouponCodeActivity.
		 */
		protected DrawerRecord drawerRecordPromoCode() {
			return new DrawerRecord(getString(R.string.str_promo_code),R.drawable.promo_icon,false, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
							startCouponCodeActivity();
				}
			});

		}
		@Override
		protected DrawerRecord drawerRecordSignupLogin() {
			return new DrawerRecord(getString(R.string.str_LoginSignup),R.drawable.login_icon,false, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDrawerLayout.closeDrawer(Gravity.LEFT);
					performLaunchOnAuthFail();
				}
			});

		}
		protected DrawerRecord drawerRecordTutorial() {
			return new DrawerRecord(getString(R.string.str_tutorial),R.drawable.tutorial_icon,false,new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TutorialDialogFragment dialogFragment = new TutorialDialogFragment();
					dialogFragment.show(getSupportFragmentManager(),
							TutorialDialogFragment.class.getName());
				}
			});
		}
		@Override
		protected DrawerRecord drawerRecordEditProfile() {
			return new DrawerRecord(getString(R.string.str_edit_profile), R.drawable.edit_profile_icon,false,new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						Analytic.sendEvent(getString(R.string.ga_screen_EditProfile), getString(R.string.ga_event_ProfileEdition), getString(R.string.ga_event_ProfileEdition), getString(R.string.ga_action_ProfileEdition), null); 
						startEditProfile();
				}
			});
		}
		// unused methods
		private DrawerRecord drawerRecordFaq() {
			return new DrawerRecord(getString(R.string.str_faq), R.drawable.faq_icon,false,new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getString(R.string.INTENT_FAQ)));
				}
			});
		}
		@Override
		protected DrawerRecord drawerRecordAccountHistory() {
			return new DrawerRecord(getString(R.string.str_account_history),R.drawable.history_icon,false, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Analytic.sendEvent(getString(R.string.ga_screen_AccountHistory), getString(R.string.ga_event_AccountHistory), getString(R.string.ga_event_AccountHistory), getString(R.string.ga_action_AccountHistory), null);
					startActivity(new Intent(getString(R.string.INTENT_ACCOUNT_HISTORY)));
				}
			});
		}
		@Override
		protected DrawerRecord drawerRecordNeedHelp() {
			return new DrawerRecord(getString(R.string.str_need_help),R.drawable.need_help_icon,false,new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Analytic.sendEvent(getString(R.string.ga_Screen_Rewards), getString(R.string.ga_event_NeedHelp), getString(R.string.ga_event_NeedHelp), getString(R.string.ga_action_NeedHelp), null);
					startActivity(new Intent(getString(R.string.INTENT_NEED_HELP)));
				}
			});
		}
		private DrawerRecord drawerRecordMenu() {
			return new DrawerRecord(getString(R.string.str_menu), R.drawable.menu_icon,false,new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						startActivity(new Intent(getString(R.string.INTENT_MENU)));
				}
			});
		}
		private DrawerRecord drawerRecordSocialSharing() {
			return new DrawerRecord(getString(R.string.text_social_sharing), R.drawable.get_social_icon,false,new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						startActivity(new Intent(getString(R.string.INTENT_FB_TWITTER)));
				}
			});
		}
		
		/**
		 * Returns true only for a logged-in user who lacks a first name, a last name or a
		 * presentable email; a null user gives false.
		 */
		protected boolean isNotExistLogin() {
			User user = GalberiaApplication.getAppliation().getCurrentUser();
			return user != null && (TextUtils.isEmpty(user.getFirstName()) || TextUtils.isEmpty(user
					.getLastName()) || TextUtils.isEmpty(User.getPresentableEmail(user)));
		}
		/**
		 * Closes the drawer first; the coupon screen opens only when internet is available,
		 * otherwise a long toast reports that there is no network.
		 */
		@Override
		protected DrawerRecord drawerCouponCodeActivity() {
			return new DrawerRecord(getString(R.string.str_promo_code),R.drawable.coupon_icon,false,new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDrawerLayout.closeDrawer(Gravity.LEFT);
					if(Util.hasInternetAccess(CustomNewsRewardsActivity.this)){
						startCouponCodeActivity();
					}else{
						Toast.makeText(CustomNewsRewardsActivity.this, getString(R.string.no_network_access), Toast.LENGTH_LONG).show();
					}
				}
			});

		}
		 /**
		  * Always true, so the parent's auth-failure handling finishes this activity.
		  */
		 @Override
			protected boolean finishOnAuthFail() {
			 return true;
		 }
		 
		 /**
		  * Ignores the default and always chooses the share popup.
		  */
		 @Override
			protected BaseAuthenticationActivity.InviteType getInviteFrinedType(
					BaseAuthenticationActivity.InviteType defaultInviteType) {
				return BaseAuthenticationActivity.InviteType.SHARE_POPUP;
			}
		 /**
		  * Two passes: the first collects the expired rewards; the second removes from rewardList
		  * every reward whose reformatted end date equals an expired one's. The remaining size
		  * becomes the badge. A null rewardList leaves expiredReward empty, so the second pass
		  * never calls size on it.
		  */
		 @Override
			 protected void badgeOperation(ArrayList<UserReward> rewardList) {
				int badge=0;
				if(expiredReward!=null&& expiredReward.size()>0){
					expiredReward.clear();
				}
    	        DateUtility dateUtility=new DateUtility(this);
    	        
    	        for (int j=0;rewardList != null && j<rewardList.size();j++){
					UserReward k=rewardList.get(j);
					if(k != null){
					// Rewards without an end date are never treated as expired; the end date is
					// formatted with the expiry pattern and parsed back, and a parse failure
					// leaves date null, which also keeps the reward.
					if(k.getEndDateTZ() != null && !k.getEndDateTZ().isEmpty()) {
					String record = dateUtility.setExpiryDateOnScreen(this,
								k.getEndDateTZ(), getString(R.string.date_offersExpiryTimeFormat));
					String dtStart = record;
					
					SimpleDateFormat format = new SimpleDateFormat(getString(R.string.date_offersExpiryTimeFormat));
					Date date = null;
					try {
							date = format.parse(dtStart);
					} catch (Exception e) {
							e.printStackTrace();
					}
					// The current time goes through the same format-and-parse round trip, so both
					// dates are compared at the pattern's precision; a reward ending within the
					// current unit of that pattern is not yet expired.
					String strCurrentDate = new SimpleDateFormat(getString(R.string.date_offersExpiryTimeFormat)).format(new Date());
							
					SimpleDateFormat format1 = new SimpleDateFormat(getString(R.string.date_offersExpiryTimeFormat));
					Date c_date = null;
					try {
							c_date = format1.parse(strCurrentDate);
					} catch (Exception e) {
							e.printStackTrace();
					}
					
					if(c_date != null && date != null && c_date.after(date)){
						expiredReward.add(k);
					}
					}
					}
				 }
    	        
    	        // Matching is by end date only, so any reward whose formatted end date equals an
    	        // expired reward's end date is removed, not only the same object.
    	        for(int j=0;j<expiredReward.size();j++){
    	        	for (int k=0;k<rewardList.size();k++){
    	        		SimpleDateFormat format = new SimpleDateFormat(getString(R.string.date_offersExpiryTimeFormat));
    					UserReward record=rewardList.get(k);
    					if(record != null){
    					Date date = null;
    					Date date1 = null;
    					try {
						String dtReward = dateUtility.setExpiryDateOnScreen(this, 
								record.getEndDateTZ(), getString(R.string.date_offersExpiryTimeFormat));
						
						if(!TextUtils.isEmpty(dtReward)){
						date	=format.parse(dtReward);
						}
						 dtReward = expiredReward.get(j).getEndDateTZ();
						dtReward = dateUtility.setExpiryDateOnScreen(this, 
								 dtReward, getString(R.string.date_offersExpiryTimeFormat));
						
						 if(!TextUtils.isEmpty(dtReward)){
						date1	=format.parse(dtReward);
						 }
    					} catch (Exception e) {
    						e.printStackTrace();
    					}
						
    					// A date is compared only when both strings parsed; otherwise the reward
    					// stays in the list.
    					if ( date != null  && date1 != null  && (date.compareTo(date1) == 0)) {
       					   rewardList.remove(k);
       					}  

    	        	}
    	        	}
    	        }
    	        // A null list leaves the badge at 0, but that zero is saved only when a user is
    	        // logged in.
    	        if(rewardList != null){
    			badge = rewardList.size();
    			}
    			// The badge is stored per user id and only when someone is logged in; any failure
    			// while saving is printed and otherwise ignored.
    			try{
    				if(GalberiaApplication.getAppliation().getCurrentUser() != null){
    				    User.saveBadgeCount(this, badge,
    				    		GalberiaApplication.getAppliation().getCurrentUser().getUserId());
    					}
    			}catch(Exception e){
    					e.printStackTrace();
    				}
    	        
				}
}
