/*
 * Shows the user's visit check-ins for the current card as a gallery of punch cards, and drives
 * punching and redeeming. Check-ins come from the server, from an on-device cache when offline, or
 * are cleared when there is no auth token. Every path that loads data ends in setPostCheckingData,
 * which stores the list in app state and rebuilds the gallery through addCardViews. A
 * pull-to-refresh, or a resume with dirty check-ins, starts performFetchOperation. Punching runs
 * through login, then a barcode scan, and onActivityResult passes the scan result on to the
 * animation activity.
 */
package com.galberia;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.galberia.adaptor.CardAdapter;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.constants.Constants;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.requests.CustomVolleyError;
import com.galberia.services.AsyncHandler;
import com.galberia.services.CacheOnApp;
import com.galberia.services.Dialogs;
import com.galberia.services.JSONParser;
import com.galberia.utilities.GalberiaLogin;
import com.galberia.utilities.Util;

import java.util.ArrayList;

public abstract class RewardsVisitBasedActivity extends BaseRewardsActivity implements CardAdapter.ICardAdapter {

	/**
	 * Static, so the value set from the current card in defaultObjectsInitialization is shared by
	 * every instance; it is the number of punches one card holds.
	 */
	protected static int GALBERIA_COUNT_CARD = 2;
	/**
	 * Number of check-ins to split into cards; addCardViews reads that many entries from
	 * mArrListCheckins, so it must not exceed that list's size.
	 */
	protected int mCountPunches = 0;

	protected Card mCurrentCard;
	protected ArrayList<CheckinDetails> mArrListCheckins = null;

	protected PopupWindow mPopupWindow;

	protected Dialogs mDialog;

	protected ScrollView mScrollView;
	protected PullToRefreshScrollView mPullRefreshScrollView;
	protected ILoadingLayout iLayout;

