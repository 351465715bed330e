/*
 * Holds a loyalty account's balance snapshot as parsed from a JSON response, with each field bound
 * to its JSON key by @SerializedName, plus two nested lists of Reward and Redeemable entries. The
 * static getAccountBalance builds a FetchAccountBalanceRequest aimed at this type, adds it to the
 * shared Volley queue and returns it at once. The parsed AccountBalance reaches the caller later,
 * through the listener it passed in. Redeemable rewrites its image and thumbnail paths on every
 * read, putting the resource prefix from AppSpecificConstatnts in front of values that are not
 * network URLs; the other accessors store and return values unchanged.
 */
package com.galberia.models;

import android.webkit.URLUtil;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.galberia.application.MyVolley;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.requests.FetchAccountBalanceRequest;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The counters are boxed Integer with no initial value, so a key missing from the response leaves
 * the field null. Unboxing such a value into an int, as in int n = getPointsBalance(), throws
 * NullPointerException, so check for null before doing arithmetic.
 */
public class AccountBalance implements Serializable {

	/**
	 * Kept as text, unlike the Integer counters around it, so a caller that needs a number has to
	 * parse it and handle a value that is not numeric.
	 */
	@SerializedName("banked_rewards")
	@Expose
	private String bankedRewards;
	@SerializedName("membership_level")
	@Expose
	private String membershipLevel;
	@SerializedName("membership_level_id")
	@Expose
	private Integer membershipLevelId;
	/**
	 * Typed Object, so the runtime class depends on what the parser built from the JSON value. The
	 * same holds for expiredMembershipLevel and initialVisits: test the type with instanceof
	 * before casting.
	 */
	@SerializedName("membership_program_id")
	@Expose
	private Object membershipProgramId;
	@SerializedName("net_balance")
	@Expose
	private Integer netBalance;
	@SerializedName("net_debits")
	@Expose
	private Integer netDebits;
	@SerializedName("pending_points")
	@Expose
	private Integer pendingPoints;
	@SerializedName("points_balance")
	@Expose
	private Integer pointsBalance;
	@SerializedName("signup_anniversary_day")
	@Expose
	private String signupAnniversaryDay;
	@SerializedName("total_credits")
	@Expose
	private Integer totalCredits;
	@SerializedName("total_debits")
	@Expose
	private Integer totalDebits;
	@SerializedName("total_point_credits")
	@Expose
	private Integer totalPointCredits;
	@SerializedName("total_redeemable_visits")
	@Expose
	private Integer totalRedeemableVisits;
	@SerializedName("expired_membership_level")
	@Expose
	private Object expiredMembershipLevel;
	@SerializedName("total_visits")
	@Expose
	private Integer totalVisits;
	@SerializedName("initial_visits")
	@Expose
	private Object initialVisits;
	@SerializedName("unredeemed_cards")
	@Expose
	private Integer unredeemedCards;

	/**
	 * Starts as an empty list, so a freshly built instance returns an empty list from getRewards
	 * rather than null. Only setRewards, or the parser writing an explicit value, can replace it.
	 */
	@SerializedName("rewards")
	@Expose
	private List<Reward> rewards = new ArrayList<Reward>();
	/**
	 * Starts empty for the same reason as rewards.
	 */
	@SerializedName("redeemables")
	@Expose
	private List<Redeemable> redeemables = new ArrayList<Redeemable>();

	/**
	 * 
	 * @return
	 * The bankedRewards
	 */
	public String getBankedRewards() {
		return bankedRewards;
	}

	/**
	 * 
	 * @param bankedRewards
	 * The banked_rewards
	 */
	public void setBankedRewards(String bankedRewards) {
		this.bankedRewards = bankedRewards;
	}

	/**
	 * 
	 * @return
	 * The membershipLevel
	 */
	public String getMembershipLevel() {
		return membershipLevel;
	}

	/**
	 * 
	 * @param membershipLevel
	 * The membership_level
	 */
	public void setMembershipLevel(String membershipLevel) {
		this.membershipLevel = membershipLevel;
	}

