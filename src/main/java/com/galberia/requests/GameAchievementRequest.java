package com.galberia.requests;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.galberia.R;
import com.galberia.services.ApiHandler;
import com.galberia.utilities.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * A request for posting a game achievement.
 */
public class GameAchievementRequest<T> extends StringRequest {

	/**
	 * Parameter names for game achievement request
	 */
	private static final String Param_GameName = "game",
			Param_GameLevel = "level", Param_GameKind = "kind",
			Param_GameScore = "score", Param_Authorization = "Authorization";

	/**
	 * To store game details
	 */
	private String game, kind, level, score;

	/**
	 * Authentication token
	 */
	private String authToken;

	/**
	 * To store response received from server
	 */
	Response.Listener<String> successListener;

	/**
	 * Constructor to initialize parameters
	 * 
	 * @param context
	 * @param game
	 * @param level
	 * @param kind
	 * @param score
	 * @param authToken
	 * @param listener
	 * @param errorlistener
	 */
	public GameAchievementRequest(Context context, String game, String level,
			String kind, String score, String authToken,
			Response.Listener<String> listener, Response.ErrorListener errorlistener) {

		// The token comes from the caller instead of the application, so the header carries the
		// token as it was at construction.
		super(Method.POST, ApiHandler.getInstance().getGameAchievementApi(),
				listener, errorlistener);

		this.game = game;
		this.level = level;
		this.kind = kind;
		this.score = score;
		// Kept alongside the copy given to the parent because deliverResponse is overridden to
		// call this one.
		this.successListener = listener;
		this.authToken = authToken;

		setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(
				R.integer.api_timeout), context.getResources().getInteger(
				R.integer.api_max_retries),
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	/**
	 * Overriding method to add access token
	 */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> header = Util.addAnalyticHeader(null);
		// Added even when authToken is null.
		header.put(Param_Authorization, authToken);
		return header;
	}

	/**
	 * Overriding method to add game name, level, kind and score
	 */
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Null fields are left out of the form body, so any of the four can be omitted.
		Map<String, String> params = new HashMap<String, String>();
		if (game != null)
			params.put(Param_GameName, game);
		if (level != null)
			params.put(Param_GameLevel, level);
		if (kind != null)
			params.put(Param_GameKind, kind);
		if (score != null)
			params.put(Param_GameScore, score);
		// Logs the full parameter map at verbose level.
		Log.v("Params", "" + params);
		return params;
	}

	/**
	 * Overriding method to parse json returned from server
	 */
	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// Logs the raw response body at verbose level.
			Log.v("Obtained Free Reward Json", "" + json);
			// The body is returned as a string with no JSON parsing. A decoding failure becomes a
			// ParseError.
			return Response.success(json,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}

	}

	/**
	 * Overriding method to deliver successful response
	 */
	@Override
	protected void deliverResponse(String response) {
		// A null response is skipped. successListener is not null-checked.
		if (response != null)
			successListener.onResponse(response);
	}
}
