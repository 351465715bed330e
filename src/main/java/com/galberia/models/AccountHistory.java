/*
 * Represents one entry in an account's history as parsed from JSON, each field bound to its key by
 * @SerializedName. The static getAccountHistory queues a UserAccountRequest whose result type is a
 * list of these entries, returns the request at once, and delivers the parsed list later through
 * the caller's listener. The other accessors store and return values unchanged.
 */
package com.galberia.models;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.galberia.application.MyVolley;
import com.galberia.requests.UserAccountRequest;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class AccountHistory implements Serializable {
	/**
	 * Java serialization uses this fixed value to check that a stream matches the class. Changing
	 * it makes instances written earlier fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = 3788197383062245211L;
	public static final String _CHECKIN = "Checkin";
	public static final String _REWARD = "Reward";
	public static final String _REDEMPTION = "Redemption";
	public static final String _REWARDCREDIT = "RewardCredit";
	@SerializedName("date")
	private String date;
	@SerializedName("title")
	private String title;
	@SerializedName("description")
	private String description;
	@SerializedName("sub_value")
	private String subValue;
	@SerializedName("bar_column1")
	private String barColumnFirst;
	@SerializedName("bar_column2")
	private String barColumnSecond;
	@SerializedName("bar_column3")
	private String barColumnThird;
	/**
	 * The flags are primitive boolean, so a key missing from the response leaves them false. No
	 * null state exists to tell "absent" apart from "false".
	 */
	@SerializedName("pending_refresh")
	private boolean pendingRefresh;
	@SerializedName("level")
	private boolean level;
	@SerializedName("expired")
	private boolean expired;
	@SerializedName("disapproved")
	private boolean disapproved;
	@SerializedName("event_name")
	private String eventName;
    /**
     * The field name differs from its JSON key, event_value. Renaming the field is harmless, but
     * changing the annotation breaks parsing.
     */
    @SerializedName("event_value")
    private String processedValue;
	private String membershipProg;

	/**
	 * Holds the nested event_details object parsed as a RedeemInfo. It stays null when the key is
	 * absent.
	 */
	@SerializedName("event_details")
	private RedeemInfo eventDeatils;


	public String getMembershipProg() {
		return membershipProg;
	}

	public void setMembershipProg(String membershipProg) {
		this.membershipProg = membershipProg;
	}

	public boolean isExpired() {
		return expired;
	}

	public void setExpired(boolean expired) {
		this.expired = expired;
	}

	public boolean isDisapproved() {
		return disapproved;
	}

	public void setDisapproved(boolean disapproved) {
		this.disapproved = disapproved;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

    public String getProcessedValue() {
        return processedValue;
    }

    public void setProcessedValue(String processedValue) {
        this.processedValue = processedValue;
    }

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSubValue() {
		return subValue;
	}

	public void setSubValue(String subValue) {
		this.subValue = subValue;
	}

	public String getBarColumnFirst() {
		return barColumnFirst;
	}

	public void setBarColumnFirst(String barColumnFirst) {
		this.barColumnFirst = barColumnFirst;
	}

	public String getBarColumnSecond() {
		return barColumnSecond;
	}

	public void setBarColumnSecond(String barColumnSecond) {
		this.barColumnSecond = barColumnSecond;
	}

	public String getBarColumnThird() {
		return barColumnThird;
	}

	public void setBarColumnThird(String barColumnThird) {
		this.barColumnThird = barColumnThird;
	}

	public boolean isPendingRefresh() {
		return pendingRefresh;
	}

	public void setPendingRefresh(boolean pendingRefresh) {
		this.pendingRefresh = pendingRefresh;
	}

	public boolean isLevel() {
		return level;
	}

	public void setLevel(boolean level) {
		this.level = level;
	}

	/**
	 * Returns as soon as the request is on the shared queue. The response is delivered later to
	 * listener, or the failure to errorListener. Only context and the target type reach the
	 * request constructor.
	 */
	public static UserAccountRequest<ArrayList<AccountHistory>> getAccountHistory(
			Context context, String authToken,
			Response.Listener<ArrayList<AccountHistory>> listener,
			Response.ErrorListener errorListener) {

		RequestQueue lQueue = MyVolley.getRequestQueue();
		// Java erases generic arguments at runtime, so ArrayList.class alone could not say what
		// the elements are. The anonymous TypeToken subclass keeps the full
		// ArrayList<AccountHistory> type, so that elements can be built as AccountHistory objects.
		Type lType = new TypeToken<ArrayList<AccountHistory>>() {
		}.getType();

		// No priority argument is given, unlike the balance and card calls, so the request keeps
		// whatever priority UserAccountRequest sets itself.
		UserAccountRequest<ArrayList<AccountHistory>> lRequest = new UserAccountRequest<ArrayList<AccountHistory>>(
				context, lType, listener, errorListener);

		lQueue.add(lRequest);

		return lRequest;
	}

	public RedeemInfo getEventDeatils() {
		return eventDeatils;
	}

	public void setEventDeatils(RedeemInfo eventDeatils) {
		this.eventDeatils = eventDeatils;
	}
}