	/**
	 * 
	 * @return
	 * The membershipLevelId
	 */
	public Integer getMembershipLevelId() {
		return membershipLevelId;
	}

	/**
	 * 
	 * @param membershipLevelId
	 * The membership_level_id
	 */
	public void setMembershipLevelId(Integer membershipLevelId) {
		this.membershipLevelId = membershipLevelId;
	}

	/**
	 * 
	 * @return
	 * The membershipProgramId
	 */
	public Object getMembershipProgramId() {
		return membershipProgramId;
	}

	/**
	 * 
	 * @param membershipProgramId
	 * The membership_program_id
	 */
	public void setMembershipProgramId(Object membershipProgramId) {
		this.membershipProgramId = membershipProgramId;
	}

	/**
	 * 
	 * @return
	 * The netBalance
	 */
	public Integer getNetBalance() {
		return netBalance;
	}

	/**
	 * 
	 * @param netBalance
	 * The net_balance
	 */
	public void setNetBalance(Integer netBalance) {
		this.netBalance = netBalance;
	}

	/**
	 * 
	 * @return
	 * The netDebits
	 */
	public Integer getNetDebits() {
		return netDebits;
	}

	/**
	 * 
	 * @param netDebits
	 * The net_debits
	 */
	public void setNetDebits(Integer netDebits) {
		this.netDebits = netDebits;
	}

	/**
	 * 
	 * @return
	 * The pendingPoints
	 */
	public Integer getPendingPoints() {
		return pendingPoints;
	}

	/**
	 * 
	 * @param pendingPoints
	 * The pending_points
	 */
	public void setPendingPoints(Integer pendingPoints) {
		this.pendingPoints = pendingPoints;
	}

	/**
	 * 
	 * @return
	 * The pointsBalance
	 */
	public Integer getPointsBalance() {
		return pointsBalance;
	}

	/**
	 * 
	 * @param pointsBalance
	 * The points_balance
	 */
	public void setPointsBalance(Integer pointsBalance) {
		this.pointsBalance = pointsBalance;
	}

	/**
	 * 
	 * @return
	 * The signupAnniversaryDay
	 */
	public String getSignupAnniversaryDay() {
		return signupAnniversaryDay;
	}

	/**
	 * 
	 * @param signupAnniversaryDay
	 * The signup_anniversary_day
	 */
	public void setSignupAnniversaryDay(String signupAnniversaryDay) {
		this.signupAnniversaryDay = signupAnniversaryDay;
	}

	/**
	 * 
	 * @return
	 * The totalCredits
	 */
	public Integer getTotalCredits() {
		return totalCredits;
	}

	/**
	 * 
	 * @param totalCredits
	 * The total_credits
	 */
	public void setTotalCredits(Integer totalCredits) {
		this.totalCredits = totalCredits;
	}

	/**
	 * 
	 * @return
	 * The totalDebits
	 */
	public Integer getTotalDebits() {
		return totalDebits;
	}

	/**
	 * 
	 * @param totalDebits
	 * The total_debits
	 */
	public void setTotalDebits(Integer totalDebits) {
		this.totalDebits = totalDebits;
	}

	/**
	 * 
	 * @return
	 * The totalPointCredits
	 */
	public Integer getTotalPointCredits() {
		return totalPointCredits;
	}

	/**
	 * 
	 * @param totalPointCredits
	 * The total_point_credits
	 */
	public void setTotalPointCredits(Integer totalPointCredits) {
		this.totalPointCredits = totalPointCredits;
	}

	/**
	 * 
	 * @return
	 * The totalRedeemableVisits
	 */
	public Integer getTotalRedeemableVisits() {
		return totalRedeemableVisits;
	}

	/**
	 * 
	 * @param totalRedeemableVisits
	 * The total_redeemable_visits
	 */
	public void setTotalRedeemableVisits(Integer totalRedeemableVisits) {
		this.totalRedeemableVisits = totalRedeemableVisits;
	}

