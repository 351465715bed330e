/*
 * Holds one redeemable item as parsed by Gson, with each field filled from the JSON key named in
 * its annotation. Plain getters and setters pass values through unchanged. The two image getters
 * resolve a stored path: a network URL is returned as it is, and any other value is joined to the
 * app's resource prefix.
 */
package com.galberia.models;

import android.webkit.URLUtil;

import com.google.gson.annotations.SerializedName;
import com.galberia.config.AppSpecificConstatnts;

import java.io.Serializable;

public class RedeemableItem implements Serializable {

	private static final long serialVersionUID = -6639734371306676607L;
	@SerializedName("redeemable_properties")
	private String redeemableProperties;

	@SerializedName("discount_amount")
	private String discountAmount;

	@SerializedName("id")
	private String id;

	@SerializedName("name")
	private String name;

	/**
	 * Filled from the JSON key "points" and kept as the raw string, so callers must parse it
	 * before doing arithmetic.
	 */
	@SerializedName("points")
	private String maxPoints;

	@SerializedName("image")
	private String image;

	@SerializedName("thumb_image")
	private String thumbImage;

	@SerializedName("description")
	private String description;

	/**
	 * Boxed Boolean, so it stays null when the key is absent and callers must null-check before
	 * unboxing.
	 */
	@SerializedName("applicable_as_loyalty_redemption")
	private Boolean applicableAsLoyaltyRedemption;

	public String getRedeemableProperties() {
		return redeemableProperties;
	}

	public void setRedeemableProperties(String redeemableProperties) {
		this.redeemableProperties = redeemableProperties;
	}

	public String getDescription() {
		return description;
	}

	public Boolean getApplicableAsLoyaltyRedemption() {
		return applicableAsLoyaltyRedemption;
	}

	public void setApplicableAsLoyaltyRedemption(Boolean applicableAsLoyaltyRedemption) {
		this.applicableAsLoyaltyRedemption = applicableAsLoyaltyRedemption;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDiscountAmount() {
		return discountAmount;
	}

	public void setDiscountAmount(String discountAmount) {
		this.discountAmount = discountAmount;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMaxPoints() {
		return maxPoints;
	}

	public void setMaxPoints(String maxPoints) {
		this.maxPoints = maxPoints;
	}

	/**
	 * URLUtil.isNetworkUrl accepts http and https URLs, which are returned untouched; a relative
	 * value such as "items/cup.png" becomes the resource prefix followed by "items/cup.png".
	 */
	public String getImage() {
		if(URLUtil.isNetworkUrl(image))
			return image;
		else
			return AppSpecificConstatnts.getResourcePrefix() + image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * Uses the same rule as getImage for the thumbnail.
	 */
	public String getThumbImage() {
		if(URLUtil.isNetworkUrl(thumbImage))
			return thumbImage;
		else
			return AppSpecificConstatnts.getResourcePrefix() + thumbImage;
	}
}
