/*
 * Shows the user's check-ins as a horizontal strip of punch cards and uses one action button to
 * either punch or redeem. Check-ins come from a Volley request, from the on-device cache when
 * offline, or are cleared when there is no auth token. Every path except offline-without-cache
 * ends in setPostCheckingData, which rebuilds the cards through addCardViews and selects the first
 * card. setCurrentView scrolls to mCurrentViewIndex and sets the button's text and its
 * AnimationFlow tag, which onclick_Handler reads to choose the action.
 * defaultObjectsInitialization must run before any fetch, because it binds the views and reads the
 * punches needed per card.
 */
package com.galberia;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.constants.Constants;
import com.galberia.custom.SwipeInterface;
import com.galberia.listeners.GestureListener;
import com.galberia.listeners.SwipeDetector;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.requests.CustomVolleyError;
import com.galberia.services.AsyncHandler;
import com.galberia.services.CacheOnApp;
import com.galberia.services.Dialogs;
import com.galberia.services.JSONParser;
import com.galberia.utilities.CroutonUtility;
import com.galberia.utilities.GalberiaLogin;
import com.galberia.utilities.Util;
import com.galberia.views.GalberiaBaseCardView;

import java.util.ArrayList;

public abstract class HomeVisitBasedActivity extends BaseRewardsActivity {

	/**
	 * These statics are shared across all instances. GALBERIA_COUNT_CARD is overwritten from the
	 * current card during initialization.
	 */
	protected static int GALBERIA_COUNT_CARD = 2;
	protected static int SPACING_BW_CARDS = 10; // In DIPs used in setting margin to base
	// card view
	protected static int CARD_MARGIN_LEFT = 3; // in Dips
	protected static int CARD_WIDTH_OFFSET = 60; // in Dips
	protected static int CARD_BG_IMAGE_OFFSET = 22; // in Dips
	
	protected ILoadingLayout iLayout;
	/**
	 * Index of the selected card: 0 is the partly filled punch card, and 1 up to the number of
	 * full cards are the redeemable ones.
	 */
	protected int mCurrentViewIndex;
	protected int mScreenWidth = 0;
	/**
	 * Number of loaded check-ins; addCardViews splits it into cards.
	 */
	protected int mCountPunches = 0;
	/**
	 * Full cards plus the one partial card, so after addCardViews it is at least 1.
	 */
	protected int mCountCards = 0;
	/**
	 * Pixel values computed in addCardViews and reused by setCurrentView, so they stay 0 until the
	 * cards are first laid out.
	 */
	protected int cardMarginLeft, cardWidthOffSet;

	protected HorizontalScrollView mParentHSLargeImages;

	protected LinearLayout mParentCardView;

	protected Button mBtnGalberiaRedeem;
	protected SwipeDetector mSwipeDetector;

	protected TextView txtSwipeToRedeem;

	protected PopupWindow mPopupWindow;
	protected GestureDetector mGestureDetector;
	protected GestureListener mGestureListner;
	protected SwipeInterface mSwipeInreface;


	protected GalberiaLogin mGalberiaLogin;

	protected AsyncHandler handler = null;

	protected ArrayList<CheckinDetails> mArrListCheckins = null;

	/**
	 * Set by the refresh listener so the pull spinner can be ended once cards are rebuilt, then
	 * reset to false.
	 */
	protected Boolean isPullToRefresh = false;
	
