/*
 * Holds the server response that Gson fills with the user's notifications, rewards, badges,
 * redeemable items and a pinned message, each read from the JSON key named in its SerializedName
 * annotation. Two static helpers build Volley requests, add them to the shared queue from MyVolley
 * and return them, so callers can keep a request and cancel it later. Results arrive only through
 * the listeners passed in.
 */
package com.galberia.models;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;
import com.galberia.application.MyVolley;
import com.galberia.requests.NewsDeleteRequest;
import com.galberia.requests.UserNotificationAndRewardRequest;

import java.util.ArrayList;

public class UserNotificationAndRewards {

    @SerializedName("notifications")
    private ArrayList<UserNotification> userNotificationList;

    @SerializedName("rewards")
    private ArrayList<UserReward> rewardList;

    @SerializedName("badges")
    private ArrayList<Badge> badgesList;

    @SerializedName("redeemables")
    private ArrayList<RedeemableItem> redeemables;

    public ArrayList<UserNotification> getUserNotificationList()
    {
        return userNotificationList;
    }

    public void setUserNotificationList(ArrayList<UserNotification> list)
    {
        userNotificationList = list;
    }

    public ArrayList<UserReward> getRewardList()
    {
        return rewardList;
    }

    public void setRewardList(ArrayList<UserReward> list)
    {
        rewardList = list;
    }

    public ArrayList<RedeemableItem> getRedeemables() {
        return redeemables;
    }

    public void setRedeemables(ArrayList<RedeemableItem> redeemables) {
        this.redeemables = redeemables;
    }

    /**
     * Enqueues the fetch with HIGH priority, so Volley serves it ahead of normal-priority requests
     * already waiting. The parsed object reaches the success listener, and a failure reaches the
     * error listener.
     */
    public static UserNotificationAndRewardRequest<UserNotificationAndRewards>  getNewsOffersAndRewards(Context context, String authToken, Response.Listener<UserNotificationAndRewards> success, Response.ErrorListener error)
    {
        RequestQueue queue = MyVolley.getRequestQueue();
        UserNotificationAndRewardRequest<UserNotificationAndRewards> lRequest =  new UserNotificationAndRewardRequest<UserNotificationAndRewards>(context, true, authToken, success, error, Request.Priority.HIGH);
        queue.add(lRequest);
        return lRequest;
    }

    /**
     * Enqueues a delete for one news id. The success listener receives the raw response string
     * rather than a parsed model, and no priority is passed here.
     */
    public static NewsDeleteRequest deleteNews(Context context, String newsId, Response.Listener<String> success, Response.ErrorListener error)
    {
        RequestQueue queue = MyVolley.getRequestQueue();
        NewsDeleteRequest lRequest =  new NewsDeleteRequest(context, newsId, success, error);
        queue.add(lRequest);
        return lRequest;
    }


    public String getPinnedMessage() {
        return pinnedMessage;
    }

    public void setPinnedMessage(String pinnedMessage) {
        this.pinnedMessage = pinnedMessage;
    }

    /**
     * Declared after its accessors. Gson maps fields by annotation, not position, so field order
     * here does not change parsing.
     */
    @SerializedName("pinned_message")
    private String pinnedMessage;

    public ArrayList<Badge> getBadgesList() {
        return badgesList;
    }

    public void setBadgesList(final ArrayList<Badge> val) {
        badgesList = val;
    }
}
