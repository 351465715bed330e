/*
 * Gson model of the result of a reward redemption, extending BusinessObject with status, tracking
 * code, points, expiry and background image fields. The static redeemCard overloads pass their
 * arguments to RedeemCardRequest.redeemCard and return whatever it returns. Overloads without a
 * location id pass null for it. The additional_properties string is forwarded only by the
 * overloads that take it. The URL getters add the app resource prefix to relative paths, as in
 * MembershipLevel.
 */
package com.galberia.models;

import android.content.Context;
import android.location.Location;
import android.webkit.URLUtil;

import com.google.gson.annotations.SerializedName;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.requests.RedeemCardRequest;

import java.net.HttpURLConnection;

public class RedeemInfo extends BusinessObject {
	private static final long serialVersionUID = -3812140524860426082L;

	@SerializedName("code_status")
	private String codeStatus;

	@SerializedName("internal_tracking_code")
	private String trackingCode;

	@SerializedName("redemption_bg_url")
	private String bgURL;

	@SerializedName("created_at")
	private String createdAt;

	@SerializedName("redemption_message")
	private String redemptionMsg;

	@SerializedName("updated_at")
	private String updatedAt;

	/**
	 * Both point counts are doubles, so fractional values from the JSON are kept.
	 */
	@SerializedName("points_requested")
	private double pointsRequested;

	@SerializedName("redeemed_points")
	private double redeemedPoints;

	@SerializedName("expiring_on")
	private String expiringOn;

	@SerializedName("redeemed_item")
	private String redeemedRewardName;

	/**
	 * Defaults to 0 when the key is absent. Gson writes the raw JSON number here directly, without
	 * going through setExpiryTime.
	 */
	@SerializedName("redemption_expiry")
	private int expiryTime=0;

	@SerializedName("id")
	private String id;

	@SerializedName("redeemable_id")
	private String redeemableId;

	@SerializedName("redemption_bg_original_url")
	private String redemptionBgOriginalUrl;

	/**
	 * Not mapped by annotation and only set through its setter; nothing here opens or closes the
	 * connection.
	 */
	private HttpURLConnection httpURLConnection;


	/**
	 * Redeems a card without a location id.
	 *
	 * @return instance of RedeemInfo class
	 */
	public static RedeemInfo redeemCard(Context context, int businessId, Location userLoc, double pointsPaidFor, int redeemableId, int rewardId) {
		// Forwards to the location-aware overload with a null location id.
		return redeemCard(context, null, businessId, userLoc, pointsPaidFor, redeemableId, rewardId);
	}

	/**
	 * Redeems a card through {@link RedeemCardRequest}.
	 *
	 * @return instance of RedeemInfo class
	 */
	public static RedeemInfo redeemCard(Context context, String locationId, int businessId, Location userLoc, double pointsPaidFor, int redeemableId, int rewardId) {
		return RedeemCardRequest.redeemCard(context, locationId, businessId, userLoc, pointsPaidFor, redeemableId, rewardId);
	}

	/**
	 * Same as the six-argument form, but also forwards additional_properties, again with a null
	 * location id.
	 */
	public static RedeemInfo redeemCard(Context context, int businessId, Location userLoc, double pointsPaidFor, int redeemableId, int rewardId, String additional_properties) {
		return redeemCard(context, null, businessId, userLoc, pointsPaidFor, redeemableId, rewardId, additional_properties);
	}

	public static RedeemInfo redeemCard(Context context, String locationId, int businessId, Location userLoc, double pointsPaidFor, int redeemableId, int rewardId, String additional_properties) {
		return RedeemCardRequest.redeemCard(context, locationId, businessId, userLoc, pointsPaidFor, redeemableId, rewardId, additional_properties);
	}

	public String getRedemptionBgOriginalUrl() {
		if (redemptionBgOriginalUrl == null) {
			return null;
		}
		// Same rule as getBgURL: null stays null, network URLs pass through, and other values get
		// the resource prefix.
		return URLUtil.isNetworkUrl(redemptionBgOriginalUrl) ? redemptionBgOriginalUrl : AppSpecificConstatnts.getResourcePrefix() + redemptionBgOriginalUrl;
	}

	public void setRedemptionBgOriginalUrl(String redemptionBgOriginalUrl) {
		this.redemptionBgOriginalUrl = redemptionBgOriginalUrl;
	}

	public String getRedeemableId() {
		return redeemableId;
	}

	public void setRedeemableId(String redeemableId) {
		this.redeemableId = redeemableId;
	}

	public HttpURLConnection getHttpURLConnection() {
		return httpURLConnection;
	}

	public void setHttpURLConnection(HttpURLConnection httpURLConnection) {
		this.httpURLConnection = httpURLConnection;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTrackingCode() {
		return trackingCode;
	}

	public void setTrackingCode(String trackingCode) {
		this.trackingCode = trackingCode;
	}

	public String getBgURL() {
		if (bgURL == null) {
			return null;
		}
		return URLUtil.isNetworkUrl(bgURL) ? bgURL : AppSpecificConstatnts.getResourcePrefix() + bgURL;
	}

	public void setBgURL(String bgURL) {
		this.bgURL = bgURL;
	}

	public int getExpiryTime() {
		// The unit depends on the source: a parsed value is the raw JSON number, while a value
		// from setExpiryTime is in milliseconds.
		return expiryTime;
	}

	public void setExpiryTime(int expiryTime) {
		// Multiplies by 60000, so 5 is stored as 300000. Inputs above 35791 overflow int, since
		// 35792 * 60000 exceeds 2147483647.
		this.expiryTime = expiryTime * 60 * 1000;
	}

	public String getRedemptionMsg() {
		return redemptionMsg;
	}

	public void setRedemptionMsg(String redemptionMsg) {
		this.redemptionMsg = redemptionMsg;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public double getPointsRequested() {
		return pointsRequested;
	}

	public void setPointsRequested(double pointsRequested) {
		this.pointsRequested = pointsRequested;
	}

	public double getRedeemedPoints() {
		return redeemedPoints;
	}

	public void setRedeemedPoints(double redeemedPoints) {
		this.redeemedPoints = redeemedPoints;
	}

	public String getCodeStatus() {
		return codeStatus;
	}

	public void setCodeStatus(String codeStatus) {
		this.codeStatus = codeStatus;
	}

	public String getExpiringOn() {
		return expiringOn;
	}

	public void setExpiringOn(String expiringOn) {
		this.expiringOn = expiringOn;
	}

	public String getRedeemedRewardName() {
		return redeemedRewardName;
	}

	public void setRedeemedRewardName(String redeemedRewardName) {
		this.redeemedRewardName = redeemedRewardName;
	}
}