	protected PullToRefreshScrollView mPullRefreshScrollView;
	protected ScrollView mScrollView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home_screen, true);
		defaultObjectsInitialization();
	}

	protected void defaultObjectsInitialization() {
		mGalberiaLogin = new GalberiaLogin(this);
		
		// Must be positive, since addCardViews divides and takes the remainder by it.
		GALBERIA_COUNT_CARD = mCurrentCard.getRequiredPunches();

		// Swipe and fling events detected on the large-image scroller are forwarded to the
		// iGestureListner callbacks below.
		mGestureListner = new GestureListener(this, iGestureListner);
		mGestureDetector = new GestureDetector(this, mGestureListner);

		mScreenWidth = getResources().getDisplayMetrics().widthPixels;

		mBtnGalberiaRedeem = (Button) findViewById(R.id.HomeScreen_B_GalberiaRedeem);
		mParentHSLargeImages = (HorizontalScrollView) findViewById(R.id.HomeScreen_HSV_LargeImage);
		txtSwipeToRedeem = (TextView) findViewById(R.id.HomeScreen_TV_SwipeToRedeem);

		// Needs mParentHSLargeImages from above; it replaces any touch listener set earlier,
		// including the one from setSwipeDetector.
		setSwipeFlingeListner();
		mParentCardView = (LinearLayout) findViewById(R.id.HomeScreen_LL_CardParent);
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.HomeScreen_SV_pull_refresh);
		
		iLayout = mPullRefreshScrollView.getLoadingLayoutProxy();
		iLayout.setRefreshingLabel(getResources().getString(R.string.pull_to_refresh_label));
		iLayout.setLoadingDrawable(getResources().getDrawable(R.drawable.refresh_arrow));
		
		// A pull marks check-ins dirty so performFetchOperation takes the network path, and passes
		// false so no progress dialog covers the pull spinner.
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {

				isPullToRefresh = true;
				mAppState.setCheckinDirty(true);
				performFetchOperation(false);
			}
		});
		mScrollView = mPullRefreshScrollView.getRefreshableView();
		
	}
	

	@Override
	protected void reSetView() {
		super.reSetView(); // reset the view!
		// Runs the lookups and listener setup again after the base reset, and re-reads
		// GALBERIA_COUNT_CARD from the current card.
		defaultObjectsInitialization(); // init the objects again!
	}

	@Override
	protected void performResumeAction() {
		// The button is re-enabled on every resume; a fetch follows only for a logged-in user
		// whose app-wide check-in state is dirty, otherwise login is checked.
		mBtnGalberiaRedeem.setClickable(true);
		mBtnGalberiaRedeem.setEnabled(true);
		
		if (mAppState.getCurrentUser() != null) {
			 
			if (GalberiaApplication.getAppliation().isCheckinDirty()) {
				performFetchOperation(true);
			}
		} else {
			checkLogin();
		}
	}

	@Override
	protected void performFetchOperation(final boolean showDialog) {

		// A null list keeps the previous list and count, but the cards are still rebuilt so a pull
		// spinner ends.
		Response.Listener<ArrayList<CheckinDetails>> onSuccess = new Response.Listener<ArrayList<CheckinDetails>>() {
			@Override
			public void onResponse(ArrayList<CheckinDetails> checkinList) {

				dismissProgressDialog();
				if (checkinList != null) {
					mArrListCheckins = checkinList;
					mCountPunches = checkinList.size();
				}
				setPostCheckingData();
			}
		};

		// On failure the count drops to 0, so only an empty punch card is drawn while the old list
		// is kept; the alert is skipped for authorization failures.
		Response.ErrorListener onError = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				dismissProgressDialog();
				mCountPunches = 0;
				setPostCheckingData();

				if (!isAuthorizationFailure(error, true)) {
					showAlertDialog(HomeVisitBasedActivity.this, null,
							(new CustomVolleyError(error)).getErrorMessage(), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

									dialog.dismiss();
								}
							});
				}

			}
		};

		// Without an auth token no request is made: local check-ins are cleared and a single empty
		// card is shown.
		if(mAppState.getAuthToken() == null){
			clearCheckins();
			mCountPunches = 0;
			if(mArrListCheckins != null)
				mArrListCheckins.clear();
			setPostCheckingData();
			return;
		}
		
			// When offline, cached check-in JSON is used. With no cache, nothing is redrawn, the
			// current cards stay and a pull-to-refresh is ended.
			if (!Util.hasInternetAccess(this)) {
				
				CroutonUtility.showCustomCroutonView(this);
				String jsonData = CacheOnApp.getInstance().fetch(AppSpecificConstatnts.FILE_User_Checkins);
				if (jsonData != null) {
					mArrListCheckins = JSONParser.getCheckins(jsonData);
					mCountPunches = mArrListCheckins != null ? mArrListCheckins.size() : 0;
					setPostCheckingData();
				} else if (isPullToRefresh) {
					mPullRefreshScrollView.onRefreshComplete();
					isPullToRefresh = false;
				}
				return;
				
			}
		
		
		// This evaluates as (online && list == null) || dirty. Offline has already returned above,
		// so a request is made when nothing is loaded yet or the state is dirty; otherwise the
		// held list is redrawn.
		if (Util.hasInternetAccess(this) && mArrListCheckins == null || mAppState.isCheckinDirty()) {
			if (showDialog)
				showProgressDialog(null, getString(R.string.str_FetchingData), false);
			// The results arrive in onSuccess or onError above.
			CheckinDetails.getCheckins(this, onSuccess, onError);
		} else {
			CroutonUtility.showCustomCroutonView(this);
			setPostCheckingData();
		}
		
	}

	private void setPostCheckingData() {

		// The spinner is ended before the rebuild so it doesn't stay visible over the new cards.
		if (isPullToRefresh)
			mPullRefreshScrollView.onRefreshComplete();

		// Each rebuild returns the selection to the punch card.
		mCurrentViewIndex = 0; // By default first card view is selected
		addCardViews();
		isPullToRefresh = false;
		// The list may be null here, for example after a request that returned null before
		// anything was loaded.
		mAppState.setCheckinDetails(mArrListCheckins);
	}

	protected void addCardViews() {
		// Clear all views from parent view before adding to it
		mParentCardView.removeAllViews();

		// # of cards = # of redeemable items + # ofcard with some punches < PUNCH_COUNT_CARD
		int countRedeemableCards = mCountPunches / GALBERIA_COUNT_CARD;
		// Example: with 4 punches per card and 10 check-ins, there are 2 redeemable cards, 2
		// punches on the partial card, and mCountCards is 3.
		int galberiaCountInLastCard = mCountPunches % GALBERIA_COUNT_CARD;
		mCountCards = countRedeemableCards + 1;

		cardMarginLeft = mAppState.getDeviceResourceHandler().convertDIPToPX(CARD_MARGIN_LEFT);
		cardWidthOffSet = mAppState.getDeviceResourceHandler().convertDIPToPX(CARD_WIDTH_OFFSET);

		// Set width of each child view
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mScreenWidth - cardWidthOffSet,
				LinearLayout.LayoutParams.MATCH_PARENT);

		// Set one card view and make swipe for redeem text invisible
		if (mCountCards == 1) {
			// A single card is centred, and the swipe hint is hidden because there is nothing to
			// swipe to.
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			txtSwipeToRedeem.setVisibility(View.GONE);
		} else {
			// The right margin spaces the cards apart, and the hint states the redeemable count
			// with getItemString choosing the singular or plural word.
			layoutParams.setMargins(0, 0, mAppState.getDeviceResourceHandler().convertDIPToPX(SPACING_BW_CARDS), 0);
			txtSwipeToRedeem.setText(getString(R.string.msg_FreeRedeemItems, "" + countRedeemableCards,
					getItemString(countRedeemableCards)));
		}

		// Add first card here itself
		ArrayList<CheckinDetails> arrListCheckinDetails = new ArrayList<CheckinDetails>();
		// The partial card takes the first galberiaCountInLastCard entries. When mCountPunches is 0
		// no entry is read, so a null list is not touched.
		for (int i = 0; i < galberiaCountInLastCard; i++) {
			arrListCheckinDetails.add(mArrListCheckins.get(i));
		}

		// Return CardView with tapped punches type | Card
		View newCardView = new GalberiaBaseCardView(this).getGalberiaCardView(arrListCheckinDetails);
		// The same layoutParams object is shared by every card, so all cards get the same width
		// and margins.
		newCardView.setLayoutParams(layoutParams);
		mParentCardView.addView(newCardView);

		// Add remaining cards
		for (int i = 0; i < (countRedeemableCards); i++) {
			arrListCheckinDetails = new ArrayList<CheckinDetails>();

			// Example: with 4 per card and 2 on the partial card, i=0 takes entries 2..5 and i=1
			// takes 6..9. The last index equals mCountPunches-1, so each check-in lands in exactly
			// one card.
			int startCount = GALBERIA_COUNT_CARD * i + galberiaCountInLastCard;
			int endCount = (i + 1) * GALBERIA_COUNT_CARD + galberiaCountInLastCard;
			// Add punched objects in that card
			for (int j = startCount; j < endCount; j++) {
				arrListCheckinDetails.add(mArrListCheckins.get(j));
			}

			// Return CardView with tapped punches type | Card
			newCardView = new GalberiaBaseCardView(this).getGalberiaCardView(arrListCheckinDetails);
			newCardView.setLayoutParams(layoutParams);
			mParentCardView.addView(newCardView);

		}

		// Punches Card Selected by default (Card 1st of 2nd !!)
		setCurrentView();
		mBtnGalberiaRedeem.setClickable(true);
	}

	protected Object getItemString(int countRedeemableCards) {

		// Only values above 1 get the plural string; here it is called only when there are two or
		// more cards.
		return countRedeemableCards > 1 ? getString(R.string.str_items) : getString(R.string.str_item);
	}

	/**
	 * This is an alternative to the gesture-based listener: calling it replaces the touch listener
	 * installed by setSwipeFlingeListner. left2right stops at 0, while right2left advances without
	 * checking mCountCards.
	 */
	protected void setSwipeDetector() {

		mSwipeInreface = new SwipeInterface() {

			@Override
			public void top2bottom(View v) {
			}

			@Override
			public void right2left(View v) {
				mCurrentViewIndex++;
				setCurrentView();
			}

			@Override
			public void left2right(View v) {
				if (mCurrentViewIndex > 0) {
					mCurrentViewIndex--;
					setCurrentView();
				}
			}

			@Override
			public void bottom2top(View v) {
			}
		};

		mSwipeDetector = new SwipeDetector(mSwipeInreface);
		mParentHSLargeImages.setOnTouchListener(mSwipeDetector);

	}

	protected void setSwipeFlingeListner() {

		mParentHSLargeImages.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureListner.handleTouchEvents(event);
			}
		});
	}

	GestureListener.IGestureListner iGestureListner = new GestureListener.IGestureListner() {

		@Override
		public void OnSwipeListner() {
			// Snap to the card nearest to the current scroll position
			int distanceX = mParentHSLargeImages.getScrollX();
			// Example: on a 1080 px screen with scrollX 1700, (1700+540)/1080 gives 2, so the
			// third card is selected.
			mCurrentViewIndex = (distanceX + mScreenWidth / 2) / mScreenWidth;

			setCurrentView();

		}

		@Override
		public void OnFlingRightListner() {
			if (mCurrentViewIndex > 0) {
				mCurrentViewIndex--;
				setCurrentView();
			}
		}

		@Override
		public void OnFlingLeftListner() {
			int countRedeemableCards = mCountPunches / GALBERIA_COUNT_CARD;
			// countRedeemableCards is also the index of the last card, so a fling stops there.
			if (mCurrentViewIndex < countRedeemableCards) {
				mCurrentViewIndex++;
				setCurrentView();
			}
		}
	};

	// SCROLL to Selected Card View
	protected void setCurrentView() {
		// Scroll to cards, considering size of each card and its overlapping
		if (mCurrentViewIndex == 0 || mCurrentViewIndex == mCountCards) {
			mParentHSLargeImages.smoothScrollTo(mCurrentViewIndex * mScreenWidth, 0);
		} else {
			// Later cards overlap, so each step scrolls a screen width minus one card offset,
			// minus the background offset. Example: with a 1080 px screen, 180 px and 66 px
			// offsets, index 2 gives 2160-(360+66)=1734.
			int scrolledWidth = (mCurrentViewIndex * (mScreenWidth))
					- ((mCurrentViewIndex * cardWidthOffSet) + mAppState.getDeviceResourceHandler().convertDIPToPX(CARD_BG_IMAGE_OFFSET));
			mParentHSLargeImages.smoothScrollTo(scrolledWidth, 0);
		}

		// The punch card tags the button GALBERIA, so a tap calls doPunch, and any other card tags
		// it REDEEM. With a single card and a non-zero index the button is left unchanged.
		if (mCurrentViewIndex == 0) {
			if (GalberiaApplication.getAppliation().getCurrentUser() == null)
				mBtnGalberiaRedeem.setText(getString(R.string.str_tap_to_login));
			else {
				mBtnGalberiaRedeem.setText(getString(R.string.str_tap_to_punch));
				if (mCountCards > 1)
					txtSwipeToRedeem.setVisibility(View.VISIBLE);
			}
			mBtnGalberiaRedeem.setTag(AnimationFlow.GALBERIA);

		} else if (mCountCards > 1) {
			txtSwipeToRedeem.setVisibility(View.GONE);
			mBtnGalberiaRedeem.setText(getString(R.string.str_tap_to_redeem));
			mBtnGalberiaRedeem.setTag(AnimationFlow.REDEEM);
		}
		mBtnGalberiaRedeem.invalidate();

	}

	public void onclick_Handler(View v) {
		switch (v.getId()) {
			case R.id.HomeScreen_B_GalberiaRedeem:
				// The tag read here is the one setCurrentView last stored.
				AnimationFlow flow = (AnimationFlow) v.getTag();
				switch (flow) {
					case GALBERIA:
						doPunch();
						break;
	
					case REDEEM:
						confirmRedeem();
						break;
	
					default:
						break;
				}
				break;
		}
	}

	protected enum AnimationFlow {
		GALBERIA, REDEEM
	}

	protected void doPunch() {
		// A user who is not logged in goes to login first; otherwise a barcode scan starts and its
		// result returns in onActivityResult under SCAN_REQUEST_CODE.
		if (mAppState.getCurrentUser() == null) {
			startLoginActivity();
			return;
		}
		startScan(Card.ValidationType.BAR_CODE, Constants.SCAN_REQUEST_CODE);
	}

	protected void confirmRedeem() {
		// The dialog is created on first use and reused; only OK starts the redeem animation, and
		// cancel does nothing.
		if (customDialog == null)
			customDialog = new Dialogs(this);
		customDialog.showDialog(getString(R.string.str_PleaseConfirm), getString(R.string.reddem_confirmation_msg), true,
				new Dialogs.DialogListner() {

					@Override
					public void onOkListner(String inputValue) {
						startRedeemAnimationActivity();
					}

					@Override
					public void onCancelListner() {
					}
				});
	}

	public void onclick_cancel(View v) {
		mPopupWindow.dismiss();
	}

	protected void testFeedBack() {
		Intent intent = new Intent(getString(R.string.INTENT_GALBERIA_FEEDBACK));
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
			case Constants.LOGIN_REQUEST_CODE:
				// After login, the invite-code screen opens only when it is enabled, the result is
				// OK and the extra is set; otherwise a successful login goes straight to the scan,
				// so the punch carries on.
				if (getResources().getBoolean(R.bool.doShowInviteCode) && intent != null) {
					if (intent.getBooleanExtra("EXTRA_Intent_From_Invite_Code", false) && resultCode == RESULT_OK) {
						Intent inviteCodeIntent = new Intent(getString(R.string.INTENT_INVITE_CODE));
						startActivity(inviteCodeIntent);
						break;
					}
				}
				if (resultCode == RESULT_OK) 
					startScan(Card.ValidationType.BAR_CODE, Constants.SCAN_REQUEST_CODE);
				break;
			case Constants.SCAN_REQUEST_CODE:
				if (resultCode == RESULT_OK) {
					// A result from the location list is handed to the base class under the
					// location-based request code; otherwise the scanned barcode is stored in app
					// state before the punch animation starts.
					if (intent.getBooleanExtra("EXTRA_Intent_From_Location_List", false)) {
						super.onActivityResult(Constants.ActivityResultCode_LAUNCH_LOCATIONBASED_ACTIVITY_REQUEST_CODE_FOR_GALBERIA, resultCode, intent);
						break;
					}
					String contents = intent.getStringExtra("SCAN_RESULT");
					mAppState.setValidationType(Card.ValidationType.BAR_CODE);
					mAppState.setBarCode(contents);
					startGalberiaAnimationActivity();
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, intent);
				break;
		}
	}

	@Override
	protected void onResume() {
		// The offline notice is shown before the base resume runs.
		if (!Util.hasInternetAccess(this))
			CroutonUtility.showCustomCroutonView(this);
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		// Notices queued for this activity are cleared so they don't outlive it.
		CroutonUtility.clearCroutonsForActivity(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (mDrawerLayout.isDrawerOpen(Gravity.START)) 
			mDrawerLayout.closeDrawer(Gravity.LEFT);
		else
			super.onBackPressed();
	}
}
