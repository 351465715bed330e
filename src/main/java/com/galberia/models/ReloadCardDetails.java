/*
 * Models a reloadable card's state as Gson parses it from a response: status, identifiers, design,
 * last fetched balance and timestamps. Getters and setters pass values through unchanged. The
 * static reloadCard method builds a high-priority ReloadCardRequest from payment details and puts
 * it on the app-wide Volley queue. The request is typed to parse its response back into a
 * ReloadCardDetails, and that object is handed to the caller's listener.
 */
package com.galberia.models;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.galberia.application.MyVolley;
import com.galberia.requests.ReloadCardRequest;

import java.io.Serializable;
import java.lang.reflect.Type;

public class ReloadCardDetails implements Serializable {

	private static final long serialVersionUID = -4375858550776784674L;

	/**
	 * Starts as an empty string, so a parsed object whose JSON omits "type" still returns a
	 * non-null value from getType.
	 */
	@SerializedName("type")
	private String type = "";

	@SerializedName("status")
	private String status;
	
	@SerializedName("uuid")
	private String uuid;

	/**
	 * Primitive int, so it reads 0 when the key is absent, and 0 cannot be told apart from a real
	 * zero.
	 */
	@SerializedName("design_id")
	private int designId;

	/**
	 * Also a primitive int that defaults to 0 when missing; it is set from "last_fetched_amount"
	 * and stored as a whole number.
	 */
	@SerializedName("last_fetched_amount")
	private int lastFetchedAmount;

	@SerializedName("card_background_image")
	private String cardBackgroundImage;

	@SerializedName("card_number")
	private String cardNumber;

	@SerializedName("last_fetched_at")
	private String lastFetchedAt;

	@SerializedName("updated_at")
	private String UpdatedAt;

	@SerializedName("created_at")
	private String createdAt;

	public String getCardBackgroundImage() {
		return cardBackgroundImage;
	}

	public void setCardBackgroundImage(String cardBackgroundImage) {
		this.cardBackgroundImage = cardBackgroundImage;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public int getDesignId() {
		return designId;
	}

	public void setDesignId(int designId) {
		this.designId = designId;
	}

	public int getLastFetchedAmount() {
		return lastFetchedAmount;
	}

	public void setLastFetchedAmount(int lastFetchedAmount) {
		this.lastFetchedAmount = lastFetchedAmount;
	}

	public String getLastFetchedAt() {
		return lastFetchedAt;
	}

	public void setLastFetchedAt(String lastFetchedAt) {
		this.lastFetchedAt = lastFetchedAt;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUpdatedAt() {
		return UpdatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		UpdatedAt = updatedAt;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	

	/**
	 * Makes no network call of its own. It builds the request, enqueues it and returns it at once.
	 * The result or failure arrives later through listener or errorListener, and the returned
	 * request lets the caller keep a handle, for example to cancel it.
	 */
	public static ReloadCardRequest<ReloadCardDetails> reloadCard(Context con, String giftCardId,
			String paymentMethodNonce, String amount, String ccType, String cardholderName, String expDate,
			Response.Listener<ReloadCardDetails> listener, Response.ErrorListener errorListener) {

		RequestQueue queue = MyVolley.getRequestQueue();
		// The anonymous TypeToken subclass captures ReloadCardDetails as a reflective Type, so the
		// request knows what class to parse the response into.
		Type type = new TypeToken<ReloadCardDetails>() {
		}.getType();
		ReloadCardRequest<ReloadCardDetails> lRequest = new ReloadCardRequest<ReloadCardDetails>(con, type, giftCardId,
				paymentMethodNonce, amount, ccType, cardholderName, expDate, listener, errorListener,
				Request.Priority.HIGH);
		// Adding the request to the queue is what schedules it. The listeners run only after this
		// method has returned.
		queue.add(lRequest);
		return lRequest;
	}
}
