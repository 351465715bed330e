package com.galberia.models;

import com.google.gson.annotations.SerializedName;

/**
 * Response of the create and update feedback calls. Its id is the one later updates are sent to.
 */
public class Feedback {

	@SerializedName("id")
	private String createFeedbackId;

	public String getCreateFeedbackId() {
		return createFeedbackId;
	}
}
