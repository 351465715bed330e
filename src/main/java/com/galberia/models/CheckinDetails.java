/*
 * Gson-mapped model of one checkin, plus static helpers that talk to the server about checkins.
 * Reads go through getCheckins, which answers from the app cache when the app's checkin-dirty flag
 * is clear and the cached text is non-empty, and otherwise enqueues a request on the shared Volley
 * queue. Each addCheckins overload builds a string parameter map through putParamInMap, hands it
 * to CreateCheckinRequest and returns the CheckinDetails that call gives back. The remaining
 * helpers build feedback, referral and referral-update requests, and their results reach the
 * caller's listeners.
 */
package com.galberia.models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.requests.CheckinRequest;
import com.galberia.requests.CreateCheckinRequest;
import com.galberia.requests.CreateFeedbackRequest;
import com.galberia.requests.GetReferFriendRequest;
import com.galberia.requests.UpdateCheckinReferralsRequest;
import com.galberia.requests.UpdateFeedbackRequest;
import com.galberia.services.CacheOnApp;
import com.galberia.services.JSONParser;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CheckinDetails extends BusinessObject {

	/**
	 * Not read from JSON directly: getChekinStatus derives one of these from the raw status text.
	 */
	public enum CheckinStatus {
		REFERRAL, GIFT, LOYALTY
	}

	private static final long serialVersionUID = -3059253392760618781L;
	/**
	 * Boxed Boolean, so it stays null when the JSON has no first_galberia_at_business key;
	 * isFirstGalberia then returns null, and unboxing that at a caller would throw.
	 */
	@SerializedName("first_galberia_at_business")
	private Boolean first_galberia_at_business;
	@SerializedName("first_checkin_message")
	private String firstCheckinMsg;
	@SerializedName("current_membership_level")
	private String currentMembershipLevel;
	/**
	 * Primitive counts default to 0 when their keys are absent from the JSON.
	 */
	@SerializedName("points_available")
	private int pointsAvailable;
	@SerializedName("points_earned")
	private int pointsEarned;
	@SerializedName("receipt_picture_url")
	private String reciptPictureUrl;
	@SerializedName("max_rating")
	private int maxRating;
	@SerializedName("allows_rating")
	private boolean isRatingAllowed;
	@SerializedName("location_name")
	private String locationName;
	@SerializedName("id")
	private String chekinId;
	@SerializedName("location_id")
	private String locationId;
	@SerializedName("business_id")
	private String businessId;
	/**
	 * Filled from the pending_refresh key, not from a key matching the field name.
	 */
	@SerializedName("pending_refresh")
	private boolean isCheckinAmountPending;
	@SerializedName("for_referring_full_name")
	private String referralName;
	@SerializedName("created_at")
	private String createdAt;
	/**
	 * Kept as the raw server text; the getter turns it into a CheckinStatus on each call.
	 */
	@SerializedName("status")
	private String chekinStatus;
	@SerializedName("share_message")
	private String sharingMsg;
	@SerializedName("scheduled_expiry_on")
	private String scheduled_expiry_on;
	private String userId;
	private String payloadMessage;
	@SerializedName("survey_url")
	private String surveyUrl;
	private HttpURLConnection httpURLConnection;

	public int getMaxRating() {
		return maxRating;
	}

	public void setMaxRating(int maxRating) {
		this.maxRating = maxRating;
	}

	public boolean isRatingAllowed() {
		return isRatingAllowed;
	}

	public void setRatingAllowed(boolean isRatingAllowed) {
		this.isRatingAllowed = isRatingAllowed;
	}

	public String getCurrentMembershipLevel() {
		return currentMembershipLevel;
	}

	public void setCurrentMembershipLevel(String currentMembershipLevel) {
		this.currentMembershipLevel = currentMembershipLevel;
	}

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getReferralName() {
		return referralName;
	}

	public void setReferralName(String referralName) {
		this.referralName = referralName;
	}

	public String getCheckinId() {
		return chekinId;
	}

	public void setCheckinId(String chekinId) {
		this.chekinId = chekinId;
	}

	public String getLocationId() {
		return locationId;
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public String getSharingMsg() {
		return sharingMsg;
	}

	public void setSharingMsg(String sharingMsg) {
		this.sharingMsg = sharingMsg;
	}

	public boolean isCheckinAmountPending() {
		return isCheckinAmountPending;
	}

	public void setCheckinAmountPending(boolean isCheckinAmountPending) {
		this.isCheckinAmountPending = isCheckinAmountPending;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@SuppressLint("DefaultLocale")
	public CheckinStatus getChekinStatus() {
		// Compares the lowercased text: "referral" gives REFERRAL, "gift" gives GIFT, and anything
		// else, including null or an unknown word, falls through to LOYALTY. For example "Gift"
		// becomes "gift" and yields GIFT, while "Loyalty" yields LOYALTY.
		return chekinStatus != null && chekinStatus.toString().toLowerCase().compareTo("referral") == 0
				? CheckinStatus.REFERRAL
				: chekinStatus != null && chekinStatus.toString().toLowerCase().compareTo("gift") == 0
						? CheckinStatus.GIFT
						: CheckinStatus.LOYALTY;
	}

	public void setChekinStatus(String chekinStatus) {
		this.chekinStatus = chekinStatus;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public String getReciptPictureUrl() {
		return reciptPictureUrl;
	}

	public void setReciptPictureUrl(String reciptPictureUrl) {
		this.reciptPictureUrl = reciptPictureUrl;
	}

	public static void getCheckins(final Context context, Response.Listener<ArrayList<CheckinDetails>> listener,
			final Response.ErrorListener errorListener) {
		Log.e("Checkin Details", "Checkin Details");
		// The cast requires the app's Application class to be GalberiaApplication; any other type
		// throws ClassCastException here.
		GalberiaApplication PA = (GalberiaApplication) context.getApplicationContext();
		String authToken = PA.getAuthToken();
		// With no auth token the listener is called at once, on the calling thread, with null
		// instead of a list, and nothing is queued, so callers must handle a null result.
		if (authToken == null) {
			listener.onResponse(null);
		} else {
			// The cache is consulted only while checkins are not marked dirty; a dirty flag always
			// forces the network path.
			if (!GalberiaApplication.getAppliation().isCheckinDirty()) {
				String jsonData = CacheOnApp.getInstance().fetch(AppSpecificConstatnts.FILE_User_Checkins);
				// A null or empty cache entry falls through to the network; a hit parses the
				// cached JSON and returns without queueing, so the listener again runs
				// synchronously.
				if (jsonData != null && jsonData.length() > 0) {
					listener.onResponse(JSONParser.getCheckins(jsonData));
					return;
				}
			}
			RequestQueue queue = MyVolley.getRequestQueue();
			// The request gets only the two callbacks, so fetching and parsing happen inside
			// CheckinRequest; errorListener is used only on this network path.
			CheckinRequest<ArrayList<CheckinDetails>> lRequest = new CheckinRequest<ArrayList<CheckinDetails>>(listener,
					errorListener);
			queue.add(lRequest);
		}
	}

	/**
	 * Method for RestClientCheckins Request Model without imageurl.
	 */
	public static CheckinDetails addCheckins(final Context context, int businessId, int cardId, String UUID,
			String major, String minor, String gps_accuracy) {
		// Beacon checkin: null beacon values or accuracy leave their keys out, and gps_accuracy is
		// sent exactly as given, unlike the Location overloads, which scale it.
		Map<String, String> params = new HashMap<String, String>();
		putParamInMap("business_id", Integer.toString(businessId), params);
		putParamInMap("card_id", Integer.toString(cardId), params);
		putParamInMap("beacon_uuid", UUID, params);
		putParamInMap("beacon_major", major, params);
		putParamInMap("beacon_minor", minor, params);
		putParamInMap("gps_accuracy", gps_accuracy, params);
		return CreateCheckinRequest.addCheckins(context, params);

	}

	/**
	 * Method for RestClient Checkins Request Model with imageurl. without
	 * location.
	 */
	public static CheckinDetails addCheckins(final Context context, int businessId, int cardId, String locationId,
			String imageurl, String description) {
		// Receipt checkin without location; the description argument is sent under receipt_amount.
		Map<String, String> params = new HashMap<String, String>();
		putParamInMap("business_id", Integer.toString(businessId), params);
		putParamInMap("card_id", Integer.toString(cardId), params);
		putParamInMap("location_id", locationId, params);
		putParamInMap("receipt_url", imageurl, params);
		putParamInMap("receipt_amount", description, params);
		return CreateCheckinRequest.addCheckins(context, params);
	}

	/**
	 * Method for RestClient Checkins Request Model with imageurl.
	 */
	public static CheckinDetails addCheckins(final Context context, int businessId, int cardId, String locationId,
			Location currentLocation, String imageurl, String description) {
		Map<String, String> params = new HashMap<String, String>();
		putParamInMap("business_id", Integer.toString(businessId), params);
		putParamInMap("card_id", Integer.toString(cardId), params);
		putParamInMap("location_id", locationId, params);
		putParamInMap("receipt_url", imageurl, params);
		putParamInMap("receipt_amount", description, params);
		// Location keys are added only when a location is given. Accuracy is multiplied by 1.09
		// and truncated toward zero, so 20.0 becomes 21.8 and is sent as "21"; latitude and
		// longitude use Java's default double-to-string form.
		if (currentLocation != null) {
			int gpsAccuracyForReq = (int) ((float) (currentLocation.getAccuracy()) * 1.09f);
			putParamInMap("latitude", "" + currentLocation.getLatitude(), params);
			putParamInMap("longitude", "" + currentLocation.getLongitude(), params);
			putParamInMap("gps_accuracy", "" + gpsAccuracyForReq, params);
		}
		return CreateCheckinRequest.addCheckins(context, params);
	}

	/**
	 * Checkin from a scanned QR code or bar code.
	 */
	public static CheckinDetails addCheckins(final Context context, int businessId, int cardId, String locationId,
			String decoded, String barCode, String receiptAmount, boolean manualCheckin) {
		// manualCheckin is always sent, as "true" or "false", while a null locationId, decoded,
		// barCode or receiptAmount leaves its key out.
		Map<String, String> params = new HashMap<String, String>();
		putParamInMap("business_id", Integer.toString(businessId), params);
		putParamInMap("card_id", Integer.toString(cardId), params);
		putParamInMap("location_id", locationId, params);
		putParamInMap("qr_decoded", decoded, params);
		putParamInMap("bar_code", barCode, params);
		putParamInMap("receipt_amount", receiptAmount, params);
		putParamInMap("manual", String.valueOf(manualCheckin), params);
		return CreateCheckinRequest.addCheckins(context, params);
	}

	/**
	 * Checkin from a scanned QR code or bar code, with the given location.
	 */
	public static CheckinDetails addCheckins(final Context context, int businessId, int cardId, String locationId,
			Location currentLocation, String decoded, String barCode, String receiptAmount, boolean manualCheckin) {
		Map<String, String> params = new HashMap<String, String>();
		putParamInMap("business_id", Integer.toString(businessId), params);
		putParamInMap("card_id", Integer.toString(cardId), params);
		putParamInMap("location_id", locationId, params);
		putParamInMap("qr_decoded", decoded, params);
		putParamInMap("bar_code", barCode, params);
		putParamInMap("receipt_amount", receiptAmount, params);
		putParamInMap("manual", String.valueOf(manualCheckin), params);
		// Same accuracy scaling as the receipt overload: 5.0 becomes 5.45 and is sent as "5".
		if (currentLocation != null) {
			int gpsAccuracyForReq = (int) ((float) (currentLocation.getAccuracy()) * 1.09f);
			putParamInMap("latitude", "" + currentLocation.getLatitude(), params);
			putParamInMap("longitude", "" + currentLocation.getLongitude(), params);
			putParamInMap("gps_accuracy", "" + gpsAccuracyForReq, params);
		}
		return CreateCheckinRequest.addCheckins(context, params);
	}

	/**
	 * Checkin from a scanned QR code or bar code; without a location the
	 * application's last known location is used.
	 */
	public static CheckinDetails addCheckins(final Context context, int businessId, int cardId, Location currentLocation,
			String decoded, String barCode, String receiptAmount, Boolean manualCheckin) {
		// A null argument falls back to the application's stored location; if that is null too, no
		// latitude, longitude or gps_accuracy keys are sent. This overload never sends
		// location_id.
		if (currentLocation == null) {
			currentLocation = GalberiaApplication.getAppliation().getLocation();
		}
		Map<String, String> params = new HashMap<String, String>();
		if (currentLocation != null) {
			int gpsAccuracyForReq = (int) ((float) (currentLocation.getAccuracy()) * 1.09f);
			putParamInMap("latitude", "" + currentLocation.getLatitude(), params);
			putParamInMap("longitude", "" + currentLocation.getLongitude(), params);
			putParamInMap("gps_accuracy", "" + gpsAccuracyForReq, params);
		}
		putParamInMap("business_id", Integer.toString(businessId), params);
		putParamInMap("card_id", Integer.toString(cardId), params);
		putParamInMap("qr_decoded", decoded, params);
		putParamInMap("bar_code", barCode, params);
		putParamInMap("qr_decoded", decoded, params);
		putParamInMap("bar_code", barCode, params);
		putParamInMap("receipt_amount", receiptAmount, params);
		putParamInMap("manual", String.valueOf(manualCheckin), params);
		return CreateCheckinRequest.addCheckins(context, params);
	}

	/**
	 * Skips only null values, so an absent argument leaves no key at all; empty strings are still
	 * put, and a repeated key overwrites the earlier value as HashMap.put does.
	 */
	private static void putParamInMap(String key, String value, Map<String, String> params) {
		if (value != null) {
			params.put(key, value);
		}
	}

	public static void updateCheckins(final Context context, String message, String origin, String beaconUuid,
			String facebookAccTokenId, Response.Listener<Feedback> successCallBack,
			Response.ErrorListener errorCallBack, String photoUrl, String videoUrl) {
		// Queues a feedback request at HIGH priority; the anonymous TypeToken subclass captures
		// Feedback as the type the request produces, and the result reaches successCallBack or
		// errorCallBack later, not on return.
		RequestQueue volleyQueue = MyVolley.getRequestQueue();

		Type responseType = new TypeToken<Feedback>() {
		}.getType();

		CreateFeedbackRequest<Feedback> checkinsRequest = new CreateFeedbackRequest<Feedback>(context, message, origin,
				beaconUuid, facebookAccTokenId, responseType, successCallBack, errorCallBack, Request.Priority.HIGH,
				photoUrl, videoUrl);

		volleyQueue.add(checkinsRequest);

	}

	public static void updateFeedbackRequestAmazon(final Context context, String checkinId, String photoUrl,
			String videoUrl, Response.Listener<Feedback> successCallBack, Response.ErrorListener errorCallBack) {
		// Like updateCheckins, but targets an existing checkin id and carries only the photo and
		// video URLs, in an UpdateFeedbackRequest.
		RequestQueue volleyQueue = MyVolley.getRequestQueue();

		Type responseType = new TypeToken<Feedback>() {
		}.getType();

		UpdateFeedbackRequest<Feedback> checkinsRequest = new UpdateFeedbackRequest<Feedback>(context, checkinId,
				photoUrl, videoUrl, responseType, successCallBack, errorCallBack, Request.Priority.HIGH);

		volleyQueue.add(checkinsRequest);
	}

	public static void getRefferalFriends(final Context con, String ReferrralToId,
			Response.Listener<String> successCallBack, Response.ErrorListener errorCallBack) {

		// The response type is plain String, so successCallBack receives the request's text
		// result; the true flag is passed to GetReferFriendRequest unchanged.
		RequestQueue volleyQueue = MyVolley.getRequestQueue();
		Type responseType = new TypeToken<String>() {
		}.getType();

		GetReferFriendRequest lRequest = new GetReferFriendRequest(con, true, ReferrralToId, responseType,
				successCallBack, errorCallBack, Request.Priority.HIGH);
		volleyQueue.add(lRequest);
	}

	public static HttpURLConnection updateCheckinsReferrals(final Context context, String checkinId,
			String referredTo) {
		// Unlike the Volley helpers above, this hands back the HttpURLConnection produced by
		// UpdateCheckinReferralsRequest directly rather than reporting through callbacks.
		return UpdateCheckinReferralsRequest.UpdateCheckinReferrals(context, checkinId, referredTo);

	}

	public Boolean isFirstGalberia() {
		return first_galberia_at_business;
	}

	public void setFirstGalberiaAtBusiness(Boolean isFirstGalberia) {
		first_galberia_at_business = isFirstGalberia;
	}

	public int getPointsAvailable() {
		return pointsAvailable;
	}

	public void setPointsAvailable(int pointsAvailable) {
		this.pointsAvailable = pointsAvailable;
	}

	public int getPointsEarned() {
		return pointsEarned;
	}

	public void setPointsEarned(int pointsEarned) {
		this.pointsEarned = pointsEarned;
	}

	public String getFirstCheckinMsg() {
		return firstCheckinMsg;
	}

	public void setFirstCheckinMsg(String firstCheckinMsg) {
		this.firstCheckinMsg = firstCheckinMsg;
	}

	public HttpURLConnection getHttpURLConnection() {
		return httpURLConnection;
	}

	public void setHttpURLConnection(HttpURLConnection httpURLConnection) {
		this.httpURLConnection = httpURLConnection;
	}

	public String getPayloadMessage() {
		return payloadMessage;
	}

	public void setPayloadMessage(String payloadMessage) {
		this.payloadMessage = payloadMessage;
	}

	public String getSurveyUrl() {
		return surveyUrl;
	}

	public void setSurveyUrl(String surveyUrl) {
		this.surveyUrl = surveyUrl;
	}

	public String getScheduled_expiry_on() {
		return scheduled_expiry_on;
	}

	public void setScheduled_expiry_on(String scheduled_expiry_on) {
		this.scheduled_expiry_on = scheduled_expiry_on;
	}

}
