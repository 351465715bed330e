package com.galberia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One offer of the "rewards" list. An offer names the redeemable it gives; its name, description,
 * picture and amount come from that redeemable when the offer itself does not carry them. A null
 * read time means the offer is unread.
 */
public class UserReward implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("id")
	private int id;

	@SerializedName("redeemable_id")
	private int redeemableId;

	@SerializedName("name")
	private String name;

	@SerializedName("description")
	private String description;

	@SerializedName("thumbnail")
	private String thumbnail;

	@SerializedName("discount_amount")
	private String discountAmount;

	@SerializedName("start_date_tz")
	private String startDateTZ;

	@SerializedName("end_date_tz")
	private String endDateTZ;

	@SerializedName("read_at")
	private String readAt;

	/**
	 * Fills the offer's missing details from the redeemable with its redeemable id in the map,
	 * which is keyed by RedeemableItem.getId(). A null offer, a null map or an unknown id leaves
	 * everything as it is.
	 */
	public static void updateRewardListWithDetails(UserReward reward, HashMap<String, RedeemableItem> redeemables) {
		if (reward == null || redeemables == null)
			return;
		RedeemableItem item = redeemables.get(String.valueOf(reward.redeemableId));
		if (item == null)
			return;
		if (reward.name == null)
			reward.name = item.getName();
		if (reward.description == null)
			reward.description = item.getDescription();
		if (reward.thumbnail == null)
			reward.thumbnail = item.getThumbImage();
		if (reward.discountAmount == null)
			reward.discountAmount = item.getDiscountAmount();
	}

	public int getId() {
		return id;
	}

	public int getRedeemableId() {
		return redeemableId;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getDiscountAmount() {
		return discountAmount;
	}

	public String getStartDateTZ() {
		return startDateTZ;
	}

	public String getEndDateTZ() {
		return endDateTZ;
	}

	public String getReadAt() {
		return readAt;
	}

	public void setReadAt(String readAt) {
		this.readAt = readAt;
	}
}
