/*
 * Gson-mapped description of a game: its name, type, viral message, image count, valid scratch
 * codes as a single string, and its list of GamingLevel entries. It implements Serializable, and
 * every field it holds is a String, an int or an ArrayList of Serializable GamingLevel objects, so
 * a whole instance can be serialized.
 */
package com.galberia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GameItem implements Serializable {
	private static final long serialVersionUID = -8648676276471269329L;
	@SerializedName("game_viral_message")
	private String gameViralMessage;
	@SerializedName("name")
	private String name;
	@SerializedName("images_on_card")
	private int imagesOnCard;
	@SerializedName("scratch_valid_codes")
	private String scratchValidCodes;
	@SerializedName("game_type")
	private String gameType;
	/**
	 * Starts as an empty list, so JSON without a gaming_levels key leaves an empty list rather
	 * than null; the setter stores the given list reference itself.
	 */
	@SerializedName("gaming_levels")
	private ArrayList<GamingLevel> gamingLevels = new ArrayList<GamingLevel>();

	public String getGameViralMessage() {
		return gameViralMessage;
	}

	public void setGameViralMessage(String gameViralMessage) {
		this.gameViralMessage = gameViralMessage;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getImagesOnCard() {
		return imagesOnCard;
	}

	public void setImagesOnCard(int imagesOnCard) {
		this.imagesOnCard = imagesOnCard;
	}

	public String getScratchValidCodes() {
		return scratchValidCodes;
	}

	public void setScratchValidCodes(String scratchValidCodes) {
		this.scratchValidCodes = scratchValidCodes;
	}

	public String getGameType() {
		return gameType;
	}

	public void setGameType(String gameType) {
		this.gameType = gameType;
	}

	public ArrayList<GamingLevel> getGamingLevels() {
		return gamingLevels;
	}

	public void setGamingLevels(ArrayList<GamingLevel> gamingLevels) {
		this.gamingLevels = gamingLevels;
	}

}
