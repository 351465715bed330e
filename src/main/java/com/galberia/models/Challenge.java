/*
 * Holds one challenge as parsed from JSON: its id, name, plain and completed icon URLs, gift
 * reason, redeemable id and gift count. It also keeps a completion flag that has no
 * @SerializedName. The two icon URLs are returned as stored, without the resource prefix that
 * other models add.
 */
package com.galberia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Challenge implements Serializable {
	private static final long serialVersionUID = -2651266167765013818L;
	@SerializedName("id")
	private int challengeId;
	@SerializedName("icon_completed")
	private String iconCompletedUrl;
	@SerializedName("icon")
	private String iconUrl;
	@SerializedName("name")
	private String name;
	@SerializedName("gift_reason")
	private String giftReason;
	/**
	 * The int fields default to 0 when absent from the JSON, so 0 cannot be told apart from a
	 * missing value.
	 */
	@SerializedName("redeemable_id")
	private int redeemableId;
	@SerializedName("gift_count")
	private int giftCount;
	
	/**
	 * Starts false and changes only through setCompleted or a matching "isCompleted" key, since no
	 * annotation renames it.
	 */
	private boolean isCompleted=false;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRedeemableId() {
		return redeemableId;
	}

	public void setRedeemableId(int redeemableId) {
		this.redeemableId = redeemableId;
	}

	public int getGiftCount() {
		return giftCount;
	}

	public void setGiftCount(int giftCount) {
		this.giftCount = giftCount;
	}

	public String getIconCompletedUrl() {
		return iconCompletedUrl;
	}

	public void setIconCompletedUrl(String iconCompletedUrl) {
		this.iconCompletedUrl = iconCompletedUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getChallengeId() {
		return challengeId;
	}

	public void setChallengeId(int challengeId) {
		this.challengeId = challengeId;
	}

	public String getGiftReason() {
		return giftReason;
	}

	public void setGiftReason(String giftReason) {
		this.giftReason = giftReason;
	}

	public boolean isCompleted() {
		return isCompleted;
	}

	public void setCompleted(boolean completed) {
		isCompleted = completed;
	}

	
	
}
