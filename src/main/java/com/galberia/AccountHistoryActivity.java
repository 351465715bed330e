/*
 * Loads the signed-in user's account history from the server into a pull-to-refresh list, both
 * when the screen opens and on each pull, and opens a redemption detail screen when a redemption
 * row with details is tapped. Every load goes through getAccountHistory. Its success and error
 * listeners share the isPullToRefresh flag and the no-record label with the refresh listener. The
 * pending request is kept in mUserAccountRequest so that onDestroy can cancel it. A missing
 * session, or a non-authorization error while online, shows a dialog whose confirmation closes the
 * activity.
 */
package com.galberia;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galberia.adaptor.AccountHistoryAdapter;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.AccountHistory;
import com.galberia.models.RedeemInfo;
import com.galberia.requests.CustomVolleyError;
import com.galberia.requests.UserAccountRequest;
import com.galberia.services.Dialogs;
import com.galberia.utilities.CroutonUtility;
import com.galberia.utilities.Util;

import java.util.ArrayList;

public class AccountHistoryActivity extends ConfigCheckActivity
{
	protected PullToRefreshListView	mPullToRefreshListView;
	protected TextView				textViewNoRecordFound;

	/**
	 * Holds only the newest request started by getAccountHistory, since each call overwrites it;
	 * that request is the one onDestroy cancels.
	 */
	protected UserAccountRequest<ArrayList<AccountHistory>>	mUserAccountRequest;
	private Dialogs											mDialog			= null;
	/**
	 * Set by the pull listener; while it is true, both load listeners stop the list's refresh
	 * indicator when a load finishes.
	 */
	protected Boolean										isPullToRefresh	= false;
	protected View											view;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_account_history_screen);

		performDefaultBehaviour();
	}

	protected void
			performDefaultBehaviour()
	{
		textViewNoRecordFound = (TextView) findViewById(R.id.text_no_record_available);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.AccountHistory_lv_PullToRefresh);
		// While refreshing, the indicator shows the same string that the first load's progress
		// dialog uses.
		ILoadingLayout iLayout = mPullToRefreshListView.getLoadingLayoutProxy();
		iLayout.setRefreshingLabel(getResources().getString(R.string.str_pull_to_refresh_AccountHistory));
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				isPullToRefresh = true;
				if (Util.hasInternetAccess(AccountHistoryActivity.this))
				{
					if (GalberiaApplication.getAppliation().getCurrentUser() != null)
					{

						if (textViewNoRecordFound != null)
						{
							textViewNoRecordFound.setVisibility(View.GONE);
						}
						// A pull already shows the list's own indicator, so this load asks for no
						// progress dialog.
						getAccountHistory(false);
					}
				}
				else
				{
					// The flag was set a few lines above, so when offline the indicator is always
					// stopped here before the crouton and the no-record label appear.
					if (isPullToRefresh)
					{
						mPullToRefreshListView.onRefreshComplete();
					}
					CroutonUtility.showCustomCroutonView(AccountHistoryActivity.this);
					if (textViewNoRecordFound != null)
					{
						textViewNoRecordFound.setVisibility(View.VISIBLE);

					}
				}
			}

		});

		// The first load shows a blocking progress dialog; without a session the user gets a
		// message, and the activity closes once that dialog is confirmed.
		if (Util.hasInternetAccess(this))
		{

			if (GalberiaApplication.getAppliation().getCurrentUser() != null)
			{
				if (textViewNoRecordFound != null)
				{
					textViewNoRecordFound.setVisibility(View.GONE);
				}
				getAccountHistory(true);
			}
			else
			{
				showAutenticationDialog(getString(R.string.str_session_required));
			}
		}
		else
		{
			CroutonUtility.showCustomCroutonView(AccountHistoryActivity.this);

			if (textViewNoRecordFound != null)
			{
				textViewNoRecordFound.setVisibility(View.VISIBLE);
			}
		}

		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				AccountHistory currentAccountHistory = (AccountHistory) parent.getItemAtPosition(position);
				// Only rows whose event name contains Redemption and that carry details react to a
				// tap; the details are stored on the current user before the detail screen starts,
				// and any other row ignores the tap.
				if (currentAccountHistory.getEventName().contains("Redemption"))
				{
					if (currentAccountHistory.getEventDeatils() != null)
					{
						GalberiaApplication.getAppliation().getCurrentUser()
								.setRedeemInfo(currentAccountHistory.getEventDeatils());
						startPostAnimationActivity(currentAccountHistory.getEventDeatils());
					}
				}
			}
		});

	}

	protected void
			showAutenticationDialog(String message)
	{
		// Used both for a missing session and for server error text; confirming dismisses the
		// dialog and finishes the activity.
		showAlertDialog(AccountHistoryActivity.this, null, message, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				AccountHistoryActivity.this.finish();
			}
		});
	}

	protected void
			getAccountHistory(boolean showDialog)
	{
		if (showDialog)
		{
			showProgressDialog("", getString(R.string.str_pull_to_refresh_AccountHistory), false);
		}
		Response.Listener<ArrayList<AccountHistory>> onSuccess = new Response.Listener<ArrayList<AccountHistory>>()
		{
			@Override
			public void onResponse(final ArrayList<AccountHistory> arrAccountHistory)
			{
				dismissProgressDialog();
				// A null or empty list shows the no-record label, and falls back to a dialog that
				// closes the screen only when the layout has no such label.
				if (arrAccountHistory == null || arrAccountHistory.size() == 0)
				{
					if (textViewNoRecordFound != null)
					{
						textViewNoRecordFound.setVisibility(View.VISIBLE);
					}
					else
					{
						showNoHistoryDialog();
					}
				}
				else
				{
					if (textViewNoRecordFound != null)
					{
						textViewNoRecordFound.setVisibility(View.GONE);
					}
					// Each successful load builds a fresh adapter instead of updating the previous
					// one.
					AccountHistoryAdapter adapter = getAccountHistoryAdapter(arrAccountHistory);
					mPullToRefreshListView.setAdapter(adapter);

				}
				if (isPullToRefresh)
				{
					mPullToRefreshListView.onRefreshComplete();
				}
			}
		};

		Response.ErrorListener onError = new Response.ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError error)
			{
				dismissProgressDialog();
				if (isPullToRefresh)
				{
					mPullToRefreshListView.onRefreshComplete();
				}
				// Errors judged to be authorization failures get no further message here; other
				// errors show the server's text while online, or the offline crouton otherwise.
				boolean authorizationFailure = isAuthorizationFailure(error, true);
				try
				{
					if (!authorizationFailure)
					{

						if (Util.hasInternetAccess(AccountHistoryActivity.this))
						{
							CustomVolleyError mError = new CustomVolleyError(error);
							showAutenticationDialog(mError.getErrorMessage());
						}
						else
						{
							CroutonUtility.showCustomCroutonView(AccountHistoryActivity.this);
						}

					}
				}
				catch (Exception e)
				{

				}

			}
		};
		// The auth token is read at call time, so every load, including each pull, uses whatever
		// token the application holds at that moment.
		mUserAccountRequest = AccountHistory.getAccountHistory(getApplicationContext(),
				GalberiaApplication.getAppliation().getAuthToken(), onSuccess, onError);

	}

	/**
	 * A protected factory, so a subclass can supply its own adapter for the list by overriding it.
	 */
	protected AccountHistoryAdapter
			getAccountHistoryAdapter(ArrayList<AccountHistory> arrAccountHistory)
	{
		return new AccountHistoryAdapter(arrAccountHistory, this);
	}

	protected void
			showNoHistoryDialog()
	{
		// The Dialogs instance is created once and reused for later empty results; confirming
		// closes the activity and cancel does nothing.
		if (mDialog == null)
		{
			mDialog = new Dialogs(AccountHistoryActivity.this);
		}

		mDialog.showDialog(getString(R.string.str_Message), getString(R.string.str_No_AccountHistory),
				Boolean.valueOf(false), new Dialogs.DialogListner()
				{
					@Override
					public void onOkListner(String inputValue)
					{
						AccountHistoryActivity.this.finish();
					}

					@Override
					public void onCancelListner()
					{

					}

				});

	}

	@Override
	protected void
			onDestroy()
	{
		// Cancelling the pending Volley request keeps its listeners from running after the screen
		// is gone; croutons queued for this activity are also cleared.
		if (mUserAccountRequest != null)
		{
			mUserAccountRequest.cancel();
		}
		CroutonUtility.clearCroutonsForActivity(AccountHistoryActivity.this);
		super.onDestroy();
	}

	@Override
	protected boolean
			finishOnAuthFail()
	{
		return true;
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Coming back to this screen reloads with a progress dialog only when isCheckinDirty
		// returns true; otherwise the list already shown stays.
		if (GalberiaApplication.getAppliation().isCheckinDirty())
		{
			getAccountHistory(true);
		}
	}

	protected void
			startPostAnimationActivity(RedeemInfo redeemInfo)
	{
		// The target screen is resolved from an intent action string, and the extras mark that it
		// was opened from this list and carry the selected RedeemInfo.
		Intent intent = new Intent(getString(R.string.INTENT_REDEEM_POST_ANIMATION));
		intent.putExtra(getString(R.string.INTENT_Extra_isFromRedemptionList), true);
		intent.putExtra(getString(R.string.INTENT_Extra_RedeemInfo), redeemInfo);
		startActivity(intent);
	}

}
