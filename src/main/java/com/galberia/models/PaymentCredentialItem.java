/*
 * Gson model of payment gateway settings received as JSON: an API key, an endpoint, a script
 * security key and a token, each held as a plain string.
 */
package com.galberia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentCredentialItem implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized copies readable after compatible changes.
	 */
	private static final long serialVersionUID = -6915460253405587168L;

	@SerializedName("api_key")
	private String apiKey;

	@SerializedName("api_end_point")
	private String apiEndPoint;

	@SerializedName("js_security_key")
	private String jsSecurityKey;

	@SerializedName("ta_token")
	private String taToken;

	public String getApiEndPoint() {
		return apiEndPoint;
	}

	public void setApiEndPoint(String apiEndPoint) {
		this.apiEndPoint = apiEndPoint;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getJsSecurityKey() {
		return jsSecurityKey;
	}

	public void setJsSecurityKey(String jsSecurityKey) {
		this.jsSecurityKey = jsSecurityKey;
	}

	public String getTaToken() {
		return taToken;
	}

	public void setTaToken(String taToken) {
		this.taToken = taToken;
	}

}
