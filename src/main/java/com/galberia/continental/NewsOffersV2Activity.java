/*
 * Shows a pull-to-refresh list that merges the signed-in user's news messages and reward offers,
 * fetched together in one network request. getNewsAndOffer sends the request; on success the
 * response is kept in notificationList, redeemable images are prefetched, and
 * NotificationFormatter builds the merged rows in the background. On the UI thread it then drops
 * expired offers, installs a fresh adapter, saves a badge count and may open an offer requested by
 * the launching Intent. When deletion is enabled, news rows can be swiped away, and the server
 * delete is sent only once the undo is discarded. Unread news ids gathered while formatting are
 * reported as read, split by whether the read came from the app or from a push message.
 */
package com.galberia.continental;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.galberia.BaseNewsActivity;
import com.galberia.application.Analytic;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;
import com.galberia.continental.adapter.AdapterNewsOffersV2List;
import com.galberia.models.RedeemableItem;
import com.galberia.models.User;
import com.galberia.models.UserNotification;
import com.galberia.models.UserNotificationAndRewards;
import com.galberia.models.UserNotificationV2;
import com.galberia.models.UserReward;
import com.galberia.requests.CustomVolleyError;
import com.galberia.requests.NotificationStatusRequest;
import com.galberia.requests.UserNotificationAndRewardRequest;
import com.galberia.services.Dialogs;
import com.galberia.utilities.CroutonUtility;
import com.galberia.utilities.DateUtility;
import com.galberia.utilities.Util;

