package com.galberia.models;

import java.io.Serializable;

/**
 * Base of the models that one request creates or fetches (user, card, check-in, redemption). It
 * carries the outcome of that request next to the data: whether it succeeded and, if not, the
 * server's error text. Both fields are transient, so neither Gson nor the Serializer stores them.
 */
public class BusinessObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Kept as "failed" so that an object Gson builds from a response, without running field
	 * initializers, counts as created.
	 */
	private transient boolean creationFailed;

	private transient String errorMsg;

	public boolean getCreationStatus() {
		return !creationFailed;
	}

	public void setCreationStatus(boolean creationStatus) {
		this.creationFailed = !creationStatus;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
