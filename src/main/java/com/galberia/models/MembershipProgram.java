/*
 * Gson model of a membership program, holding its name, numeric id, description, joining cost and
 * a recurring value kept as a string.
 */
package com.galberia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MembershipProgram implements Serializable {
	private static final long serialVersionUID = -6510581072937757444L;

	@SerializedName("name")
	private String programName;

	/**
	 * An int here, while MembershipLevel stores its program id as a String.
	 */
	@SerializedName("id")
	private int membershipProgramId;

	@SerializedName("description")
	private String description;

	/**
	 * Stays 0 when the key is absent from the JSON.
	 */
	@SerializedName("cost_of_joining")
	private int costOfJoining;
	
	@SerializedName("recurring")
	private String recurring;

	public int getCostOfJoining() {
		return costOfJoining;
	}

	public void setCostOfJoining(int costOfJoining) {
		this.costOfJoining = costOfJoining;
	}


	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public int getMembershipProgramId() {
		return membershipProgramId;
	}

	public void setMembershipProgramId(int membershipProgramId) {
		this.membershipProgramId = membershipProgramId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}



}
