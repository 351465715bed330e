/*
 * Wraps one feed entry that is either a user notification or a reward offer, tagging it with a
 * Kind so one list can mix both. Setting a notification copies its kind. Setting an offer forces
 * OFFER and first passes the offer and the redeemables map to
 * UserReward.updateRewardListWithDetails. Whichever setter runs last decides the kind, and the
 * isNews flag is stored separately and is not changed by these setters.
 */
package com.galberia.models;

import java.io.Serializable;
import java.util.HashMap;

public class UserNotificationV2 implements Serializable
{
    private static final long serialVersionUID = -6884194700367428404L;

    private boolean isNews = true;
    private Kind kind = Kind.NEWS;
    private UserNotification notifications = null;
    private UserReward offers = null;


    public static String KindString_PinnedMessage = "pined_message";
    private String KindString_News = "news";
    private String KindString_System = "system";
    private String KindString_Campaign = "campaign";

    public boolean isNews()
    {
        return isNews;
    }

    public void setNews(boolean isNews)
    {
        this.isNews = isNews;
    }

    public UserNotification getNotifications()
    {
        return notifications;
    }

    public void setNotifications(UserNotification notifications)
    {
        if(notifications !=null)
            setKind(notifications.getKind());
        this.notifications = notifications;
    }

    public UserReward getOffers()
    {
        return offers;
    }

    public void setOffers(UserReward offers, HashMap<String, RedeemableItem> redeemables)
    {
        if(offers !=null)
            setKind(Kind.OFFER);
        UserReward.updateRewardListWithDetails(offers,redeemables);
        this.offers = offers;
    }

    public Kind getKind() {
        return kind;
    }

    public void setKind(Kind type) {
        this.kind = type;
    }

    /**
     * Matching ignores case and surrounding spaces, so " News " gives NEWS. An unmatched string
     * leaves the kind as it was, and a null string throws inside the try and is only printed.
     */
    public void setKind(String strKind) {
        try
        {
            String k = strKind.trim().toLowerCase();
            if (k.equals(KindString_News))
                this.kind = Kind.NEWS;
            else if (k.equals(KindString_Campaign))
                this.kind = Kind.CAMPAIGN;
            else if (k.equals(KindString_System))
                this.kind = Kind.SYSTEM;
        }
        catch(Exception e){e.printStackTrace();}
    }

    public enum Kind{
        SYSTEM,
        NEWS,
        CAMPAIGN,
        OFFER
    };
}
