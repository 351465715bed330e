/*
 * Gson container for a transaction history, pairing a list of check-ins with a list of
 * redemptions. Each getter returns the stored list itself, so changes a caller makes to it show up
 * in this object.
 */
package com.galberia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TransactionDetail implements Serializable {

	private static final long serialVersionUID = -3765519053993456940L;

	@SerializedName("checkins")
	private ArrayList<CheckinDetails> checkins;

	@SerializedName("redemptions")
	private ArrayList<RedeemInfo> redemptions;

	public ArrayList<CheckinDetails> getCheckins() {
		return checkins;
	}

	public void setCheckins(ArrayList<CheckinDetails> checkins) {
		this.checkins = checkins;
	}

	public ArrayList<RedeemInfo> getRedemptions() {
		return redemptions;
	}

	public void setRedemptions(ArrayList<RedeemInfo> redemptions) {
		this.redemptions = redemptions;
	}
}
