/*
 * Gson-mapped game level entry, with static helpers that send game requests through the shared
 * Volley queue. getGamingLevelInfo fetches levels parsed as List<GamingLevel>, and the achievement
 * helpers post a level result and receive a String reply. Every helper only enqueues a request and
 * returns; results arrive later through the given listeners.
 */
package com.galberia.models;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.galberia.application.MyVolley;
import com.galberia.requests.GameAchievementRequest;
import com.galberia.requests.GameLevelRequest;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class GamingLevel implements Serializable {
	private static final long serialVersionUID = -3295602057251900391L;
	@SerializedName("level")
	private String level;
	@SerializedName("game")
	private String game;
	@SerializedName("rewards")
	private String rewards;
	/**
	 * The JSON key differs from the field name, so the annotation, not the name, decides what Gson
	 * reads into this field.
	 */
	@SerializedName("extra_punchhs")
	private String extraGalberia;
	/**
	 * Public as well as wrapped by a getter and setter, so callers can also change it directly.
	 */
	@SerializedName("redeemable_id")
	public int redeemableId;
	@SerializedName("kind")
	public String kind;

	public String getGame() {
		return game;
	}

	public void setGame(String game) {
		this.game = game;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getRewards() {
		return rewards;
	}

	public void setRewards(String rewards) {
		this.rewards = rewards;
	}

	public String getExtraGalberia() {
		return extraGalberia;
	}

	public void setExtraGalberia(String extraGalberia) {
		this.extraGalberia = extraGalberia;
	}

	public int getRedeemableId() {
		return redeemableId;
	}

	public void setRedeemableId(int redeemableId) {
		this.redeemableId = redeemableId;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public static void getGamingLevelInfo(final Context con, Response.Listener<List<GamingLevel>> onSuccess,
			Response.ErrorListener onError) {
		RequestQueue volleyRequestQueue = MyVolley.getRequestQueue();
		// The anonymous TypeToken subclass keeps List<GamingLevel> available at runtime for the
		// request to parse into.
		Type responseType = new TypeToken<List<GamingLevel>>() {
		}.getType();
		GameLevelRequest<List<GamingLevel>> lRequest = new GameLevelRequest<List<GamingLevel>>(con, true, responseType,
				onSuccess, onError, Request.Priority.HIGH);
		volleyRequestQueue.add(lRequest);
	}

	public static void gameAchievement(final Context con, String kind, String level, String autaToke,
			Response.Listener<String> onSuccess, Response.ErrorListener onError) {
		RequestQueue volleyRequestQueue = MyVolley.getRequestQueue();
		// The request constructor takes game, level, kind, score and token in that order; this
		// overload passes null for both game and score, and reorders its own kind-then-level
		// parameters to match.
		GameAchievementRequest<String> lRequest = new GameAchievementRequest<String>(con, null, level, kind, null,
				autaToke, onSuccess, onError);
		volleyRequestQueue.add(lRequest);
	}

	public static void gameAchievementRequest(final Context con, String kind, String level, String score,
			String autaToke, Response.Listener<String> onSuccess, Response.ErrorListener onError) {
		RequestQueue volleyRequestQueue = MyVolley.getRequestQueue();
		// Same as the three-String gameAchievement, except that score is forwarded instead of
		// null.
		GameAchievementRequest<String> lRequest = new GameAchievementRequest<String>(con, null, level, kind, score,
				autaToke, onSuccess, onError);
		volleyRequestQueue.add(lRequest);

	}

	public static void gameAchievement(final Context con, String game, String level, String kind, String autaToke,
			Response.Listener<String> onSuccess, Response.ErrorListener onError) {
		RequestQueue volleyRequestQueue = MyVolley.getRequestQueue();
		// Four-String overload: game comes first here, kind comes after level, and score is always
		// null.
		GameAchievementRequest<String> lRequest = new GameAchievementRequest<String>(con, game, level, kind, null,
				autaToke, onSuccess, onError);
		volleyRequestQueue.add(lRequest);
	}

}
