/*
 * Holds a badge's id, campaign id, public URL and published flag as parsed from JSON, using plain
 * accessors with no logic of their own.
 */
package com.galberia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Badge implements Serializable {
	private static final long serialVersionUID = 4895007734743216461L;
	/**
	 * The field is bound to the JSON key "published". Its accessors are isPublished and
	 * setPublished, and a missing key leaves it false.
	 */
	@SerializedName("published")
	private boolean isPublished;

	@SerializedName("public_url")
	private String publicUrl;

	public String getPublicUrl() {
		return publicUrl;
	}

	public void setPublicUrl(String publicUrl) {
		this.publicUrl = publicUrl;
	}

	/**
	 * A primitive int, so a response without "id" leaves 0.
	 */
	@SerializedName("id")
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@SerializedName("challenge_campaign_id")
	private int challengeCampaignId;

	public int getChallengeCampaignId() {
		return challengeCampaignId;
	}

	public void setChallengeCampaignId(int challengeCampaignId) {
		this.challengeCampaignId = challengeCampaignId;
	}

	public boolean isPublished() {
		return isPublished;
	}

	public void setPublished(boolean isPublished) {
		this.isPublished = isPublished;
	}
}