	protected Gallery cardGallery;
	/**
	 * Placeholder width until onPostCreate replaces it with the real screen width; it is passed to
	 * the card adapter.
	 */
	protected int mScreenWidth = 300;
	protected AsyncHandler handler = null;
	/**
	 * Set by the refresh listener so the fetch paths know to end the pull-to-refresh spinner;
	 * cleared in setPostCheckingData or in the offline-without-cache path.
	 */
	protected boolean isPullToRefresh = false;
	protected GalberiaLogin mGalberiaLogin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_visit_rewards_screen, true);
		defaultObjectsInitialization();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
	}

	protected void defaultObjectsInitialization() {

		mGalberiaLogin = new GalberiaLogin(this);
		// Requires the app state to already hold a current card; the card's required punch count
		// becomes the card size used by addCardViews.
		mCurrentCard = mAppState.getCurrentCard();
		GALBERIA_COUNT_CARD = mCurrentCard.getRequiredPunches();

		mDialog = new Dialogs(this);

		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.HomeScreen_SV_pull_refresh);
		iLayout=mPullRefreshScrollView.getLoadingLayoutProxy();
		cardGallery = (Gallery) findViewById(R.id.HomeScreen_gv_CardParent);

		iLayout.setRefreshingLabel(getResources().getString(R.string.pull_to_refresh_label));
		iLayout.setLoadingDrawable(getResources().getDrawable(R.drawable.refresh_arrow));

		// A pull marks check-ins dirty so performFetchOperation goes to the network when online,
		// and it passes false so no progress dialog is shown on top of the pull header.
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
		super.reSetView();
		// Re-reads the current card, so a changed required-punch count takes effect.
		defaultObjectsInitialization();
	}

	@Override
	protected void performResumeAction() {
		// Refetches only when check-ins are marked dirty, so a logged-in user with clean data
		// keeps the current gallery; without a user, checkLogin is called instead.
		if (mAppState.getCurrentUser() != null) {
			if (GalberiaApplication.getAppliation().isCheckinDirty()) {
				performFetchOperation(true);
			}
		} else
			checkLogin();
	}

	@Override
	protected void performFetchOperation(boolean showDialog) {
		Response.Listener<ArrayList<CheckinDetails>> onSuccess = new Response.Listener<ArrayList<CheckinDetails>>() {

			@Override
			public void onResponse(ArrayList<CheckinDetails> checkinList) {
				// A null list leaves the previous check-ins and count in place, but the gallery is
				// still rebuilt.
				dismissProgressDialog();
				if (checkinList != null) {
					mArrListCheckins = checkinList;
					mCountPunches = checkinList.size();
				}
				setPostCheckingData();
			}
		};
		Response.ErrorListener onError = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				dismissProgressDialog();
				// Only the count is reset, so addCardViews builds a single empty card and reads no
				// entries, while the old list stays in mArrListCheckins and is written to app
				// state.
				mCountPunches = 0;
				setPostCheckingData();
				if (!isAuthorizationFailure(arg0, true)) {
					showAlertDialog(RewardsVisitBasedActivity.this, null, new CustomVolleyError(arg0).getErrorMessage(),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
				}
			}
		};
		// Without an auth token the check-ins are wiped locally and an empty gallery is shown.
		if (mAppState.getAuthToken() == null) {// Not Logged In
			clearCheckins();
			mCountPunches = 0;
			if (mArrListCheckins != null)
				mArrListCheckins.clear();
			setPostCheckingData();

		} else if (!Util.hasInternetAccess(this)) {
			// Offline, cached JSON is parsed instead; if there is no cache the gallery is left as
			// it was and only a running pull-to-refresh is ended.
			String jsonData = CacheOnApp.getInstance().fetch(AppSpecificConstatnts.FILE_User_Checkins);
			if (jsonData != null) {
				mArrListCheckins = JSONParser.getCheckins(jsonData);
				mCountPunches = mArrListCheckins != null ? mArrListCheckins.size() : 0;
				setPostCheckingData();
			} else if (isPullToRefresh) {
				mPullRefreshScrollView.onRefreshComplete();
				isPullToRefresh = false;
			}

		} else if (Util.hasInternetAccess(this) && mArrListCheckins == null || mAppState.isCheckinDirty()) {
			if (showDialog)
				showProgressDialog(null, getString(R.string.str_FetchingData), false);
			CheckinDetails.getCheckins(this, onSuccess, onError);
		} else {
			setPostCheckingData();
		}
	}

	/**
	 * Common end of every loading path: it ends a pull spinner, publishes the list to app state,
	 * rebuilds the gallery, and clears the pull flag.
	 */
	private void setPostCheckingData() {
		if (isPullToRefresh)
			mPullRefreshScrollView.onRefreshComplete();
		mAppState.setCheckinDetails(mArrListCheckins);
		addCardViews();
		isPullToRefresh = false;
	}

	/**
	 * Splits the checkins into cards. The first card holds the remainder, and each later card
	 * holds exactly GALBERIA_COUNT_CARD checkins. Example: 12 checkins with 5 required gives the
	 * remainder card with indices 0-1, then 2-6 and 7-11.
	 */
	protected void addCardViews() {

		ArrayList<ArrayList<CheckinDetails>> compoundList = new ArrayList<ArrayList<CheckinDetails>>();
		// Example: 7 punches with 2 per card gives 3 full cards and 1 punch on the open card, so
		// the gallery has 4 cards. With 0 punches only one empty card is added and the list is
		// never read, so a null list is harmless then.
		int countRedeemableCards = mCountPunches / GALBERIA_COUNT_CARD;
		int galberiaCountInLastCard = mCountPunches % GALBERIA_COUNT_CARD;

		// punches on the card that is not yet full
		ArrayList<CheckinDetails> arrListCheckinDetails = new ArrayList<CheckinDetails>();
		for (int i = 0; i < galberiaCountInLastCard; i++) {
			arrListCheckinDetails.add(mArrListCheckins.get(i));
		}
		// The open card is always added first, even when it is empty, so the gallery always has at
		// least one card.
		compoundList.add(arrListCheckinDetails);

		for (int i = 0; i < countRedeemableCards; i++) {
			arrListCheckinDetails = new ArrayList<CheckinDetails>();
			// The offset by the remainder makes the full cards follow the open card's entries
			// without overlap.
			int startCount = GALBERIA_COUNT_CARD * i + galberiaCountInLastCard;
			int endCount = GALBERIA_COUNT_CARD * (i + 1) + galberiaCountInLastCard;

			for (int j = startCount; j < endCount; j++) {
				arrListCheckinDetails.add(mArrListCheckins.get(j));
			}
			compoundList.add(arrListCheckinDetails);
		}

		cardGallery.setAdapter(getCardAdapter(compoundList));
	}

	protected BaseAdapter getCardAdapter(ArrayList<ArrayList<CheckinDetails>> compoundList) {
		CardAdapter cardAdapter = new CardAdapter(this, this, compoundList, mScreenWidth);
		return cardAdapter;
	}

	@Override
	public int getTotalPunches() {
		return mCountPunches;
	}

	@Override
	public void doPunch() {

		// A guest is sent to login; onActivityResult starts the scan after a login result of
		// RESULT_OK.
		if (mAppState.getCurrentUser() == null)
			startLoginActivity();
		else
			startScan(Card.ValidationType.BAR_CODE, Constants.SCAN_REQUEST_CODE);
	}

	@Override
	public void confirmRedeem() {
		// The redeem animation starts only on OK; cancel does nothing.
		mDialog.showDialog(getString(R.string.str_PleaseConfirm), getString(R.string.reddem_confirmation_msg), true, new Dialogs.DialogListner() {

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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case Constants.LOGIN_REQUEST_CODE: {
			if (resultCode == RESULT_OK) {
				startScan(Card.ValidationType.BAR_CODE, Constants.SCAN_REQUEST_CODE);
			}
			break;
		}
		case Constants.SCAN_REQUEST_CODE: {
			if (resultCode == RESULT_OK) {
				// The scanned code is read from the SCAN_RESULT extra and stored in app state,
				// together with BAR_CODE validation, before the animation activity starts.
				String contents = intent.getStringExtra("SCAN_RESULT");
				mAppState.setValidationType(Card.ValidationType.BAR_CODE);
				mAppState.setBarCode(contents);
				startGalberiaAnimationActivity();
			}
			break;
		}
		default: {
			// Other request codes go to the base class.
			super.onActivityResult(requestCode, resultCode, intent);
			break;
		}
		}
	}
}
