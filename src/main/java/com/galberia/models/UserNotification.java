package com.galberia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One news item of the "notifications" list. A null read time means the item is unread.
 */
public class UserNotification implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("id")
	private String id;

	@SerializedName("message")
	private String message;

	@SerializedName("kind")
	private String kind;

	@SerializedName("status")
	private String status;

	@SerializedName("created_at")
	private String createdAt;

	@SerializedName("sent_at")
	private String sentAt;

	@SerializedName("sent_at_time_zone")
	private String sentAtTimeZone;

	@SerializedName("read_at")
	private String readAt;

	/**
	 * Set when the item invites the user to a survey.
	 */
	@SerializedName("user_survey_id")
	private String user_survey_id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setSentAt(String sentAt) {
		this.sentAt = sentAt;
	}

	public void setSentAtTimeZone(String sentAtTimeZone) {
		this.sentAtTimeZone = sentAtTimeZone;
	}

	public String getReadAt() {
		return readAt;
	}

	public void setReadAt(String readAt) {
		this.readAt = readAt;
	}

	public String getUser_survey_id() {
		return user_survey_id;
	}
}
