/*
 * Gson model of one tier of a points membership program, serializable so it can be passed between
 * Android components. A tier spans minPoints to maxPoints and carries its multiplier, banked
 * reward value, redemption mark, description and background image. getBGImageUrl turns a relative
 * image path into a full one by adding the app resource prefix.
 */
package com.galberia.models;

import android.webkit.URLUtil;

import com.google.gson.annotations.SerializedName;
import com.galberia.config.AppSpecificConstatnts;

import java.io.Serializable;

public class MembershipLevel implements Serializable {
	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable after compatible
	 * field changes.
	 */
	private static final long serialVersionUID = -3224231855422490410L;

	@SerializedName("level")
	private String level;

	/**
	 * Gson leaves a missing int key at 0 and a missing float key at 0.0, so an absent range reads
	 * as 0 to 0.
	 */
	@SerializedName("min_points")
	private int minPoints;

	@SerializedName("max_points")
	private int maxPoints;

	@SerializedName("background_image_url")
	private String bgImageUrl;

	@SerializedName("id")
	private int membershipId;

	@SerializedName("description")
	private String description;

	/**
	 * Kept as a String, while MembershipProgram stores its id as an int, so matching a level to
	 * its program needs a conversion.
	 */
	@SerializedName("membership_program_id")
	private String membershipProgramId;

	@SerializedName("points_multiplier")
	private float pointsMultiplier;

	@SerializedName("banked_reward_value")
	private int bankedRewardValue;

	/**
	 * Read from the JSON key "meta_data1"; the Java name does not match the key.
	 */
	@SerializedName("meta_data1")
	private String cashBack;

	@SerializedName("redemption_mark")
	private int redemptionMark;



	public int getRedemptionMark() {
		return redemptionMark;
	}

	public void setRedemptionMark(int redemptionMark) {
		this.redemptionMark = redemptionMark;
	}


	public String getMembershipProgramId() {
		return membershipProgramId;
	}

	public void setMembershipProgramId(String membershipProgramId) {
		this.membershipProgramId = membershipProgramId;
	}

	public float getPointsMultiplier() {
		return pointsMultiplier;
	}

	public void setPointsMultiplier(float pointsMultiplier) {
		this.pointsMultiplier = pointsMultiplier;
	}

	public int getBankedRewardValue() {
		return bankedRewardValue;
	}

	public void setBankedRewardValue(int bankedRewardValue) {
		this.bankedRewardValue = bankedRewardValue;
	}

	public String getCashBack() {
		return cashBack;
	}

	public void setCashBack(String cashBack) {
		this.cashBack = cashBack;
	}

	public int getMembershipId() {
		return membershipId;
	}

	public void setMembershipId(int membershipId) {
		this.membershipId = membershipId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public int getMinPoints() {
		return minPoints;
	}

	public void setMinPoints(int minPoints) {
		this.minPoints = minPoints;
	}

	public int getMaxPoints() {
		return maxPoints ;
	}

	public void setMaxPoints(int maxPoints) {
		this.maxPoints = maxPoints;
	}

	/**
	 * http and https URLs come back as they are. A missing URL comes back as null. Anything else is
	 * treated as a relative path and gets the app resource prefix.
	 */
	public String getBGImageUrl() {
		if (bgImageUrl == null) {
			return null;
		}
		return URLUtil.isNetworkUrl(bgImageUrl) ? bgImageUrl : AppSpecificConstatnts.getResourcePrefix() + bgImageUrl;
	}

	public void setBGImageUrl(String bgImageUrl) {
		this.bgImageUrl = bgImageUrl;
	}

}
