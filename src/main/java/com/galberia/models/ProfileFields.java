/*
 * Gson model of one profile form question. It carries the label, hint, options and mandatory and
 * updatable flags, plus the server's data_type string, which getData_type maps to a TypeOfQuestion
 * value. The user's answer is held in a separate field filled through setAnswers.
 */
package com.galberia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ProfileFields implements Serializable {

	private static final long serialVersionUID = 8640202267302341184L;
	
	
	@SerializedName("name")
	private String name;

	@SerializedName("hint")
	private String hint;

	@SerializedName("id")
	private int id;

	@SerializedName("code")
	private String code;

	/**
	 * Raw type code as sent by the server; read it through getData_type rather than directly.
	 */
	@SerializedName("data_type")
	private String data_type;

	@SerializedName("mandatory")
	private boolean mandatory;

	/**
	 * Null when the key is absent from the JSON.
	 */
	@SerializedName("options")
	private ArrayList<String> arrOptions;

	@SerializedName("size")
	private int size;

	@SerializedName("updated_at")
	private String updatedAt;

	@SerializedName("updatable")
	private boolean updatable;

	@SerializedName("created_at")
	private String createdAt;

	/**
	 * Has no annotation, so Gson reads and writes it under the field name "answer"; its accessors
	 * are named getAnswers and setAnswers.
	 */
	private String answer;
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getCreatedAt() {
		return createdAt;
	}
	public void setCreatedAt(String createdAt) {
		this.createdAt =  createdAt;
	}
	
	public enum TypeOfQuestion {
		MCSA,		//	Multiple choice single answer
		MCMA,		//	Multiple choice multiple answer
		SL,			//  Single Line
		ML,			//  Multi line
		RT,			// Rating
		DT,			// Date
		EMail,		// Email
		PH,			// Phone
		NU;			// Number
	}
	
	/**
	 * Case-insensitive match: "mcsa" gives MCSA, and "RATING" gives RT, while "RT" itself is not
	 * matched and falls to the final branch. Any unknown code returns ML. A null data_type throws
	 * NullPointerException on the first comparison.
	 */
	public TypeOfQuestion getData_type() {
		if(data_type.equalsIgnoreCase("MCSA"))
			return TypeOfQuestion.MCSA;
		else if(data_type.equalsIgnoreCase("MCMA"))
			return TypeOfQuestion.MCMA;
		else if(data_type.equalsIgnoreCase("RATING"))
			return TypeOfQuestion.RT;
		else if(data_type.equalsIgnoreCase("ML"))
			return TypeOfQuestion.ML;
		else if(data_type.equalsIgnoreCase("DT"))
			return TypeOfQuestion.DT;
		else if(data_type.equalsIgnoreCase("EMail"))
			return TypeOfQuestion.EMail;
		else if(data_type.equalsIgnoreCase("PH"))
			return TypeOfQuestion.PH;
		else if(data_type.equalsIgnoreCase("SL"))
			return TypeOfQuestion.SL;
		else if(data_type.equalsIgnoreCase("NU"))
			return TypeOfQuestion.NU;
		else
			return TypeOfQuestion.ML;
	}
	public void setData_type(String data_type) {
		this.data_type = data_type;
	}
	public String getHint() {
		return hint;
	}
	public void setHint(String hint) {
		this.hint = hint;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public boolean isMandatory() {
		return mandatory;
	}
	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public ArrayList<String> getArrOptions() {
		return arrOptions;
	}
	public void setArrOptions(ArrayList<String> arrOprions) {
		this.arrOptions = arrOprions;
	}
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public boolean isUpdatable() {
		return updatable;
	}
	public void setUpdatable(boolean updatable) {
		this.updatable = updatable;
	}
	public String getUpdatedAt() {
		return updatedAt;
	}
	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}
	public String getAnswers() {
		return answer;
	}
	public void setAnswers(String answer) {
		this.answer = answer;
	}
}