	/**
	 * 
	 * @return
	 * The expiredMembershipLevel
	 */
	public Object getExpiredMembershipLevel() {
		return expiredMembershipLevel;
	}

	/**
	 * 
	 * @param expiredMembershipLevel
	 * The expired_membership_level
	 */
	public void setExpiredMembershipLevel(Object expiredMembershipLevel) {
		this.expiredMembershipLevel = expiredMembershipLevel;
	}

	/**
	 * 
	 * @return
	 * The totalVisits
	 */
	public Integer getTotalVisits() {
		return totalVisits;
	}

	/**
	 * 
	 * @param totalVisits
	 * The total_visits
	 */
	public void setTotalVisits(Integer totalVisits) {
		this.totalVisits = totalVisits;
	}

	/**
	 * 
	 * @return
	 * The initialVisits
	 */
	public Object getInitialVisits() {
		return initialVisits;
	}

	/**
	 * 
	 * @param initialVisits
	 * The initial_visits
	 */
	public void setInitialVisits(Object initialVisits) {
		this.initialVisits = initialVisits;
	}

	/**
	 * 
	 * @return
	 * The unredeemedCards
	 */
	public Integer getUnredeemedCards() {
		return unredeemedCards;
	}

	/**
	 * 
	 * @param unredeemedCards
	 * The unredeemed_cards
	 */
	public void setUnredeemedCards(Integer unredeemedCards) {
		this.unredeemedCards = unredeemedCards;
	}

	/**
	 * 
	 * @return
	 * The rewards
	 */
	public List<Reward> getRewards() {
		// Returns the stored list itself, not a copy, so entries the caller adds or removes change
		// this object.
		return rewards;
	}

	/**
	 * 
	 * @param rewards
	 * The rewards
	 */
	public void setRewards(List<Reward> rewards) {
		// Keeps the caller's list by reference, and a null argument makes getRewards return null
		// from then on.
		this.rewards = rewards;
	}

	/**
	 * 
	 * @return
	 * The redeemables
	 */
	public List<Redeemable> getRedeemables() {
		// Returns the live list, as getRewards does, so changes by the caller show up in this
		// object.
		return redeemables;
	}

	/**
	 * 
	 * @param redeemables
	 * The redeemables
	 */
	public void setRedeemables(List<Redeemable> redeemables) {
		this.redeemables = redeemables;
	}


	/**
	 * Returns as soon as the request is queued, without waiting for the network. On success the
	 * request hands a parsed AccountBalance to listener; on failure errorListener receives the
	 * error. No token or context is passed in, unlike the history and card calls, so any
	 * credentials come from FetchAccountBalanceRequest or MyVolley.
	 */
	public static FetchAccountBalanceRequest<AccountBalance> getAccountBalance(
			Response.Listener<AccountBalance> listener,
			Response.ErrorListener errorListener) {

		RequestQueue lQueue = MyVolley.getRequestQueue();
		// The anonymous TypeToken subclass turns the target class into a java.lang.reflect.Type,
		// which is the form in which the request constructor takes its result type.
		Type lType = new TypeToken<AccountBalance>() {
		}.getType();
		FetchAccountBalanceRequest<AccountBalance> lRequest = new FetchAccountBalanceRequest<AccountBalance>(
				lType, listener, errorListener, Request.Priority.HIGH);
		lQueue.add(lRequest);

		// The returned request has already been added to the queue. Callers keep it only to cancel
		// or inspect it, and should not add it again.
		return lRequest;
	}

	/**
	 * A non-static inner class, so each Redeemable holds a reference to an enclosing
	 * AccountBalance. Outside code must create one as balance.new Redeemable(), and Java
	 * serialization of a Redeemable also writes that AccountBalance.
	 */
	public class Redeemable implements Serializable {

