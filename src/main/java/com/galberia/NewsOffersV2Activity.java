/*
 * Shows a pull-to-refresh list of news items and reward offers for the signed-in user, plus a
 * birthday-offer banner. getNewsAndOffer fetches both through Volley; the response is stored in
 * notificationList and handed to NotificationFormatter. That task builds new lists off the main
 * thread and, in onPostExecute, swaps them into notification, birthDayOfferList and offerRewards,
 * drops expired offers, rebuilds the adapter, updates the banner and badge count and opens any
 * offer requested by the intent. Swiping a news row removes it with undo and sends the delete only
 * when the undo is discarded, and news loaded unread is reported back as read.
 */
package com.galberia;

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
import com.galberia.adaptor.AdapterNewsOffersV2List;
import com.galberia.application.Analytic;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;

/**
 * The ListView inside mPullToRefreshListView is treated as reporting positions one higher than
 * adapter indexes, which is why the swipe and offer-click paths subtract one.
 */
public class NewsOffersV2Activity extends BaseNewsActivity implements AdapterView.OnItemClickListener {

    /**
     * Set to true on the first pull and never reset here, so later failure paths in
     * performDefaultBehaviour also call onRefreshComplete.
     */
    protected Boolean isPullToRefresh = false;
    protected TextView noNewsRecord = null;
    protected ListView listObject = null;
    protected SwipeDismissList mSwipeList = null;
    protected UserNotificationAndRewards notificationList = null;
    protected AdapterNewsOffersV2List adapter = null;

    /**
     * Rows shown in the list, offers first and then news; replaced as a whole by
     * NotificationFormatter and shared with the application through setUserNotifications.
     */
    protected ArrayList<UserNotificationV2> notification = new ArrayList<UserNotificationV2>();
    /**
     * Scratch list refilled by getAdapterNewsOffersV2List with offers whose end time has already
     * passed.
     */
    protected ArrayList<UserNotificationV2> expiredOffers = new ArrayList<UserNotificationV2>();
    /**
     * Rewards whose name contains "birthday reward"; they are kept out of the list and reached
     * through the birthday banner instead.
     */
    protected ArrayList<UserReward> birthDayOfferList = new ArrayList<UserReward>();
    /**
     * Scratch list refilled by badgeOperation with rewards already past their end time.
     */
    protected ArrayList<UserReward> expiredReward = new ArrayList<>();
    /**
     * Maps each offer row to the reward it was built from. Identity keys tie each lookup to the
     * exact row object, so proceedToOfferDetailScreen finds rewards only for rows from the current
     * load.
     */
    private IdentityHashMap<UserNotificationV2, UserReward> offerRewards = new IdentityHashMap<UserNotificationV2, UserReward>();
    protected PullToRefreshListView mPullToRefreshListView;
    protected View view;

    private Dialogs mDialog = null;
    /**
     * Offer id passed in the intent to open its detail screen after loading; zero or less means
     * none, and it goes back to -1 once used.
     */
    private int rewardId = -1;
    private ProgressDialog mCustomProgressDialog = null;
    protected UserNotificationAndRewardRequest<UserNotificationAndRewards> mRequest;
    private boolean isCardFetched = false;

