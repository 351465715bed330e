/*
 * Holds the details of a stored-value card returned after linking an existing card, each field
 * bound to its JSON key by @SerializedName. The static addExistingCard sends the card number, epin
 * and design id in an AddExistingCardRequest on the shared Volley queue at HIGH priority. It
 * returns the request at once and hands the parsed details to the listener later.
 */
package com.galberia.models;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.galberia.application.MyVolley;
import com.galberia.requests.AddExistingCardRequest;

import java.io.Serializable;
import java.lang.reflect.Type;

public class AddExistingCardDetails implements Serializable {

	/**
	 * A fixed serialization identifier. Changing it makes instances written earlier unreadable by
	 * Java serialization.
	 */
	private static final long serialVersionUID = -7215765784240442955L;
	@SerializedName("card_background_image")
	private String cardBackgroundImage;
	@SerializedName("card_number")
	private String cardNumber;
	@SerializedName("created_at")
	private String createdAt;
	/**
	 * designId and lastFetchedAmount are primitive int, so a missing key leaves 0, which cannot be
	 * told apart from a real zero.
	 */
	@SerializedName("design_id")
	private int designId;
	@SerializedName("last_fetched_amount")
	private int lastFetchedAmount;
	@SerializedName("last_fetched_at")
	private String lastFetchedAt;
	@SerializedName("status")
	private String status;
	/**
	 * Starts as an empty string, so getType on a new instance returns "" rather than null unless
	 * the setter or the parser writes null.
	 */
	@SerializedName("type")
	private String type = "";
	/**
	 * The capitalised field name is bound to the key updated_at. The setter assigns it without
	 * this., which works because the parameter name differs in case.
	 */
	@SerializedName("updated_at")
	private String UpdatedAt;
	@SerializedName("uuid")
	private String uuid;
	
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
	 * designId arrives here as a String, while the parsed response stores it as an int. The epin
	 * is passed only to the request and is not kept on this object.
	 */
	public static AddExistingCardRequest<AddExistingCardDetails> addExistingCard(
			Context con,String cardNumber,String epin,String designId,
			Response.Listener<AddExistingCardDetails> listener,
			Response.ErrorListener errorListener) {

		    RequestQueue lQueue = MyVolley.getRequestQueue();
			Type lType = new TypeToken<AddExistingCardDetails>() {
			}.getType();
			AddExistingCardRequest<AddExistingCardDetails> lRequest = new AddExistingCardRequest<AddExistingCardDetails>(
					con,lType, cardNumber, epin, designId, listener, errorListener,Request.Priority.HIGH);
			lQueue.add(lRequest);

			return lRequest;
	}
}
