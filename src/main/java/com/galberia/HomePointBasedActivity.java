/*
 * A points-based home screen that loads the user's check-ins, adds up their available points, and
 * lets the user earn points by scanning a bar code or spend them through a redeem popup. Both
 * onCreate and reSetView wire up the card view and the pull-to-refresh. On each resume,
 * performResumeAction either fetches again or reuses the cached list. A successful fetch flows
 * into setPostCheckingData, which stores the list app-wide, updates the card view and recomputes
 * mTotalPointCount, the total that confirmRedeem checks. isPullToRefresh is set by the refresh
 * listener and is cleared when results are applied, when the request fails, or when the device is
 * offline.
 */
package com.galberia;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.models.RedeemableItem;
import com.galberia.requests.CustomVolleyError;
import com.galberia.utilities.CroutonUtility;
import com.galberia.utilities.GalberiaLogin;
import com.galberia.utilities.Util;
import com.galberia.views.PointBaseCardView;
import com.galberia.views.ReddemPopUp;

import java.util.ArrayList;

public abstract class HomePointBasedActivity extends BaseRewardsActivity
{

	protected static final float SWIPE_MIN_DISTANCE = 100;
	protected static final float SWIPE_MAX_OFF_PATH = 0;
	protected static final float SWIPE_THRESHOLD_VELOCITY = 100;
	protected final int MAX_POINT = 200;
	protected PointBaseCardView mCardView = null;
	protected ArrayList<CheckinDetails> mCheckinsArray = null;
	/**
	 * Sum of getPointsAvailable over the last applied check-in list; it stays at its old value
	 * until setPostCheckingData runs again.
	 */
	protected int mTotalPointCount = 0;
	protected ReddemPopUp mRedeemPopup = null;
	protected Dialog mDialog;
	protected ArrayList<RedeemableItem> mArrListRedeemableItems;
	/**
	 * True only while a fetch started by a pull gesture is pending, so onRefreshComplete is called
	 * only to end a refresh the user started.
	 */
	protected Boolean isPullToRefresh = false;
	protected PullToRefreshScrollView mPullRefreshScrollView;
	protected ILoadingLayout iLayout;
	protected ArrayList<CheckinDetails> mArrListCheckins = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_screen, true);
		defaultObjectsInitialization();
	}

	@Override
	protected void setFontFamily()
	{

	}

	@Override
	protected void reSetView()
	{
		super.reSetView();
		// Runs again after the base reset so the view fields and the refresh listener are bound to
		// the current layout.
		defaultObjectsInitialization();
	}

	public void defaultObjectsInitialization()
	{
		mCardView = (PointBaseCardView) findViewById(R.id.cardView);
		mGalberiaLogin = new GalberiaLogin(this);
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.HomeScreen_SV_pull_refresh);
		iLayout = mPullRefreshScrollView.getLoadingLayoutProxy();
		iLayout.setRefreshingLabel(getResources().getString(R.string.pull_to_refresh_label));
		iLayout.setLoadingDrawable(getResources().getDrawable(R.drawable.refresh_arrow));
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView)
			{
				// Marks the check-ins dirty and fetches without the progress dialog, because the
				// pull spinner already shows progress.
				isPullToRefresh = true;
				mAppState.setCheckinDirty(true);
				performFetchOperation(false);
			}
		});
	}

	@Override
	protected void performResumeAction()
	{
		// The redeem button is enabled again on every resume.
		Button galberiaButton = (Button) findViewById(R.id.HomeScreen_B_GalberiaRedeem);
		galberiaButton.setEnabled(true);
		if (GalberiaApplication.getAppliation().getCurrentUser() != null)
		{
			// Fetches when another screen has marked the check-ins dirty or when none have been
			// loaded yet; otherwise re-applying the cached list recomputes the points without a
			// network call.
			if (GalberiaApplication.getAppliation().isCheckinDirty() || mCheckinsArray == null)
			{
				performFetchOperation(true);
			}
			else
			{
				setPostCheckingData(mCheckinsArray);
			}
		}
		else
		{
			checkLogin();
		}
	}

	@Override
	protected void performFetchOperation(final boolean showDialog)
	{
		if (Util.hasInternetAccess(this))
		{
			if (showDialog)
			{
				showProgressDialog("", getString(R.string.fetching_details), false);
			}
			Response.Listener<ArrayList<CheckinDetails>> success = new Response.Listener<ArrayList<CheckinDetails>>()
			{
				@Override
				public void onResponse(ArrayList<CheckinDetails> checkinList)
				{
					dismissProgressDialog();
					// A null list leaves the previous check-ins and point total unchanged.
					if (checkinList != null)
					{
						mCheckinsArray = checkinList;
						setPostCheckingData(mCheckinsArray);
					}
				}
			};

			// With no signed-in user, an empty list goes straight to the success listener, so the
			// total becomes 0 and no request is made.
			if (GalberiaApplication.getAppliation().getCurrentUser() == null)
			{
				ArrayList<CheckinDetails> checkinDetails = new ArrayList<CheckinDetails>();
				mCardView.setCheckinsArray(checkinDetails);
				success.onResponse(checkinDetails);
			}
			else
			{
				Response.ErrorListener error = new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						dismissProgressDialog();
						if (isPullToRefresh)
						{
							mPullRefreshScrollView.onRefreshComplete();
						}
						isPullToRefresh = false;

						// Authorization failures are left to isAuthorizationFailure; any other
						// error shows an alert with the message taken from CustomVolleyError.
						if (!isAuthorizationFailure(error, true))
						{
							CustomVolleyError volleyError = new CustomVolleyError(error);
							showAlertDialog(HomePointBasedActivity.this, null, volleyError.getErrorMessage(), new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							});
						}
					}
				};

				CheckinDetails.getCheckins(this, success, error);
			}
		}
		else
		{
			// When offline, ends any pending pull refresh and shows the offline crouton instead of
			// making a request.
			if (isPullToRefresh)
			{
				mPullRefreshScrollView.onRefreshComplete();
			}
			isPullToRefresh = false;
			CroutonUtility.showCustomCroutonView(this);
		}
	}

	protected void setPostCheckingData(ArrayList<CheckinDetails> mCheckinsArray)
	{
		if (isPullToRefresh)
		{
			mPullRefreshScrollView.onRefreshComplete();
		}
		isPullToRefresh = false;
		GalberiaApplication.getAppliation().setCheckinDetails(mCheckinsArray);
		mCardView.setCheckinsArray(mCheckinsArray);
		// Reset before summing so that re-applying the same list does not add to the old total;
		// for example, check-ins with 30, 0 and 45 available points give 75.
		mTotalPointCount = 0;
		for (int i = 0; i < mCheckinsArray.size(); i++)
		{
			mTotalPointCount = mTotalPointCount + mCheckinsArray.get(i).getPointsAvailable();
		}
	}

	public void clickHandler(View v)
	{
		switch (v.getId())
		{
			case R.id.HomeScreen_B_GalberiaEarn:
				doPunch();
				break;
			case R.id.HomeScreen_B_GalberiaRedeem:
				confirmRedeem();
				break;
			default:
				break;
		}

	}

	protected void doPunch()
	{
		// A user who is not signed in goes to login first; a successful login result then starts
		// the scan in onActivityResult.
		if (mAppState.getCurrentUser() == null)
		{
			startLoginActivity();
		}
		else
		{
			startScan(Card.ValidationType.BAR_CODE, Constants.SCAN_REQUEST_CODE);
		}
	}

	protected void confirmRedeem()
	{
		// The limit comes from a string resource, so parseInt throws if that resource is not an
		// integer. With a limit of 50, a total of 75 opens the popup and a total of 40 shows the
		// warning toast.
		int REDEEM_LIMIT = Integer.parseInt(getString(R.string.REDEEM_LIMIT));
		if (mTotalPointCount >= REDEEM_LIMIT)
		{
			showRedeemPopup(mTotalPointCount);
		}
		else
		{
			Toast.makeText(this, getString(R.string.str_redeem_warning), Toast.LENGTH_SHORT).show();
		}
	}

	protected void showRedeemPopup(int totalPoitCount)
	{
		mArrListRedeemableItems = GalberiaApplication.getAppliation().getCurrentCard().getRedeemables();
		// Nothing is shown when the current card has no redeemable items or the list is null.
		if (mArrListRedeemableItems != null && mArrListRedeemableItems.size() != 0)
		{
			// The dialog and popup are built once and reused; later calls only update the
			// redeemable points before showing the dialog again.
			if (mDialog == null)
			{
				mDialog = new Dialog(this, R.style.dialog_transparent_bg);
				mRedeemPopup = new ReddemPopUp(this, 400, mArrListRedeemableItems);
				mRedeemPopup.setRedeemListener(new ReddemPopUp.OnRedeemListener()
				{
					private void processsRedeem(int pointsToRedeem, int id, String redeemvalue, int locationId)
					{
						// Hidden rather than dismissed, so the same dialog instance can be shown
						// again on the next redeem.
						mDialog.hide();
						startRedeemAnimationActivity(pointsToRedeem, id, redeemvalue, locationId);
					}

					@Override
					public void redeemPoints(int pointsToRedeem, int id, String discountAmount, int storeLocationId)
					{
						processsRedeem(pointsToRedeem, id, discountAmount, storeLocationId);
					}
				});
				mDialog.setContentView(mRedeemPopup.getRedeemItemView());
			}
			mRedeemPopup.setRedeemablePoints(mTotalPointCount);
			mDialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		switch (requestCode)
		{
			case Constants.LOGIN_REQUEST_CODE:
				// When invite codes are enabled and a successful login came from the invite-code
				// flow, the invite screen opens and the scan is skipped.
				if (getResources().getBoolean(R.bool.doShowInviteCode))
				{
					if (null != intent && intent.getBooleanExtra("EXTRA_Intent_From_Invite_Code", false) && resultCode == Activity.RESULT_OK)
					{
						startActivity(new Intent(getString(R.string.INTENT_INVITE_CODE)));
						break;
					}
				}
				// Otherwise a successful login continues to the scan the user asked for in
				// doPunch.
				if (resultCode == Activity.RESULT_OK)
				{
					startScan(Card.ValidationType.BAR_CODE, Constants.SCAN_REQUEST_CODE);
				}
				break;

			case 30: // the QR screen hands its location-list result back
			case Constants.SCAN_REQUEST_CODE:
				if (resultCode == Activity.RESULT_OK)
				{
					// Results from the location list are passed to the base class under the
					// location-based request code; any other result is read as a scanned bar code.
					boolean fromLocation = intent.getBooleanExtra("EXTRA_Intent_From_Location_List", false);
					if (fromLocation)
					{
						super.onActivityResult(Constants.ActivityResultCode_LAUNCH_LOCATIONBASED_ACTIVITY_REQUEST_CODE_FOR_GALBERIA, resultCode, intent);
					}
					else
					{

						String contents = intent.getStringExtra("SCAN_RESULT");
						mAppState.setValidationType(Card.ValidationType.BAR_CODE);
						mAppState.setBarCode(contents);
						if (mCardView != null)
						{
							// Starts the animation 500 ms later through the card view's message
							// queue, and starts it at once when there is no card view.
							mCardView.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									startGalberiaAnimationActivity();
								}
							}, 500);
						}
						else
						{
							startGalberiaAnimationActivity();
						}
					}
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, intent);
				break;
		}
	}

	@Override
	protected void onResume()
	{
		// Shows the offline warning on every resume, whether or not a fetch follows.
		if (!Util.hasInternetAccess(this))
		{
			CroutonUtility.showCustomCroutonView(this);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		// Removes croutons queued for this activity so they do not outlive it.
		CroutonUtility.clearCroutonsForActivity(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		// Back closes an open drawer first; only when the drawer is closed does the screen handle
		// back normally.
		if (mDrawerLayout.isDrawerOpen(Gravity.START))
		{
			mDrawerLayout.closeDrawer(Gravity.LEFT);
		}
		else
		{
			super.onBackPressed();
		}
	}

}