    /**
     * Ids of news loaded without a read time; created lazily by addNewsItemToReadList and joined
     * by getNewsIdList. Nothing here clears it, so ids from earlier loads in the same instance are
     * sent again.
     */
    private ArrayList<String> newsItemReadList = null;
    private ImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_news_v2, true);
        this.noNewsRecord = (TextView) findViewById(R.id.no_news_text);

        rewardId = getIntent().getIntExtra(getString(R.string.Extra_Reward_ID), -1);
        // Starts the first fetch. imageLoader is assigned only after it, which works because
        // Volley delivers the response later on the main thread, after onCreate has returned.
        performDefaultBehaviour();

        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Shows the birthday banner when the resource flag is on and the user has a non-empty
     * birthday. Date.getMonth and Calendar.MONTH both count months from 0, so the two can be
     * subtracted directly.
     */
    protected void performBirthdayOfferImplementation() {

        if (getResources().getBoolean(R.bool.enableBirthdayOfferOnNews)) {
            if (GalberiaApplication.getAppliation().getCurrentUser().getBirthday() != null
                    && !GalberiaApplication.getAppliation().getCurrentUser().getBirthday().equals("")) {
                int remainingDays = 0;
                int remainingMonth = 0;
                findViewById(R.id.rl_birthDayOffer).setVisibility(View.VISIBLE);
                DateUtility dateUtility = new DateUtility(NewsOffersV2Activity.this);
                Date birthDate = dateUtility.convertDateStringIntoDateObject(NewsOffersV2Activity.this,
                        GalberiaApplication.getAppliation().getCurrentUser().getBirthday());

                // Example: birth month 2 and current month 10 give 12 - 10 + 2 = 4 months; equal
                // months give 0.
                if (birthDate.getMonth() >= Calendar.getInstance().get(Calendar.MONTH)) {
                    remainingMonth = Math.abs(birthDate.getMonth() - Calendar.getInstance().get(Calendar.MONTH));
                } else {
                    // Birth month falls in the next year
                    remainingMonth = 12 - Calendar.getInstance().get(Calendar.MONTH)
                            + birthDate.getMonth();
                }

                // The offer counts as available only in the birth month and only if the last load
                // returned a birthday reward. Days left is the rest of the current month, e.g. day
                // 12 of a 30-day month shows 18.
                if (remainingMonth == 0 && birthDayOfferList.size() != 0) {
                    findViewById(R.id.rl_birthdayOfferAvail).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_offerUnavailText).setVisibility(View.INVISIBLE);
                    remainingDays = Math
                            .abs(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH) - Calendar.getInstance()
                                    .get(Calendar.DAY_OF_MONTH));
                    ((TextView) findViewById(R.id.tv_days_remaining)).setText(String.valueOf(remainingDays));

                    // Opens the birthday detail screen at the first entry of birthDayOfferList.
                    findViewById(R.id.rl_birthDayOffer).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            proceedToBirthdayOfferDetailScreen(0);
                        }
                    });

                } else {
                    // In the birth month with no birthday reward, the countdown shows 11 months.
                    if (remainingMonth == 0)
                        remainingMonth = 11;
                    findViewById(R.id.tv_offerUnavailText).setVisibility(View.VISIBLE);
                    findViewById(R.id.rl_birthdayOfferAvail).setVisibility(View.INVISIBLE);

                    // One month out, the text counts days to the end of the current month: day 20
                    // of a 31-day month shows 11 days.
                    if (remainingMonth == 1) {
                        remainingDays = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH)
                                - Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                        ((TextView) findViewById(R.id.tv_offerUnavailText)).setText(
                                remainingDays + " days until your birth month");
                    } else
                        ((TextView) findViewById(R.id.tv_offerUnavailText)).setText(
                                remainingMonth + " months until your birth month");
                }
            }
        }
    }

    /**
     * Reloads everything only when a user is signed in and the application marks check-ins as
     * dirty; otherwise resetList reuses the application's cached rows.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (GalberiaApplication.getAppliation().getCurrentUser() != null && GalberiaApplication.getAppliation().isCheckinDirty()) {

            performDefaultBehaviour();
            // This runs on the birthday list from the previous load; the fetch started just above
            // calls it again from onPostExecute with fresh data.
            performBirthdayOfferImplementation();
        } else {
            resetList();
        }
    }

    /**
     * When badges are enabled, points notification at the application's cached list and refreshes
     * the adapter. onPostExecute stores in the application the same list the adapter was built
     * from. A null adapter before the first load finishes lands in the catch block.
     */
    protected void resetList() {
        try {
            if (getResources().getBoolean(R.bool.doShowBadges) && GalberiaApplication.getAppliation().getUserNotifications() != null) {
                this.notification = GalberiaApplication.getAppliation().getUserNotifications();
                if (notification != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the pull-to-refresh list, swipe deletion and item clicks, then starts a load with the
     * progress dialog when online and signed in. It is called from both onCreate and onRestart, so
     * each call replaces the listeners and creates a new SwipeDismissList.
     */
    protected void performDefaultBehaviour() {
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.NewsV2_lv_PullToRefresh);
        listObject = mPullToRefreshListView.getRefreshableView();
        setUpSwipeTodismiss(listObject);

        ILoadingLayout iLayout = mPullToRefreshListView.getLoadingLayoutProxy();
        iLayout.setRefreshingLabel(getResources().getString(R.string.fetching_news_offers));
        // A pull fetches without the progress dialog. When offline or signed out no request is
        // made, so these branches must call onRefreshComplete themselves to end the pull
        // indicator.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                findViewById(R.id.NoNewsOfferInfo).setVisibility(View.INVISIBLE);
                // Set before the checks so the branches below end the refresh indicator.
                isPullToRefresh = true;
                if (Util.hasInternetAccess(NewsOffersV2Activity.this)) {
                    if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
                        findViewById(R.id.NoNewsOfferInfo).setVisibility(View.GONE);
                        getNewsAndOffer(false);

                    } else {
                        if (isPullToRefresh) {
                            mPullToRefreshListView.onRefreshComplete();
                        }
                        findViewById(R.id.NoNewsOfferInfo).setVisibility(View.VISIBLE);
                        noNewsRecord.setText(getResources().getString(R.string.news_not_logged_in));
                        if (isEditButtonEnabled()) {
                            findViewById(R.id.NewsV2_edit).setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    if (isPullToRefresh) {
                        mPullToRefreshListView.onRefreshComplete();
                    }
                    CroutonUtility.showCustomCroutonView(NewsOffersV2Activity.this);
                    // The empty message shows only when nothing was loaded before, so rows already
                    // on screen stay visible offline.
                    if (notification.size() == 0 && birthDayOfferList.size() == 0) {
                        findViewById(R.id.NoNewsOfferInfo).setVisibility(View.VISIBLE);
                    }

                }
            }
        });
        mPullToRefreshListView.setOnItemClickListener(NewsOffersV2Activity.this);

        // The initial load is the same decision as a pull, but with the progress dialog and with
        // the list hidden when offline.
        if (Util.hasInternetAccess(NewsOffersV2Activity.this)) {
            mPullToRefreshListView.setVisibility(View.VISIBLE);
            if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
                findViewById(R.id.NoNewsOfferInfo).setVisibility(View.GONE);
                getNewsAndOffer(true);
            } else {
                if (isPullToRefresh) {
                    mPullToRefreshListView.onRefreshComplete();
                }
                findViewById(R.id.NoNewsOfferInfo).setVisibility(View.VISIBLE);
                noNewsRecord.setText(getResources().getString(R.string.news_not_logged_in));
                if (isEditButtonEnabled()) {
                    findViewById(R.id.NewsV2_edit).setVisibility(View.INVISIBLE);
                }
            }
        } else {
            if (isPullToRefresh) {
                mPullToRefreshListView.onRefreshComplete();
            }
            CroutonUtility.showCustomCroutonView(NewsOffersV2Activity.this);
            // Offline at start the list is hidden; the empty text is changed only if no rows or
            // birthday rewards are held from an earlier load.
            mPullToRefreshListView.setVisibility(View.GONE);
            findViewById(R.id.NoNewsOfferInfo).setVisibility(View.VISIBLE);
            if (notification.size() == 0 && birthDayOfferList.size() == 0) {
                if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
                    noNewsRecord.setText(getResources().getString(R.string.news_offer_unavailable_v2));
                } else {
                    noNewsRecord.setText(getResources().getString(R.string.news_not_logged_in));
                }
            }
        }

    }

    /**
     * Creates the SwipeDismissList for the given list view. Swiping starts disabled, and the edit
     * button toggles it on and off.
     */
    protected void setUpSwipeTodismiss(ListView listView) {
        // Takes the first declared UndoMode; the MULTI_UNDO branch below runs only if that
        // constant is MULTI_UNDO.
        SwipeDismissList.UndoMode undoMode = SwipeDismissList.UndoMode.values()[0];
        mSwipeList = new SwipeDismissList(listView, new SwipeDismissList.OnDismissCallback() {

            @Override
            public SwipeDismissList.Undoable onDismiss(AbsListView listView, final int position) {
                // position - 1 converts the ListView position to the adapter index, the same shift
                // used for clicks.
                final UserNotificationV2 item = adapter.getItem(position - 1);
                SwipeDismissList.Undoable mUndoable = null;

                try {
                    if (Util.hasInternetAccess(NewsOffersV2Activity.this)) {
                        // Only news can be deleted. The row leaves the adapter at once while the
                        // server delete waits for discard, so an undo needs no network call.
                        if (item.isNews()) {

                            adapter.removeItemFromList(position - 1);

                            mUndoable = new SwipeDismissList.Undoable() {
                                @Override
                                public String getTitle() {

                                    return getString(R.string.str_news_deleted) + item.getNotifications().getMessage();
                                }

                                @Override
                                public void undo() {

                                    // Reinserts the item at the index it was removed from.
                                    adapter.addItemFromList(position - 1, item);
                                }

                                @Override
                                public void discard() {

                                    try {
                                        // Runs when the undo can no longer happen; sends the
                                        // delete for this news id and logs a success event.
                                        // Failures are only printed.
                                        UserNotificationAndRewards.deleteNews(NewsOffersV2Activity.this, item
                                                        .getNotifications().getId(),
                                                null, null);

                                        Analytic.sendEvent(getString(R.string.ga_Screen_Notifications),
                                                getString(R.string.ga_event_DeleteNews),
                                                getString(R.string.ga_event_DeleteNews),
                                                getString(
                                                        R.string.ga_action_NewsDeletionSuccess),
                                                null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                        } else {
                            // Offers cannot be deleted: the swipe is reverted and a failure event
                            // is logged, while mUndoable stays null.
                            Toast.makeText(NewsOffersV2Activity.this, getString(R.string.str_offers_cannotdelete), Toast.LENGTH_SHORT)
                                    .show();
                            undoNewsDelete();

                            Analytic.sendEvent(getString(R.string.ga_Screen_Notifications),
                                    getString(R.string.ga_event_DeleteNews),
                                    getString(R.string.ga_event_DeleteNews),
                                    getString(R.string.ga_action_NewsDeletionFailure),
                                    null);
                        }

                    } else {
                        // Offline, the swipe is reverted with the connectivity notice and nothing
                        // is deleted.
                        CroutonUtility.showCustomCroutonView(NewsOffersV2Activity.this);
                        undoNewsDelete();

                    }
                } catch (Exception e) {
                    // Any exception returns null, so no undo is offered for this swipe.
                    e.printStackTrace();
                    mUndoable = null;
                }

                return mUndoable;
            }

            // Refreshes the adapter, then asks SwipeDismissList to undo the dismiss, bringing the
            // swiped row back.
            private void undoNewsDelete() {

                adapter.notifyDataSetChanged();
                mSwipeList.performUndo();
            }

        }, undoMode);
        mSwipeList.setRequireTouchBeforeDismiss(false);

        if (undoMode == SwipeDismissList.UndoMode.MULTI_UNDO) {
            mSwipeList.setUndoMultipleString(null);
        }

        try {
            // Swiping starts off; the edit button turns it on.
            enableNewsDeletion(false);

            final TextView editNews = (TextView) findViewById(R.id.NewsV2_edit);
            editNews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Enable news item deletion on first click of Edit button.
                    // On second click of Edit button (Done) disable the news
                    // deletion feature.
                    if (editNews.getTag() != null && (Boolean) editNews.getTag()) {
                        editNews.setTag(false);
                        enableNewsDeletion(false);
                        editNews.setText(R.string.str_news_edit);
                    } else {
                        editNews.setTag(true);
                        enableNewsDeletion(true);
                        editNews.setText(R.string.str_news_done);
                    }
                }
            });
        } catch (Exception e) {
            // If the edit button cannot be found or wired, including a NoSuchFieldError, swiping
            // stays disabled.
            e.printStackTrace();
            enableNewsDeletion(false);
        } catch (NoSuchFieldError e) {
            e.printStackTrace();
            enableNewsDeletion(false);
        }
    }

    /**
     * Turns swipe dismissal on or off; a toast confirms only the switch to on.
     */
    protected void enableNewsDeletion(boolean enable) {
        try {
            mSwipeList.setSwipeDisabled(!enable);
            if (enable) {
                Toast.makeText(this, R.string.message_news_editing_enabled, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // isEditButtonEnabled is false in this class, so this runs only in subclasses that return
        // true. discardUndo ends any pending undo, which runs the Undoable's discard and sends the
        // delete before the screen stops.
        if (isEditButtonEnabled()) {
            mSwipeList.discardUndo();
        }
    }

    /**
     * Shows an alert whose button dismisses it and finishes the activity.
     */
    protected void showAutenticationDialog(String message) {
        showAlertDialog(this, null, message, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();

            }
        });
    }

    /**
     * Reuses one Dialogs instance across calls; OK finishes the activity and cancel does nothing.
     */
    protected void showNoNewsDialog() {
        if (mDialog == null) {
            mDialog = new Dialogs(this);
        }
        mDialog.showDialog(this.getString(R.string.str_Message),
                this.getString(R.string.str_No_AccountHistory), false, new Dialogs.DialogListner() {

                    @Override
                    public void onOkListner(String inputValue) {
                        finish();
                    }

                    @Override
                    public void onCancelListner() {

                    }
                });

    }

    @Override
    protected void onDestroy() {
        // Cancels a fetch still in flight so its listeners do not run after the activity is gone.
        if (mRequest != null) {
            mRequest.cancel();
        }
        super.onDestroy();
    }

    /**
     * Always false here; checkLogin reads it, so the body of checkLogin runs only in a subclass
     * that returns true.
     */
    @Override
    protected boolean finishOnAuthFail() {
        return false;

    }

    /**
     * Saves as the user's badge count the number of rewards left after expired ones are removed.
     * rewardList is changed in place, and a null list saves 0.
     */
    protected void badgeOperation(ArrayList<UserReward> rewardList) {
        int remainingReward = 0;

        // converting Date string to Date object
        if (expiredReward != null && expiredReward.size() > 0) {
            expiredReward.clear();
        }

        String strCurrentDate;
        Date currentDate = null;
        String dtStart;
        Date expiryDate = null;
        DateUtility dateUtility = new DateUtility(NewsOffersV2Activity.this);
        // Both the end time and now are turned into strings with date_offersExpiryTimeFormat and
        // parsed back with it, so the comparison uses only the fields that pattern keeps. A date
        // that fails to parse keeps the reward out of the expired list.
        for (int j = 0; rewardList != null && j < rewardList.size(); j++) {
            UserReward k = rewardList.get(j);

            if (k != null) {
                expiryDate = null;
                currentDate = null;
                if (k.getEndDateTZ() != null && !k.getEndDateTZ().isEmpty()) {
                    dtStart = dateUtility.setExpiryDateOnScreen(NewsOffersV2Activity.this,
                            k.getEndDateTZ(), getString(R.string.date_offersExpiryTimeFormat));
                    SimpleDateFormat format = new SimpleDateFormat(
                            getString(R.string.date_offersExpiryTimeFormat));
                    try {
                        expiryDate = format.parse(dtStart);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    strCurrentDate = new SimpleDateFormat(
                            getString(R.string.date_offersExpiryTimeFormat)).format(new Date());
                    SimpleDateFormat format1 = new SimpleDateFormat(
                            getString(R.string.date_offersExpiryTimeFormat));
                    try {
                        currentDate = format1.parse(strCurrentDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (currentDate != null && expiryDate != null && currentDate.after(expiryDate)) {
                        expiredReward.add(k);
                    }
                }
            }
        }
        // Removes from rewardList every reward whose formatted end time equals that of an expired
        // reward, matching by time rather than by object.
        for (int j = 0; j < expiredReward.size(); j++) {
            dtStart = null;
            for (int k = 0; k < rewardList.size(); k++) {
                SimpleDateFormat format = new SimpleDateFormat(
                        getString(R.string.date_offersExpiryTimeFormat));
                UserReward record = rewardList.get(k);
                if (record != null) {
                    Date date = null;
                    Date date2 = null;
                    try {
                        dtStart = dateUtility.setExpiryDateOnScreen(NewsOffersV2Activity.this,
                                record.getEndDateTZ(), getString(R.string.date_offersExpiryTimeFormat));
                        date = format.parse(dtStart);

                        dtStart = dateUtility.setExpiryDateOnScreen(NewsOffersV2Activity.this,
                                expiredReward.get(j).getEndDateTZ(),
                                getString(R.string.date_offersExpiryTimeFormat));
                        date2 = format.parse(dtStart);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (date != null && date2 != null) {
                        if (date.compareTo(date2) == 0) {
                            rewardList.remove(k);
                        }
                    }
                }
            }
        }

        if (rewardList != null) {
            remainingReward = rewardList.size();
        }

        try {
            // Saved only when a user is signed in, under that user's id; errors are only printed.
            if (GalberiaApplication.getAppliation().getCurrentUser() != null)
                User.saveBadgeCount(NewsOffersV2Activity.this, remainingReward,
                        GalberiaApplication.getAppliation().getCurrentUser().getUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches news, offers and rewards in one request. showDialog is true on the first load and
     * false on a pull, where the pull indicator shows progress instead.
     */
    @Override
    protected void getNewsAndOffer(boolean showDialog) {
        Response.Listener<UserNotificationAndRewards> onSuccess = new Response.Listener<UserNotificationAndRewards>() {

            @Override
            public void onResponse(UserNotificationAndRewards notificationList) {

                // Stored in the field so NotificationFormatter can read it off the main thread;
                // redeemable images start caching before the formatting runs.
                NewsOffersV2Activity.this.notificationList = notificationList;
                cacheRedeemableImages(notificationList.getRedeemables());
                NotificationFormatter asyncTask = new NotificationFormatter();
                asyncTask.execute();
            }

        };

        Response.ErrorListener onError = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Stops both progress indicators, then shows the Volley error text unless
                // isAuthorizationFailure treats the error as an auth failure.
                dismissProgressDialog();
                mPullToRefreshListView.onRefreshComplete();
                if (!isAuthorizationFailure(error, true)) {
                    showAlertDialog(NewsOffersV2Activity.this, null,
                            new CustomVolleyError(error).getErrorMessage(), null);
                }
            }
        };
        if (Util.hasInternetAccess(this)) {
            // Clearing the Volley cache makes the request go to the network instead of being
            // answered from a cached response.
            MyVolley.getRequestQueue().getCache()
                    .clear();
            if (showDialog) {
                showProgressDialog("", getString(R.string.fetching_news_offers), false);
            }
            // Kept in mRequest so onDestroy can cancel it.
            mRequest = UserNotificationAndRewards.getNewsOffersAndRewards(getApplicationContext(),
                    GalberiaApplication.getAppliation().getAuthToken(), onSuccess, onError);
        } else {
            // Both callers check connectivity first, so this branch runs only if access drops
            // between the two checks.
            CroutonUtility.showCustomCroutonView(NewsOffersV2Activity.this);
            if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
                noNewsRecord.setText(getResources().getString(R.string.news_offer_unavailable_v2));
            } else {
                noNewsRecord.setText(getResources().getString(R.string.news_not_logged_in));
            }
        }
    }

    /**
     * Removes expired offers from notification in place and returns a new adapter over that list.
     * News rows are never removed here, and the expiry test matches badgeOperation: end time and
     * now both round-trip through date_offersExpiryTimeFormat.
     */
    public AdapterNewsOffersV2List getAdapterNewsOffersV2List() {
        expiredOffers.clear();

        // converting Date string to Date object
        String strCurrentDate;
        Date currentDate = null;
        String dtStart;
        Date expiryDate = null;
        DateUtility dateUtility = new DateUtility(NewsOffersV2Activity.this);
        for (int j = 0; j < notification.size(); j++) {
            UserNotificationV2 k = notification.get(j);

            // Only offers with a non-empty end time can expire; offers without one always stay.
            if (k != null && !k.isNews()) {
                expiryDate = null;
                currentDate = null;
                if (k.getOffers().getEndDateTZ() != null
                        && !k.getOffers().getEndDateTZ().isEmpty()) {
                    dtStart = dateUtility.setExpiryDateOnScreen(NewsOffersV2Activity.this,
                            k.getOffers().getEndDateTZ(),
                            getString(R.string.date_offersExpiryTimeFormat));
                    SimpleDateFormat format = new SimpleDateFormat(
                            getString(R.string.date_offersExpiryTimeFormat));
                    try {
                        expiryDate = format.parse(dtStart);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    strCurrentDate = new SimpleDateFormat(
                            getString(R.string.date_offersExpiryTimeFormat)).format(new Date());
                    SimpleDateFormat format1 = new SimpleDateFormat(
                            getString(R.string.date_offersExpiryTimeFormat));
                    try {
                        currentDate = format1.parse(strCurrentDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (currentDate != null && expiryDate != null && currentDate.after(expiryDate)) {
                        expiredOffers.add(k);
                    }
                }
            }
        }
        // Removes each offer whose formatted end time equals an expired offer's, matching by time
        // rather than by object.
        for (int j = 0; j < expiredOffers.size(); j++) {
            dtStart = null;
            for (int k = 0; k < notification.size(); k++) {
                UserNotificationV2 record = notification.get(k);
                SimpleDateFormat format = new SimpleDateFormat(
                        getString(R.string.date_offersExpiryTimeFormat));
                if (record != null && !record.isNews()) {
                    Date date = null;
                    Date date2 = null;
                    try {
                        dtStart = dateUtility.setExpiryDateOnScreen(NewsOffersV2Activity.this,
                                notification.get(k).getOffers().getEndDateTZ(),
                                getString(R.string.date_offersExpiryTimeFormat));
                        date = format.parse(dtStart);

                        dtStart = dateUtility.setExpiryDateOnScreen(NewsOffersV2Activity.this,
                                expiredOffers.get(j).getOffers().getEndDateTZ(),
                                getString(R.string.date_offersExpiryTimeFormat));
                        date2 = format.parse(dtStart);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (date != null && date2 != null) {
                        if (date.compareTo(date2) == 0) {
                            notification.remove(k);
                        }
                    }
                }
            }
        }

        // Built after the removals, so expired offers from this load do not reach the adapter.
        return new AdapterNewsOffersV2List(notification, this);
    }

    /**
     * Opens the offer whose id came with the intent, once, after a load. It requires an id above
     * zero, and rewardId is set to -1 so later refreshes do not reopen it.
     */
    public void checkForDetailScreenAction() {
        // Open the offer whose id was passed in with the intent
        if (rewardId > 0 && notification != null) {
            for (int index = 0; index < notification.size(); index++) {
                final UserNotificationV2 record = notification.get(index);
                if (record != null && record.getOffers() != null
                        && record.getOffers().getId() == rewardId) {
                    proceedToOfferDetailScreen(index);
                    rewardId = -1;
                    break;
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // News rows are ignored and only offers open the detail screen. The parent adapter is
        // asked with the raw position, while onOfferItemClick shifts it by one.
        UserNotificationV2 item = (UserNotificationV2) parent.getAdapter().getItem(position);
        if (item != null && !item.isNews())
            onOfferItemClick(position);
    }

    protected void onOfferItemClick(int position) {
        proceedToOfferDetailScreen(position - 1);
    }

    /**
     * Passes the rewards of the offers shown in the list, in list order, along with the index.
     */
    protected void proceedToOfferDetailScreen(int position) {
        Intent intent = new Intent(getString(R.string.INTENT_NEWSOFFERS_DETAIL));
        // shownRewards holds the offers in notification order, skipping news, each looked up in
        // offerRewards; an offer missing from the map adds null.
        ArrayList<UserReward> shownRewards = new ArrayList<UserReward>();
        for (UserNotificationV2 item : notification) {
            if (item != null && !item.isNews()) {
                shownRewards.add(offerRewards.get(item));
            }
        }
        intent.putExtra(getString(R.string.Extra_UserReward_List), shownRewards);
        intent.putExtra(getString(R.string.Extra_UserReward_Index), position);
        startActivity(intent);
    }

    /**
     * Passes every birthday reward with the chosen index; the banner always passes 0.
     */
    protected void proceedToBirthdayOfferDetailScreen(int position) {
        Intent intent = new Intent(getString(R.string.INTENT_NEWSOFFERS_DETAIL));
        intent.putExtra(getString(R.string.Extra_UserReward_List), birthDayOfferList);
        intent.putExtra(getString(R.string.Extra_UserReward_Index), position);
        startActivity(intent);

    }

    /**
     * Turns the fetched response into list rows off the main thread. Its fields are filled in
     * doInBackground and read in onPostExecute, which runs afterward on the main thread.
     */
    private class NotificationFormatter extends AsyncTask<Object, Object, Object> {
        private ArrayList<UserReward> rewardList = null;
        private ArrayList<UserNotificationV2> formatted = null;
        private ArrayList<UserReward> birthdayRewards = null;
        private IdentityHashMap<UserNotificationV2, UserReward> rewardsByOffer = null;

        /**
         * Runs off the main thread and fills new lists, which replace notification and
         * birthDayOfferList only in onPostExecute, on the main thread, where the adapter is rebuilt.
         */
        @Override
        protected Object doInBackground(Object... params) {
            // A null notificationList leaves formatted null, so onPostExecute keeps the current
            // lists.
            rewardList = null;
            if (notificationList != null) {

                formatted = new ArrayList<UserNotificationV2>();
                birthdayRewards = new ArrayList<UserReward>();
                rewardsByOffer = new IdentityHashMap<UserNotificationV2, UserReward>();
                ArrayList<UserNotification> userNotificationList = notificationList
                        .getUserNotificationList();
                try {
                    // A failure here leaves rewardList null, so no offers are built and the badge
                    // count saved is 0.
                    rewardList = notificationList.getRewardList();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (rewardList != null) {
                    HashMap<String, RedeemableItem> redeemableItemMap = new HashMap<String, RedeemableItem>();
                    // Redeemable items are matched only when a card is selected; the map is keyed
                    // by item id, and a later duplicate id replaces an earlier one.
                    if (GalberiaApplication.getAppliation().getCurrentCard() != null) {
                        ArrayList<RedeemableItem> redeemableItemList = notificationList
                                .getRedeemables();
                        if (redeemableItemList != null && redeemableItemList.size() > 0) {
                            for (RedeemableItem item : redeemableItemList) {
                                redeemableItemMap.put(item.getId(), item);
                            }
                        }
                    }

                    for (UserReward reward : rewardList) {
                        UserNotificationV2 notificationV2 = new UserNotificationV2();
                        notificationV2.setNews(false);
                        notificationV2.setOffers(reward, redeemableItemMap);
                        // A reward whose trimmed, lower-cased name contains "birthday reward" goes
                        // to the banner, e.g. "Your Birthday Reward" does; every other reward
                        // becomes an offer row mapped back to its reward.
                        if (reward.getName() != null && reward.getName().trim().toLowerCase()
                                .contains("birthday reward")) {
                            birthdayRewards.add(reward);
                        } else {
                            formatted.add(notificationV2);
                            rewardsByOffer.put(notificationV2, reward);
                        }

                    }
                }

                // News rows are appended after the offers, so offers always come first in the
                // list.
                if (userNotificationList != null) {
                    for (UserNotification news : userNotificationList) {
                        UserNotificationV2 notificationV2 = new UserNotificationV2();
                        notificationV2.setNews(true);
                        notificationV2.setNotifications(news);

                        // News without a read time is queued to be reported as read.
                        if (news.getReadAt() == null) {
                            addNewsItemToReadList(news.getId());
                        }

                        // With removeSurveyFromNewsOffers on, news tied to a survey is left out of
                        // the list but was still queued for read marking above.
                        if (getResources().getBoolean(R.bool.removeSurveyFromNewsOffers)) {
                            if (news.getUser_survey_id() == null) {
                                formatted.add(notificationV2);
                            }

                        } else {
                            formatted.add(notificationV2);
                        }

                    }
                    // Sends the read-status requests for the news just queued.
                    updateNewsReadList(userNotificationList);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            // All three are swapped together so offerRewards keeps matching the rows in
            // notification.
            if (formatted != null) {
                notification = formatted;
                birthDayOfferList = birthdayRewards;
                offerRewards = rewardsByOffer;
            }

            // Stored in the application so resetList can reuse it after a restart.
            GalberiaApplication.getAppliation().setUserNotifications(notification);
            if (notification.size() == 0) {
                findViewById(R.id.NoNewsOfferInfo).setVisibility(View.VISIBLE);
                noNewsRecord
                        .setText(getResources().getString(R.string.news_offer_unavailable_v2));
                if (isEditButtonEnabled()) {
                    findViewById(R.id.NewsV2_edit).setVisibility(View.INVISIBLE);
                }
            } else {
                findViewById(R.id.NoNewsOfferInfo).setVisibility(View.INVISIBLE);
                if (isEditButtonEnabled()) {
                    findViewById(R.id.NewsV2_edit).setVisibility(View.VISIBLE);
                }
            }
            // Either way a new adapter is built, which also removes expired offers from
            // notification.
            if (adapter == null) {
                adapter = getAdapterNewsOffersV2List();
                mPullToRefreshListView.setAdapter(adapter);
            } else {
                adapter = getAdapterNewsOffersV2List();
                mPullToRefreshListView.setAdapter(adapter);
            }

            // Order matters: the banner reads the new birthDayOfferList, and the deep-link check
            // runs after expired offers have been removed.
            performBirthdayOfferImplementation();
            performBadgeOperation();

            checkForDetailScreenAction();
            mPullToRefreshListView.onRefreshComplete();
            dismissProgressDialog();
        }

        private void performBadgeOperation() {
            // Uses the reward list from this load; it is null when the load had no rewards, which
            // saves a count of 0.
            badgeOperation(rewardList);
        }
    }

    /**
     * Reports news as read in up to two requests. If shared preferences record a read via push,
     * news whose message equals the stored push message gets the push status and is taken out of
     * newsItemReadList; the remaining queued ids get the in-app status.
     */
    public void updateNewsReadList(ArrayList<UserNotification> userNotificationList) {
        String eventType = GalberiaApplication.getAppliation().getDeviceResourceHandler()
                .getDataFromSharedPref(Constants.SHARED_PREF_READ_MARK_EVENT_TYPE);
        ArrayList<String> newsItemReadFromPushList = new ArrayList<String>();
        String messageFromPush = GalberiaApplication.getAppliation().getDeviceResourceHandler()
                .getDataFromSharedPref(Constants.SHARED_PREF_READ_MARK_MESSAGE);
        if (!Util.isEmptyString(eventType)
                && eventType.equals(getResources().getString(R.string.str_read_via_push))) {
            if (messageFromPush != null && messageFromPush.length() > 0) {
                for (int i = 0; i < userNotificationList.size(); i++) {
                    if (userNotificationList.get(i).getMessage().equals(messageFromPush)) {
                        newsItemReadFromPushList.add(userNotificationList.get(i).getId());
                    }
                }
            }
        }

        if (newsItemReadFromPushList.size() > 0) {
            try {
                for (int i = 0; i < newsItemReadFromPushList.size(); i++) {
                    // newsItemReadList is null when no news was unread; the loop then throws, and
                    // the catch still lets the push ids be sent below.
                    for (int j = 0; j < newsItemReadList.size(); j++) {
                        if (newsItemReadFromPushList.get(i).equals(newsItemReadList.get(j))) {
                            newsItemReadList.remove(j);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // ids is null or empty when nothing is queued, and then no in-app request is sent.
        String ids = getNewsIdList();
        String readFromPushId = "";
        if (newsItemReadFromPushList.size() > 0) {
            readFromPushId = getNewsIdFromPushList(newsItemReadFromPushList);
        }

        if (!(ids == null) && !ids.equals("") && ids.length() > 0) {
            RequestQueue queue = MyVolley.getRequestQueue();

            NotificationStatusRequest lRequest = new NotificationStatusRequest(this, null, ids,
                    getResources().getString(R.string.str_read_via_app), null, null);
            queue.add(lRequest);
        }

        // Sent only when at least one news message matched the stored push message.
        if (!(readFromPushId == null) && !readFromPushId.equals("")
                && readFromPushId.length() > 0) {
            RequestQueue queue = MyVolley.getRequestQueue();

            NotificationStatusRequest lRequest = new NotificationStatusRequest(this, null,
                    readFromPushId, getResources().getString(R.string.str_read_via_push), null,
                    null);
            queue.add(lRequest);
        }

    }

    /**
     * Joins ids with commas, e.g. ["12","15"] becomes "12,15"; an empty list returns null.
     */
    private String getNewsIdFromPushList(ArrayList<String> newsItemReadFromPushList) {
        String s = null;

        if (newsItemReadFromPushList.size() > 0) {
            StringBuilder result = new StringBuilder();
            for (String string : newsItemReadFromPushList) {
                result.append(string);
                result.append(",");
            }
            s = result.length() > 0 ? result.substring(0, result.length() - 1) : "";
        }

        return s;
    }

    /**
     * Same join for newsItemReadList; null when the list was never created and "" when it is
     * empty.
     */
    private String getNewsIdList() {
        String s = null;

        if (newsItemReadList != null) {
            StringBuilder result = new StringBuilder();
            for (String string : newsItemReadList) {
                result.append(string);
                result.append(",");
            }
            s = result.length() > 0 ? result.substring(0, result.length() - 1) : "";
        }
        return s;
    }

    /**
     * Creates the list on first use; duplicate ids are kept.
     */
    public void addNewsItemToReadList(String id) {
        if (newsItemReadList == null) {
            newsItemReadList = new ArrayList<String>();
        }

        newsItemReadList.add(id);
    }

    @Override
    protected void checkLogin(boolean showCreateDialog) {
        // Shows the signed-out text when there is no user or no auth token; finishOnAuthFail
        // returns false here, so this runs only in a subclass.
        if (finishOnAuthFail()) {
            if ((GalberiaApplication.getAppliation().getCurrentUser() == null)
                    || (GalberiaApplication.getAppliation().getCurrentUser().getAuthToken() == null)) {
                noNewsRecord.setText(getResources().getString(R.string.news_not_logged_in));
                if (isEditButtonEnabled()) {
                    findViewById(R.id.NewsV2_edit).setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    protected void processLogoutClick() {
        // After the base logout, clears the rows and shows the signed-out text.
        super.processLogoutClick();
        findViewById(R.id.NoNewsOfferInfo).setVisibility(View.VISIBLE);
        noNewsRecord.setText(getResources().getString(R.string.news_not_logged_in));

        notification.clear();
        // If no adapter exists yet, one is built over the now empty list.
        if (adapter == null) {
            adapter = getAdapterNewsOffersV2List();
            mPullToRefreshListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (isEditButtonEnabled()) {
            findViewById(R.id.NewsV2_edit).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * False in this class, which leaves the edit button's visibility untouched and skips
     * discardUndo in onStop; subclasses can return true.
     */
    protected boolean isEditButtonEnabled() {
        return false;
    }

    /**
     * Preloads each redeemable image into the image loader's memory and disk cache so later rows
     * can show it without waiting. Load failures are only logged, and the other callbacks do
     * nothing.
     */
    private void cacheRedeemableImages(ArrayList<RedeemableItem> mRedeemables) {
        if (mRedeemables != null && mRedeemables.size() > 0) {

            DisplayImageOptions optionsCard = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisc(true).build();
            for (int i = 0; i < mRedeemables.size(); i++) {
                final RedeemableItem currentItem = mRedeemables.get(i);
                imageLoader.loadImage(currentItem.getImage(), optionsCard,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
                                Log.e("Image loading error", failReason.toString());
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                    Bitmap loadedImage) {

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
            }
        }
    }
}
