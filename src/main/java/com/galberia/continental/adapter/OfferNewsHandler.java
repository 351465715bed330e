/*
 * Fetches the user's notifications and rewards over the network with the app's auth token when the
 * device is online. A toast-like message is shown instead when it is offline, and no callback then
 * fires. On success the raw response goes to the optional ResponseCallBack first.
 * NotificationFormatter then builds a combined offers-and-news list off the UI thread, stores it
 * in the application and passes it to onGetUserNotification. On a request error the error is
 * logged and forwarded to onError.
 */
package com.galberia.continental.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.application.GalberiaApplication;
import com.galberia.continental.R;
import com.galberia.models.RedeemableItem;
import com.galberia.models.UserNotification;
import com.galberia.models.UserNotificationAndRewards;
import com.galberia.models.UserNotificationV2;
import com.galberia.models.UserReward;
import com.galberia.requests.UserNotificationAndRewardRequest;
import com.galberia.utilities.CroutonUtility;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class OfferNewsHandler {
    /**
     * Optional; every callback site checks it for null, so it may be set or cleared at any time.
     */
    ResponseCallBack responseCallback;
    Context context;
    private UserNotificationAndRewardRequest<UserNotificationAndRewards> mRequest;
    /**
     * The last published list. It starts empty, so if the first response is null an empty list is
     * stored and reported.
     */
    protected ArrayList<UserNotificationV2> notification = new ArrayList<>();
    public OfferNewsHandler(@NonNull Context context) {
        this.context=context;
    }

    public void setResponseCallback(ResponseCallBack responseCallback)
    {
        this.responseCallback=responseCallback;
    }

    public void getNewsAndOffer(boolean showDialog) {
        Response.Listener<UserNotificationAndRewards> onSuccess = new Response.Listener<UserNotificationAndRewards>() {
            @Override
            public void onResponse(UserNotificationAndRewards userNotificationAndRewards) {
                // onResponse always arrives before onGetUserNotification, because the formatted
                // list is only built after this call.
                if (responseCallback != null) {
                    responseCallback.onResponse(userNotificationAndRewards);
                }
                NotificationFormatter asyncTask = new NotificationFormatter(userNotificationAndRewards);
                asyncTask.execute();

            }
        };

        // Error
        Response.ErrorListener onError = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("ErrorFetch", "getNewsAndOffer");
                if (responseCallback != null) {
                    responseCallback.onError(error);
                }
            }
        };

        // The request built here is kept in mRequest; when offline no request is made and no
        // callback is invoked.
        if (Util.hasInternetAccess(context)) {
            mRequest = UserNotificationAndRewards.getNewsOffersAndRewards(context,
                    GalberiaApplication.getAppliation()
                            .getAuthToken(), onSuccess, onError);
        } else {
            CroutonUtility.showCustomCroutonView(context);
        }
    }
    public interface ResponseCallBack {
        public void onResponse(UserNotificationAndRewards userNotificationAndRewards);

        public void onGetUserNotification(ArrayList<UserNotificationV2> notifications);

        public void onError(VolleyError error);
    }

    /**
     * Builds a new notification list with offer entries from rewards first, then news entries.
     */
    public class NotificationFormatter extends AsyncTask<Object, Object, Object> {
        private ArrayList<UserReward> rewardList = null;
        UserNotificationAndRewards userNotificationAndRewards;

        public NotificationFormatter(UserNotificationAndRewards userNotificationAndRewards) {
            this.userNotificationAndRewards = userNotificationAndRewards;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Reset on each run so a failed reward read cannot reuse rewards from a previous run.
            rewardList = null;
            if (userNotificationAndRewards != null) {
                // Each run builds a new list here. A null
                // response leaves the earlier list untouched, and that list is published again.
                ArrayList<UserNotificationV2> notification = new ArrayList<>();
                ArrayList<UserNotification> userNotifications = userNotificationAndRewards
                        .getUserNotificationList();
                // If reading the rewards throws, rewardList stays null and the result contains
                // news only.
                try {
                    rewardList = userNotificationAndRewards.getRewardList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (rewardList != null) {
                    HashMap<String, RedeemableItem> redeemableItemMap = new HashMap<String, RedeemableItem>();
                    // The redeemable map is filled only when a current card exists; otherwise
                    // setOffers gets an empty map. A later redeemable with the same id replaces an
                    // earlier one.
                    if (GalberiaApplication.getAppliation().getCurrentCard() != null) {
                        ArrayList<RedeemableItem> redeemables = userNotificationAndRewards.getRedeemables();
                        if (redeemables != null && redeemables.size() > 0) {
                            for (RedeemableItem redeemable : redeemables) {
                                redeemableItemMap.put(redeemable.getId(), redeemable);
                            }
                        }
                    }

                    for (UserReward reward : rewardList) {
                        UserNotificationV2 userNotification = new UserNotificationV2();
                        userNotification.setNews(false);
                        userNotification.setOffers(reward, redeemableItemMap);
                        // Birthday rewards are left out of the list
                        if (reward.getName() == null || !reward.getName().trim().toLowerCase().contains("birthday reward"))
                            notification.add(userNotification);
                    }
                }
                if (userNotifications != null) {
                    for (UserNotification item : userNotifications) {

                        UserNotificationV2 userNotificationV2 = new UserNotificationV2();
                        userNotificationV2.setNews(true);
                        userNotificationV2.setNotifications(item);
                        // With removeSurveyFromNewsOffers set, only news items without a survey id
                        // are kept; otherwise every news item is added.
                        if (context.getResources().getBoolean(R.bool.removeSurveyFromNewsOffers)) {
                            if(item.getUser_survey_id() == null)
                                notification.add(userNotificationV2);
                        } else {
                            notification.add(userNotificationV2);
                        }

                    }
                }
                return notification;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The app and the callback both receive this same list instance; the next run
            // builds a new one.
            if (o != null) {
                notification = (ArrayList<UserNotificationV2>) o;
            }
            // The application's copy is updated before the callback, so a listener reading it from
            // the application sees the new list.
            GalberiaApplication.getAppliation().setUserNotifications(notification);
            if (responseCallback != null) {
                responseCallback.onGetUserNotification(notification);
            }
        }
    }

}