		public Boolean getApplicableAsLoyaltyRedemption() {
			return applicableAsLoyaltyRedemption;
		}
		public void setApplicableAsLoyaltyRedemption(
				Boolean applicableAsLoyaltyRedemption) {
			this.applicableAsLoyaltyRedemption = applicableAsLoyaltyRedemption;
		}
		
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		
		public String getRedeemableProperties() {
			return redeemableProperties;
		}

		public void setRedeemableProperties(String redeemableProperties) {
			this.redeemableProperties = redeemableProperties;
		}
		
		public Integer getDiscountAmount() {
			return discountAmount;
		}
		public void setDiscountAmount(Integer discountAmount) {
			this.discountAmount = discountAmount;
		}
		
		public String getDiscountChannel() {
			return discountChannel;
		}
		public void setDiscountChannel(String discountChannel) {
			this.discountChannel = discountChannel;
		}
		
		public Boolean getExpireRedemptionCodeWithRewardEndDate() {
			return expireRedemptionCodeWithRewardEndDate;
		}
		public void setExpireRedemptionCodeWithRewardEndDate(
				Boolean expireRedemptionCodeWithRewardEndDate) {
			this.expireRedemptionCodeWithRewardEndDate = expireRedemptionCodeWithRewardEndDate;
		}
		
		public Integer getId() {
			return id;
		}
		public void setId(Integer id) {
			this.id = id;
		}
		
		public String getImage() {
			// Values that already are http or https URLs are returned as they stand. Anything else
			// is treated as a relative path and gets the resource prefix in front, so "img/a.png"
			// becomes the prefix followed by "img/a.png". A null image comes back as null.
			if (image == null) {
				return null;
			}
			// The prefix and the stored value are joined with no separator in between, so any
			// slash has to come from one of them.
			return URLUtil.isNetworkUrl(image) ? image : AppSpecificConstatnts.getResourcePrefix() + image ;
		}
		public void setImage(String image) {
			// Stores the value exactly as given. The prefix is added only when the value is read,
			// so the field always keeps the raw server path.
			this.image = image;
		}
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		
		public Integer getPoints() {
			return points;
		}
		public void setPoints(Integer points) {
			this.points = points;
		}
		
		public Integer getRedeemableId() {
			return redeemableId;
		}
		public void setRedeemableId(Integer redeemableId) {
			this.redeemableId = redeemableId;
		}
		
		public Integer getRedemptionExpiry() {
			return redemptionExpiry;
		}
		public void setRedemptionExpiry(Integer redemptionExpiry) {
			this.redemptionExpiry = redemptionExpiry;
		}
		
		public String getThumbImage() {
			// Same rule as getImage: network URLs pass through, other values get the resource
			// prefix, and null comes back as null.
			if (thumbImage == null) {
				return null;
			}
			// The thumbnail and the full image are resolved separately, so one can be a network
			// URL while the other is a relative path.
			return URLUtil.isNetworkUrl(thumbImage) ? thumbImage :AppSpecificConstatnts.getResourcePrefix()+ thumbImage;
		}
		public void setThumbImage(String thumbImage) {
			this.thumbImage = thumbImage;
		}
		@SerializedName("applicable_as_loyalty_redemption")
		@Expose
		private Boolean applicableAsLoyaltyRedemption;
		@SerializedName("description")
		@Expose
		private String description;
		@SerializedName("redeemable_properties")
		@Expose
		private String redeemableProperties;
		@SerializedName("discount_amount")
		@Expose
		private Integer discountAmount;
		@SerializedName("discount_channel")
		@Expose
		private String discountChannel;
		@SerializedName("expire_redemption_code_with_reward_end_date")
		@Expose
		private Boolean expireRedemptionCodeWithRewardEndDate;
		/**
		 * The JSON keys "id" and "redeemable_id" are bound to two separate fields, and the parser
		 * fills each one independently.
		 */
		@SerializedName("id")
		@Expose
		private Integer id;
		@SerializedName("image")
		@Expose
		private String image;
		@SerializedName("name")
		@Expose
		private String name;
		@SerializedName("points")
		@Expose
		private Integer points;
		@SerializedName("redeemable_id")
		@Expose
		private Integer redeemableId;
		@SerializedName("redemption_expiry")
		@Expose
		private Integer redemptionExpiry;
		@SerializedName("thumb_image")
		@Expose
		private String thumbImage;

	}