import de.timroes.swipetodismiss.SwipeDismissList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class NewsOffersV2Activity extends BaseNewsActivity implements AdapterView.OnItemClickListener
{
	
	/**
	 * Kept so onDestroy can cancel a fetch that is still in flight.
	 */
	protected UserNotificationAndRewardRequest<UserNotificationAndRewards> mRequest;
	protected View view;
	private Dialogs mDialog = null;
	/**
	 * Set to true by the refresh listener and not reset anywhere in this class, so after the first
	 * pull the later offline and signed-out branches also call onRefreshComplete.
	 */
	protected Boolean isPullToRefresh = false;
	protected TextView noNewsRecord = null;
	protected ListView listObject = null;
	protected SwipeDismissList mSwipeList = null;
	/**
	 * Last successful response; NotificationFormatter reads it, and offer navigation takes its
	 * reward list from it, so it must be non-null before an offer row is opened.
	 */
	protected UserNotificationAndRewards notificationList = null;
	protected AdapterNewsOffersV2List adapter = null;
	/**
	 * Rows backing the adapter: news items plus offers that are not birthday rewards.
	 * NotificationFormatter replaces this list rather than clearing it, and
	 * getAdapterNewsOffersV2List removes expired offers from it in place.
	 */
	protected ArrayList <UserNotificationV2> notification = new ArrayList<UserNotificationV2>();
	/**
	 * Scratch list rebuilt on every call to getAdapterNewsOffersV2List.
	 */
	protected ArrayList <UserNotificationV2> expiredOffers = new ArrayList<UserNotificationV2>();
	/**
	 * Rewards whose name contains "birthday reward"; they are kept out of the row list and opened
	 * through proceedToBirthdayOfferDetailScreen.
	 */
	protected ArrayList <UserReward> birthDayOfferList = new ArrayList<UserReward>();
	/**
	 * Scratch list cleared and refilled by each badgeOperation call.
	 */
	protected ArrayList <UserReward> expiredReward = new ArrayList<UserReward>();
	/**
	 * Offer id passed by the launching Intent; -1 means none. checkForDetailScreenAction opens the
	 * matching offer once and then resets it to -1.
	 */
	private int rewardId = -1;
	protected PullToRefreshListView mPullToRefreshListView;
	private ProgressDialog mCustomProgressDialog = null;
	private boolean isCardFetched = false;
	/**
	 * Ids of unread news gathered while formatting; it stays null until addNewsItemToReadList
	 * first creates it.
	 */
	private ArrayList<String> newsItemReadList= null;
	private ImageLoader imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The window feature has to be requested before setContentView installs the layout.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news_v2, true);
		noNewsRecord = ((TextView) findViewById(R.id.no_news_text));
		// Read before performDefaultBehaviour so the first completed load can jump straight to
		// this offer.
		rewardId = getIntent().getIntExtra(getString(R.string.Extra_Reward_ID), -1);
		performDefaultBehaviour();

		imageLoader = ImageLoader.getInstance();
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// A full reload runs only when a user is signed in and the application marks check-in data
		// as dirty; otherwise the list is rebound from the cached notifications.
		if (GalberiaApplication.getAppliation().getCurrentUser() != null && GalberiaApplication.getAppliation().isCheckinDirty())
		{
			performDefaultBehaviour();
		}
		else
		{
			resetList();
		}
	}
	
	/**
	 * Used only when badges are shown. It takes the application-level list and refreshes the
	 * adapter; any exception, such as the adapter not existing yet, is caught and printed.
	 */
	protected void resetList()
	{
		try
		{
			if (getResources().getBoolean(R.bool.doShowBadges) && GalberiaApplication.getAppliation().getUserNotifications() != null)
			{
				notification = GalberiaApplication.getAppliation().getUserNotifications();
				if (notification != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Wires the list view, swipe-to-dismiss, the refresh listener and item clicks, then loads at
	 * once with a progress dialog if online and signed in. Otherwise it shows the not-logged-in or
	 * unavailable message.
	 */
	protected void performDefaultBehaviour()
	{
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.NewsV2_lv_PullToRefresh);
		listObject = mPullToRefreshListView.getRefreshableView();
		
		setUpSwipeTodismiss(listObject);
		
		ILoadingLayout iLayout = mPullToRefreshListView.getLoadingLayoutProxy();
		iLayout.setRefreshingLabel(getResources().getString(R.string.fetching_news_offers));
		// A pull repeats the startup checks but fetches without a progress dialog. Each branch
		// that does not fetch calls onRefreshComplete itself so the spinner stops.
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				findViewById(R.id.NoNewsOfferInfo).setVisibility(View.INVISIBLE);
				isPullToRefresh = true;
				if (Util.hasInternetAccess(NewsOffersV2Activity.this))
				{
					if (GalberiaApplication.getAppliation().getCurrentUser() != null)
					{
						findViewById(R.id.NoNewsOfferInfo).setVisibility(View.GONE);
						getNewsAndOffer(false);
					}

					else
					{
						if (isPullToRefresh)
						{
							mPullToRefreshListView.onRefreshComplete();
						}
						findViewById(R.id.NoNewsOfferInfo).setVisibility(View.VISIBLE);
						noNewsRecord.setText(getResources().getString(R.string.news_not_logged_in));
						if (isEditButtonEnabled())
						{
							findViewById(R.id.NewsV2_edit).setVisibility(View.INVISIBLE);
						}
					}

				}
				else
				{
					if (isPullToRefresh)
					{
						mPullToRefreshListView.onRefreshComplete();
					}
					CroutonUtility.showCustomCroutonView(NewsOffersV2Activity.this);
					// Offline, the existing rows stay in place, and the info panel appears only
					// when both the row list and the birthday list are empty.
					if (notification.size() == 0 && birthDayOfferList.size() == 0)
					{
						findViewById(R.id.NoNewsOfferInfo).setVisibility(View.VISIBLE);
					}
				}
			}
		});
		mPullToRefreshListView.setOnItemClickListener(this);

		// On the first load the result is delivered through NotificationFormatter, which closes
		// the progress dialog started here.
		if(Util.hasInternetAccess(this))
		{
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			if(GalberiaApplication.getAppliation().getCurrentUser()!=null)
			{
				findViewById(R.id.NoNewsOfferInfo).setVisibility(View.GONE);
				getNewsAndOffer(true);	
			}
			else
			{
				if(isPullToRefresh)
				{
					mPullToRefreshListView.onRefreshComplete();	
				}
				findViewById(R.id.NoNewsOfferInfo).setVisibility(View.VISIBLE);
				noNewsRecord.setText(getResources().getString(R.string.news_not_logged_in));
				if (isEditButtonEnabled())
				{
					findViewById(R.id.NewsV2_edit).setVisibility(View.INVISIBLE);
				}
			}
		}
		else
		{
			if(isPullToRefresh)
			{
				mPullToRefreshListView.onRefreshComplete();	
			}
			CroutonUtility.showCustomCroutonView(this);
			// Offline at startup, the list is hidden completely and only the info panel with its
			// message is shown.
			mPullToRefreshListView.setVisibility(View.GONE);
			findViewById(R.id.NoNewsOfferInfo).setVisibility(View.VISIBLE);
			if(notification.size()==0 && birthDayOfferList.size() == 0)
			{
				if (GalberiaApplication.getAppliation().getCurrentUser()!=null)
				{
					noNewsRecord.setText(getResources().getString(R.string.news_offer_unavailable_v2));
				}
				else
				{
					noNewsRecord.setText(getResources().getString(R.string.news_not_logged_in));	
				}		
			}
		}
	}
	
	protected void setUpSwipeTodismiss(ListView listView)
	{
		
		// Uses the first declared UndoMode constant; the multi-undo string below is cleared only
		// if that constant is MULTI_UNDO.
		SwipeDismissList.UndoMode mode = SwipeDismissList.UndoMode.values()[0];
		
		// Set the callback to delete the data on Dismiss
		mSwipeList = new SwipeDismissList(listView, new SwipeDismissList.OnDismissCallback()
		{
			
			@Override
			public SwipeDismissList.Undoable onDismiss(AbsListView listView, final int index)
			{
				
				// The list view counts a leading header row, so subtracting one turns the swipe
				// index into an adapter position; for example, swipe index 3 maps to adapter item
				// 2.
				final int position = index - 1;
				final UserNotificationV2 item = ((UserNotificationV2) adapter.getItem(position));
				
				SwipeDismissList.Undoable o = null;
				try
				{
					if (Util.hasInternetAccess(NewsOffersV2Activity.this))
					{
						if (item.isNews())
						{
							
							// The row leaves the adapter right away. undo() puts the same item
							// back at the same position, and nothing reaches the server until
							// discard() runs, when undo is no longer possible.
							adapter.removeItemFromList(position);
							
							o = new SwipeDismissList.Undoable()
							{
								
								@Override
								public void undo()
								{
									adapter.addItemFromList(position, item);
								}
								
								@Override
								public void discard()
								{
									
									try
									{
										// The delete is sent with no callbacks, and the success
										// analytics event is recorded right after sending, not
										// after the server confirms.
										UserNotificationAndRewards.deleteNews(NewsOffersV2Activity.this, item.getNotifications().getId(), null, null);
										Analytic.sendEvent(getString(R.string.ga_Screen_Notifications), getString(R.string.ga_event_DeleteNews), getString(R.string.ga_event_DeleteNews), getString(R.string.ga_action_NewsDeletionSuccess), null);
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
								}
								
								@Override
								public String getTitle()
								{
									return getString(R.string.str_news_deleted) + item.getNotifications().getMessage();
								}
							};
						}
						else
						{
							// Offers cannot be deleted, so the swiped row is restored, a failure
							// event is logged, and o stays null.
							Toast.makeText(NewsOffersV2Activity.this, getString(R.string.str_offers_cannotdelete), Toast.LENGTH_SHORT).show();
							undoNewsDelete();
							Analytic.sendEvent(getString(R.string.ga_Screen_Notifications), getString(R.string.ga_event_DeleteNews), getString(R.string.ga_event_DeleteNews), getString(R.string.ga_action_NewsDeletionFailure), null);
						}
					}
					else
					{
						// Without a connection the row is restored and nothing is deleted.
						CroutonUtility.showCustomCroutonView(NewsOffersV2Activity.this);
						undoNewsDelete();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				return o;
			}
			
			// Refreshes the adapter and asks the swipe list to undo, which brings the swiped row
			// view back.
			private void undoNewsDelete()
			{
				adapter.notifyDataSetChanged();
				mSwipeList.performUndo();
			}
		}, mode);
		
		// Require no touch before dismiss
		mSwipeList.setRequireTouchBeforeDismiss(false);
		
		if (mode == SwipeDismissList.UndoMode.MULTI_UNDO)
		{
			mSwipeList.setUndoMultipleString(null);
		}
		try {
		// Swiping starts disabled. The edit button toggles it, and its tag holds the current
		// state, with null treated as off.
		enableNewsDeletion(false);
		final TextView editNews = (TextView) findViewById(R.id.NewsV2_edit);
		editNews.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Tag true means editing is on, so this click turns it off and resets the label.
				// Null or false turns editing on.
				if (editNews.getTag() != null && (Boolean) editNews.getTag())
				{
					editNews.setTag(false);
					enableNewsDeletion(false);
					editNews.setText(R.string.str_news_edit);
				}
				else
				{
					editNews.setTag(true);
					enableNewsDeletion(true);
					editNews.setText(R.string.str_news_done);
				}
			}
		});
		}
		catch (Exception e)
		{
			e.printStackTrace();
			enableNewsDeletion(false);
		}
		catch (NoSuchFieldError e)
		{
			e.printStackTrace();
			enableNewsDeletion(false);
		}
	}
	
	protected void enableNewsDeletion(boolean enable)
	{
		try
		{
			// Swiping is disabled exactly when deletion is not enabled.
			mSwipeList.setSwipeDisabled((enable) ? false : true);
			if (enable)
			{
				Toast.makeText(this, R.string.message_news_editing_enabled, Toast.LENGTH_SHORT).show();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Leaving the screen discards any pending undo, which runs discard() and sends the delete.
		// In this class isEditButtonEnabled returns false, so this only happens in a subclass that
		// enables the edit button.
		if(isEditButtonEnabled())
		{
			mSwipeList.discardUndo();
		}
	}
	
	protected void showAutenticationDialog(String message)
	{
		// Closes the activity once the message is acknowledged.
		showAlertDialog(this, null, message, new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				finish();
			}
		});
	}
	
	protected void showNoNewsDialog()
	{
		// One Dialogs instance is created lazily and reused; OK finishes the activity, and cancel
		// does nothing.
		if (mDialog == null) mDialog = new Dialogs(NewsOffersV2Activity.this);
		mDialog.showDialog(getString(R.string.str_Message), getString(R.string.str_No_AccountHistory), false, new Dialogs.DialogListner()
		{
			
			@Override
			public void onOkListner(String inputValue)
			{
				finish();
			}
			
			@Override
			public void onCancelListner()
			{
				
			}
		});
	}
	
	@Override
	protected void onDestroy()
	{
		if (mRequest != null) mRequest.cancel();
		super.onDestroy();
	}
	
	@Override
	protected boolean finishOnAuthFail()
	{
		// Keeps this screen open on authentication failure; it also makes checkLogin in this class
		// do nothing.
		return false;
	}
	
	/**
	 * Counts the rewards that have not expired and saves that count as the user's badge. Both the
	 * end date and the current time are formatted through the same date pattern and parsed back,
	 * so they compare only at that pattern's precision. For example, if the pattern stops at the
	 * day, a reward ending today is not expired, because the two dates are equal and after() is
	 * false. The rewardList passed in is modified.
	 */
	protected void badgeOperation(ArrayList<UserReward> rewardList)
	{
		int badge = 0;
		int i,j;
		
		if(expiredReward != null && expiredReward.size() > 0)
		{
			expiredReward.clear();
		}

		DateUtility dateUtility = new DateUtility(this);

		// A null rewardList skips both passes and leaves the badge at 0. Rewards with a null or
		// empty end date never count as expired.
		for(j=0 ;  rewardList != null && j < rewardList.size() ; j++)
		{
			UserReward k = rewardList.get(j);
			if(k != null)
			{
				Date dateStart=null;
				Date dateStop=null;
	
				if(k.getEndDateTZ() != null && ! k.getEndDateTZ().isEmpty())
				{
					String dtStart = dateUtility.setExpiryDateOnScreen(this, k.getEndDateTZ(), getString(R.string.date_offersExpiryTimeFormat));
	
	
					SimpleDateFormat format = new SimpleDateFormat(getString(R.string.date_offersExpiryTimeFormat));
	
					try
					{
						dateStart = format.parse( dtStart  );
					}
					catch (ParseException e)
					{
						e.printStackTrace();
					}
	
	
	
					String strCurrentDate = new SimpleDateFormat(getString(R.string.date_offersExpiryTimeFormat)).format(new Date());
	
					SimpleDateFormat format1 = new SimpleDateFormat(getString(R.string.date_offersExpiryTimeFormat));
	
					try
					{
						dateStop = format1.parse( strCurrentDate  );
					}
					catch (ParseException e)
					{
						e.printStackTrace();
					}
	
					// Strictly after: a reward becomes expired only once the truncated current
					// time passes its truncated end date.
					if(dateStop != null && dateStart != null && dateStop.after(dateStart))
					{
						expiredReward.add(k);
					}
				}
			}
		}


		// Second pass: every reward whose parsed end date equals an expired reward's end date is
		// removed from rewardList, so rewards sharing that expiry go too.
		for(i= 0 ; i < expiredReward.size() ; i++)
		{
			for(int k=0 ; k < rewardList.size() ; k++)
			{
				SimpleDateFormat format = new SimpleDateFormat(getString(R.string.date_offersExpiryTimeFormat));
				UserReward record = rewardList.get(k);
				if(record != null)
				{
					Date discard=null;
					Date compare=null;
	
					try
					{
						String dtStart = dateUtility.setExpiryDateOnScreen(this, record.getEndDateTZ(), getString(R.string.date_offersExpiryTimeFormat));
						discard = format.parse(dtStart);
						dtStart = dateUtility.setExpiryDateOnScreen(this, expiredReward.get(i).getEndDateTZ(), getString(R.string.date_offersExpiryTimeFormat));
						compare = format.parse(dtStart);
					}
					catch (ParseException e)
					{
						e.printStackTrace();
					}
	
					if(discard != null && compare != null )
					{
						if( discard.compareTo(compare) == 0 )
						{
							rewardList.remove(k);
						}
					}
				}
			}
		}
		
		if (rewardList != null)
		{
			// The badge is the number of rewards left after expired ones are removed.
			badge = rewardList.size();
		}
		
		
		try
		{
			// Saved only when a user is signed in, keyed by that user's id; failures are caught
			// and printed.
			if (GalberiaApplication.getAppliation().getCurrentUser() != null)
				User.saveBadgeCount(this, badge, GalberiaApplication.getAppliation().getCurrentUser().getUserId());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}		
	}
	
	@Override
	protected void getNewsAndOffer(final boolean showDialog)
	{
		Response.Listener<UserNotificationAndRewards> onSuccess = new Response.Listener<UserNotificationAndRewards>()
		{
			@Override
			public void onResponse(UserNotificationAndRewards notificationList)
			{
				// The response goes into the field before the formatter starts, because
				// doInBackground and later offer navigation read it.
				NewsOffersV2Activity.this.notificationList = notificationList;
				//Download redeemable images
				cacheRedeemableImages(notificationList.getRedeemables());
				
				NotificationFormatter asyncTask = new NotificationFormatter();
				asyncTask.execute();
			}
		};
		
		// A failure closes the dialog and spinner. The error alert is shown only when
		// isAuthorizationFailure reports that it was not an authorization failure.
		Response.ErrorListener onError = new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				dismissProgressDialog();
				mPullToRefreshListView.onRefreshComplete();
				if (!isAuthorizationFailure(error, true))
				{
					showAlertDialog(NewsOffersV2Activity.this, null, new CustomVolleyError(error).getErrorMessage(), null);
				}
			}
		};
		
		if (Util.hasInternetAccess(this))
		{
			if (showDialog)
			{
				showProgressDialog("", getString(R.string.fetching_news_offers), false);
			}
			// The request is kept in mRequest so onDestroy can cancel it.
			mRequest = UserNotificationAndRewards.getNewsOffersAndRewards(getApplicationContext(), GalberiaApplication.getAppliation().getAuthToken(), onSuccess, onError);
		}
		else
		{
			CroutonUtility.showCustomCroutonView(this);
			if (GalberiaApplication.getAppliation().getCurrentUser() != null)
			{
				noNewsRecord.setText(getResources().getString(R.string.news_offer_unavailable_v2));
			}
			else
			{
				noNewsRecord.setText(getResources().getString(R.string.news_not_logged_in));
			}
		}
	}
	
	/**
	 * Removes expired offers from the notification list in place and returns a new adapter over
	 * that same list. It uses the same two passes and date truncation as badgeOperation, and news
	 * rows are never removed.
	 */
	public AdapterNewsOffersV2List	getAdapterNewsOffersV2List()
	{
		int i,j;
		UserNotificationV2 record;

		expiredOffers.clear();
		DateUtility dateUtility = new DateUtility(this);

		for(j=0 ;  j < notification.size() ; j++)
		{
			UserNotificationV2 k = notification.get(j);
			if(k != null && !k.isNews())
			{
				Date dateStart=null;
				Date dateStop=null;
	
				// Offers with a null or empty end date never count as expired.
				if(k != null && !k.isNews() && k.getOffers().getEndDateTZ() != null && ! k.getOffers().getEndDateTZ().isEmpty())
				{
					String dtStart = dateUtility.setExpiryDateOnScreen(this, k.getOffers().getEndDateTZ(), getString(R.string.date_offersExpiryTimeFormat));

					SimpleDateFormat format = new SimpleDateFormat(getString(R.string.date_offersExpiryTimeFormat));
	
					try
					{
						dateStart = format.parse( dtStart  );
					}
					catch (ParseException e)
					{
						e.printStackTrace();
					}
	
					String strCurrentDate = new SimpleDateFormat(getString(R.string.date_offersExpiryTimeFormat)).format(new Date());
	
					SimpleDateFormat format1 = new SimpleDateFormat(getString(R.string.date_offersExpiryTimeFormat));
	
					try
					{
						dateStop = format1.parse( strCurrentDate );
					}
					catch (ParseException e)
					{
						e.printStackTrace();
					}
	
					if (dateStop != null && dateStart != null && dateStop.after(dateStart))
					{
						expiredOffers.add(k);
					}
				}
			}
		}

		for(i= 0 ; i < expiredOffers.size() ; i++)
		{
			for(int k=0 ; k < notification.size() ; k++)
			{
				record = notification.get(k);
				SimpleDateFormat format = new SimpleDateFormat(getString(R.string.date_offersExpiryTimeFormat));

				if(record != null && !record.isNews())
				{
					Date discard=null;
					Date compare=null;
	
					try
					{
						String dtStart = dateUtility.setExpiryDateOnScreen(this, notification.get(k).getOffers().getEndDateTZ(), getString(R.string.date_offersExpiryTimeFormat));
						discard = format.parse(dtStart);
						dtStart = dateUtility.setExpiryDateOnScreen(this, expiredOffers.get(i).getOffers().getEndDateTZ(), getString(R.string.date_offersExpiryTimeFormat));
						compare = format.parse(dtStart);
					}
					catch (ParseException e)
					{
						e.printStackTrace();
					}
	
					if(discard != null && compare != null )
					{
						if( discard.compareTo(compare) == 0 )
						{
							// Any offer whose end date equals an expired offer's end date is
							// removed, not just the expired entry itself.
							notification.remove(k);
						}
					}
				}
				
			}
		}
		
		return new AdapterNewsOffersV2List(notification, NewsOffersV2Activity.this);
	}
	
	/**
	 * Runs after each load. When rewardId is positive it finds the offer with that id and opens
	 * it, then clears rewardId so the jump happens only once.
	 */
	public void checkForDetailScreenAction()
	{
		
		if (rewardId > 0 && notification != null)
		{
			for (int i = 0; i < notification.size(); i++)
			{
				UserNotificationV2 record = notification.get(i);
				if (record != null && record.getOffers() != null && record.getOffers().getId() == rewardId)
				{
					// Passes i as it is because it already indexes the adapter's list; the click
					// path subtracts the header row instead.
					this.proceedToOfferDetailScreen(i);
					rewardId = -1;
					break;
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The item is looked up through the parent's adapter using the raw position.
		// onOfferItemClick then subtracts one to index the list adapter directly.
		UserNotificationV2 item = (UserNotificationV2)parent.getAdapter().getItem(position);
		// Clicks on news rows are ignored; only offer rows open the detail screen.
		if (item != null && !item.isNews())
		{
			onOfferItemClick(position);
		}
	}
	
	protected void onOfferItemClick(int position)
	{
		proceedToOfferDetailScreen(position-1);
	}
	
	/**
	 * Sends the full reward list from the last response together with the index of the clicked
	 * offer within it.
	 */
	protected void proceedToOfferDetailScreen(int position)
	{
		Intent intent = new Intent(getString(R.string.INTENT_NEWSOFFERS_DETAIL));
		intent.putExtra(getString(R.string.Extra_UserReward_List), notificationList.getRewardList());
		intent.putExtra(getString(R.string.Extra_UserReward_Index), getRewardIndex(position));
		startActivity(intent);
	}
	
	/**
	 * Finds the reward whose id matches the offer at this adapter position, comparing ids as
	 * strings, and returns its reward-list index. For example, offer id 42 with rewards [7, 42]
	 * returns 1 even at adapter position 0. If no reward matches, the adapter position itself is
	 * returned.
	 */
	private int getRewardIndex(int position)
	{
		UserNotificationV2 item = (UserNotificationV2) adapter.getItem(position);
		ArrayList<UserReward> rewards = notificationList.getRewardList();
		for (int j = 0; rewards != null && item != null && item.getOffers() != null && j < rewards.size(); j++)
		{
			if (rewards.get(j) != null && String.valueOf(item.getOffers().getId()).equals(String.valueOf(rewards.get(j).getId())))
			{
				return j;
			}
		}
		return position;
	}
	
	protected void proceedToBirthdayOfferDetailScreen(int position)
	{
		Intent intent = new Intent(getString(R.string.INTENT_NEWSOFFERS_DETAIL));
		// Uses the position directly as the index into birthDayOfferList.
		intent.putExtra(getString(R.string.Extra_UserReward_List), birthDayOfferList);
		intent.putExtra(getString(R.string.Extra_UserReward_Index), position);
		startActivity(intent);
	}
	
	/**
	 * Reports unread news as read. If the last stored read-mark event was a push read, every news
	 * item whose message equals the pushed message is reported separately with the push marker and
	 * taken out of newsItemReadList. The remaining ids are reported with the app marker. Each
	 * group goes out as one NotificationStatusRequest carrying comma-joined ids.
	 */
	public void updateNewsReadList(ArrayList <UserNotification>userNotificationList)
	{
		String eventType = GalberiaApplication.getAppliation().getDeviceResourceHandler().getDataFromSharedPref(Constants.SHARED_PREF_READ_MARK_EVENT_TYPE);
		ArrayList<String>newsItemReadFromPushList = new ArrayList<String>();
		
		String messageFromPush = GalberiaApplication.getAppliation().getDeviceResourceHandler().getDataFromSharedPref(Constants.SHARED_PREF_READ_MARK_MESSAGE);
		if(!Util.isEmptyString(eventType) && eventType.equals(getResources().getString(R.string.str_read_via_push)))
		{
			
			if(messageFromPush != null && messageFromPush.length()>0)
			{
				for(int i=0; i<userNotificationList.size(); i++)
				{
					// Matching is by exact message text, so every news item with that same text
					// counts as read via push.
					if(userNotificationList.get(i).getMessage().equals(messageFromPush))
					{
						newsItemReadFromPushList.add(userNotificationList.get(i).getId());
					}
				}
			}
		}
	
		if(newsItemReadFromPushList.size() > 0)
		{
			try
			{
				for(int i=0; i < newsItemReadFromPushList.size(); i++)
				{
					// When newsItemReadList is still null, the exception raised here is caught and
					// printed, and nothing is removed.
					for(int j=0; j<newsItemReadList.size(); j++)
					{
						if(newsItemReadFromPushList.get(i).equals(newsItemReadList.get(j)))
						{
							newsItemReadList.remove(j);
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		String ids = getNewsIdList();
		String readFromPushId = "";
		if(newsItemReadFromPushList.size()>0)
		{
			readFromPushId = getNewsIdFromPushList(newsItemReadFromPushList);
		}
		// getNewsIdList returns null when no unread news was recorded and an empty string when the
		// list is empty; no request is sent in either case.
		if(ids!= null && !ids.equals("") && ids.length() > 0)
		{
			RequestQueue queue = MyVolley.getRequestQueue();
			NotificationStatusRequest lRequest = new NotificationStatusRequest(this, null, ids, getResources().getString(R.string.str_read_via_app), null, null);
			queue.add(lRequest);
		}
		if(readFromPushId != null && !readFromPushId.equals("") && readFromPushId.length() > 0)
		{
			RequestQueue queue = MyVolley.getRequestQueue();
			NotificationStatusRequest lRequest = new NotificationStatusRequest(this, null, readFromPushId, getResources().getString(R.string.str_read_via_push), null, null);
			queue.add(lRequest);
		}
	
	}

	/**
	 * Joins the ids with commas and drops the final comma, so ["12", "15"] becomes "12,15". An
	 * empty input gives null.
	 */
	private String getNewsIdFromPushList(ArrayList<String> newsItemReadFromPushList)
	{
		String s = null;
		if(newsItemReadFromPushList.size() > 0)
		{
			StringBuilder result = new StringBuilder();
    		for (String string : newsItemReadFromPushList)
    		{
    			result.append(string);
    			result.append(",");
    		}
    		s = (result.length()>0) ? result.substring(0, result.length()-1): "";
		}
		return s;
    }
	
	/**
	 * Same comma join over newsItemReadList; null when the list was never created, and an empty
	 * string when it is empty.
	 */
	private String getNewsIdList()
	{
		String s = null;
		if(newsItemReadList != null)
		{
			StringBuilder result = new StringBuilder();
    		for (String string : newsItemReadList)
    		{
    			result.append(string);
    			result.append(",");
    		}
    		s = (result.length()>0) ? result.substring(0, result.length()-1): ""; 
		}
		return s;
    }
	/**
	 * Creates the list on first use; duplicate ids are not checked.
	 */
	public void addNewsItemToReadList(String id)
	{
		if(newsItemReadList == null)
		{
			newsItemReadList = new ArrayList<String>();
		}
		newsItemReadList.add(id);
	}
	
	/**
	 * Builds the row list off the UI thread and applies it on the UI thread. rewardList is kept
	 * between the two steps so onPostExecute can compute the badge.
	 */
	private class NotificationFormatter extends AsyncTask<Object, Object, Object>
	{
		
		private ArrayList<UserReward>	rewardList	= null;
		
		@Override
		protected Object doInBackground(Object... params)
		{
			rewardList = null;
			if (notificationList != null)
			{
				// Fresh lists are created here rather than clearing the old ones, then filled from
				// the response.
				notification = new ArrayList<UserNotificationV2>();
				birthDayOfferList = new ArrayList<UserReward>();
				ArrayList <UserNotification> userNotificationList = notificationList.getUserNotificationList();
				try
				{
					rewardList = notificationList.getRewardList();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				if (rewardList != null)
				{
					// Redeemables are mapped by id only when a current card exists; otherwise each
					// offer gets an empty map.
					HashMap<String, RedeemableItem> redeemableItemMap = new HashMap<String, RedeemableItem>();
					if(GalberiaApplication.getAppliation().getCurrentCard() != null)
					{
						ArrayList<RedeemableItem> redeemableItemList =  notificationList.getRedeemables();
						if(redeemableItemList != null && redeemableItemList.size() > 0)
						{
							for(RedeemableItem item : redeemableItemList)
							{
								redeemableItemMap.put(item.getId(), item);
							}
						}
					}
					for (UserReward reward : rewardList)
					{
						UserNotificationV2 notificationV2 = new UserNotificationV2();
						notificationV2.setNews(false);
						notificationV2.setOffers(reward, redeemableItemMap);
						// The name is trimmed and lowercased first, so "Happy Birthday Reward!"
						// becomes "happy birthday reward!" and goes to the birthday list instead
						// of the rows.
						if (reward.getName() != null && reward.getName().trim().toLowerCase().contains("birthday reward")) // removes birthday rewards & add to list
																								
						{
							birthDayOfferList.add(reward);

						}
						else
						{
							notification.add(notificationV2);
						}
					}
				}
				if (userNotificationList != null)
				{
					for (UserNotification news : userNotificationList)
					{
						UserNotificationV2 notificationV2 = new UserNotificationV2();
						notificationV2.setNews(true);
						notificationV2.setNotifications(news);
						// News with no read time is queued for read marking, even if the survey
						// filter below keeps it out of the rows.
						if (news.getReadAt() == null)
						{
							addNewsItemToReadList(news.getId());
						}
						// When this flag is set, news tied to a user survey is left out of the
						// rows.
						if (getResources().getBoolean(R.bool.removeSurveyFromNewsOffers))
						{
							if (news.getUser_survey_id() == null)
							{
								notification.add(notificationV2);
							}
						}
						else
						{
							notification.add(notificationV2);
						}
					}
					updateNewsReadList(userNotificationList);
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			// Publishes the rows to the application so resetList can reuse them when the activity
			// restarts.
			GalberiaApplication.getAppliation().setUserNotifications(NewsOffersV2Activity.this.notification);
			
			// This emptiness check counts rows before getAdapterNewsOffersV2List drops expired
			// offers.
			if (notification.size() == 0)
			{
				findViewById(R.id.NoNewsOfferInfo).setVisibility(View.VISIBLE);
				noNewsRecord.setText(getResources().getString(R.string.news_offer_unavailable_v2));
				if (isEditButtonEnabled())
				{
					findViewById(R.id.NewsV2_edit).setVisibility(View.INVISIBLE);
				}
			}
			else
			{
				findViewById(R.id.NoNewsOfferInfo).setVisibility(View.INVISIBLE);
				if (isEditButtonEnabled())
				{
					findViewById(R.id.NewsV2_edit).setVisibility(View.VISIBLE);
				}
			}
			
			// Both branches build a new adapter, so the list always shows the latest rows with
			// expired offers already removed.
			if (adapter == null)
			{
				adapter = getAdapterNewsOffersV2List();
				mPullToRefreshListView.setAdapter(adapter);
			}
			else
			{
				
				adapter = getAdapterNewsOffersV2List();
				mPullToRefreshListView.setAdapter(adapter);
			}
			
			// Must run after the adapter is set, because checkForDetailScreenAction reaches
			// getRewardIndex, which reads the adapter.
			performBadgeOperation();
			checkForDetailScreenAction();
			// The spinner and dialog are closed last, after the rows and badge are in place.
			mPullToRefreshListView.onRefreshComplete();
			dismissProgressDialog();
		}
		
		private void performBadgeOperation()
		{
			badgeOperation(rewardList);
		}
	}
	
	/**
	 * False in this class; it gates the edit button's visibility and the pending-undo discard in
	 * onStop.
	 */
	protected boolean isEditButtonEnabled()
	{
		return false;
	}
	/**
	 * Does nothing here, because finishOnAuthFail returns false in this class.
	 */
	@Override
	protected void checkLogin(boolean showCreateDialog)
	{
		if (finishOnAuthFail())
		{
			if (GalberiaApplication.getAppliation().getCurrentUser() == null || GalberiaApplication.getAppliation().getCurrentUser().getAuthToken() == null)
			{
				noNewsRecord.setText(getResources().getString(R.string.news_not_logged_in));
				if (isEditButtonEnabled())
				{
					findViewById(R.id.NewsV2_edit).setVisibility(View.INVISIBLE);
				}	
			}
		}
	}
	
	@Override
	protected void processLogoutClick()
	{
		super.processLogoutClick();
		
		findViewById(R.id.NoNewsOfferInfo).setVisibility(View.VISIBLE);
		noNewsRecord.setText(getResources().getString(R.string.news_not_logged_in));
		// After the base logout, the rows are cleared and the not-logged-in message is shown; an
		// adapter is created over the empty list if none exists yet.
		notification.clear();
		if (adapter == null)
		{
			adapter = getAdapterNewsOffersV2List();
			mPullToRefreshListView.setAdapter(adapter);
		}
		else
		{
			adapter.notifyDataSetChanged();
		}
		if (isEditButtonEnabled())
		{
			findViewById(R.id.NewsV2_edit).setVisibility(View.INVISIBLE);	
		}
			
	}

	/**
	 * Prefetches each redeemable's image into the memory and disk caches, so later image views can
	 * load them from the cache. Only load failures are logged.
	 */
	private void cacheRedeemableImages(ArrayList<RedeemableItem> mRedeemables)
	{
		if(mRedeemables != null && mRedeemables.size() > 0)
		{
			// Cache redeemable images in memory and on disc
			DisplayImageOptions optionsCard = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
			
			for(int i = 0; i < mRedeemables.size(); i++)
			{
				RedeemableItem currentItem = mRedeemables.get(i);
				imageLoader.loadImage(currentItem.getImage(), optionsCard, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}
					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						Log.e("Image loading error", arg2.toString());
					}
					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap bmp) {
					}
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});
			}
			
		}
	}
}