	/**
	 * Also a non-static inner class: each Reward keeps a reference to an enclosing AccountBalance,
	 * is created as balance.new Reward() outside this class, and carries that AccountBalance with
	 * it when serialized.
	 */
	public class Reward implements Serializable {

		public Integer getBusinessId() {
			return businessId;
		}
		public void setBusinessId(Integer businessId) {
			this.businessId = businessId;
		}
		
		/**
		 * endDate and endDateTz are typed Object, while startDate and startDateTz are String.
		 * Check the runtime type of the end values before using them as text.
		 */
		public Object getEndDate() {
			return endDate;
		}
		public void setEndDate(Object endDate) {
			this.endDate = endDate;
		}
		
		public Object getEndDateTz() {
			return endDateTz;
		}
		public void setEndDateTz(Object endDateTz) {
			this.endDateTz = endDateTz;
		}
		
		public Object getGamingLevelId() {
			return gamingLevelId;
		}
		public void setGamingLevelId(Object gamingLevelId) {
			this.gamingLevelId = gamingLevelId;
		}
		
		public String getGiftedForType() {
			return giftedForType;
		}
		public void setGiftedForType(String giftedForType) {
			this.giftedForType = giftedForType;
		}
		
		public String getGiftReason() {
			return giftReason;
		}
		public void setGiftReason(String giftReason) {
			this.giftReason = giftReason;
		}
		
		public Integer getId() {
			return id;
		}
		public void setId(Integer id) {
			this.id = id;
		}
		
		/**
		 * Returns the live list of untyped location entries. Callers must test each element's type
		 * before using it.
		 */
		public List<Object> getLocationIds() {
			return locationIds;
		}

		public void setLocationIds(List<Object> locationIds) {
			this.locationIds = locationIds;
		}

		public Object getReadAt() {
			return readAt;
		}
		public void setReadAt(Object readAt) {
			this.readAt = readAt;
		}
		public Integer getRedeemableId() {
			return redeemableId;
		}
		public void setRedeemableId(Integer redeemableId) {
			this.redeemableId = redeemableId;
		}
		
		public String getStartDate() {
			return startDate;
		}
		public void setStartDate(String startDate) {
			this.startDate = startDate;
		}
		
		public String getStartDateTz() {
			return startDateTz;
		}
		public void setStartDateTz(String startDateTz) {
			this.startDateTz = startDateTz;
		}
		@SerializedName("business_id")
		@Expose
		private Integer businessId;
		@SerializedName("end_date")
		@Expose
		private Object endDate;
		@SerializedName("end_date_tz")
		@Expose
		private Object endDateTz;
		@SerializedName("gaming_level_id")
		@Expose
		private Object gamingLevelId;
		@SerializedName("gifted_for_type")
		@Expose
		private String giftedForType;
		@SerializedName("gift_reason")
		@Expose
		private String giftReason;
		@SerializedName("id")
		@Expose
		private Integer id;
		@SerializedName("location_ids")
		@Expose
		private List<Object> locationIds = new ArrayList<Object>();
		public List<Object> getExternalStoreNumbers() {
			// Returns the stored list itself, so edits made by the caller change this Reward.
			return externalStoreNumbers;
		}
		public void setExternalStoreNumbers(List<Object> externalStoreNumbers) {
			this.externalStoreNumbers = externalStoreNumbers;
		}

		@SerializedName("external_store_numbers")
		@Expose
		private List<Object> externalStoreNumbers = new ArrayList<Object>();
		@SerializedName("read_at")
		@Expose
		private Object readAt;
		@SerializedName("redeemable_id")
		@Expose
		private Integer redeemableId;
		@SerializedName("start_date")
		@Expose
		private String startDate;
		@SerializedName("start_date_tz")
		@Expose
		private String startDateTz;

	}
}
