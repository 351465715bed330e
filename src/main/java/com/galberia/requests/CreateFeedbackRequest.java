/*
 * Sends a POST that creates feedback for a check-in or redemption, with every field carried as a
 * query parameter on the URL that getDetailedUrl builds. The URL is built once, inside the super
 * constructor call, and includes any rating stored in the ratings SharedPreferences at that
 * moment. parseNetworkResponse turns the body into the caller's Type with Gson. deliverResponse
 * then clears the stored rating and passes the result, cast to Feedback, to the listener.
 */
package com.galberia.requests;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;
import com.galberia.models.Feedback;
import com.galberia.services.ApiHandler;
import com.galberia.utilities.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * A request to create feedback with rating checkinOrRedemption
 */
public class CreateFeedbackRequest<T> extends Request<T> {

	/**
	 * Static so the static getDetailedUrl can use it; both it and deliverResponse reassign it from
	 * the same ratings file, so all instances share it.
	 */
	private static SharedPreferences mPref;

	/**
	 * Parameter names for create feedback
	 */
	private static final String Param_MESSAGE = "message";
	private static final String Param_REPUBLISHABLE = "republishable";
	private static final String Param_MEDIA_SHARED = "media_shared";
	private static final String Param_FB_ID = "fb_id";
	private static final String Param_RATING = "rating";
	private final String Param_Authorization = "Authorization";

	/**
	 * Declaration of Gson for converting response to model
	 */
	private final Gson mGson;

	/**
	 * Type of class in which json need to be parsed
	 */
	private Type type;

	/**
	 * Listener to handle response
	 */
	private Response.Listener<Feedback> listener;

	/**
	 * Request priority
	 */
	private Priority priority = Priority.HIGH;

	/**
	 * Kept so deliverResponse can reopen the ratings preferences once the request succeeds.
	 */
	private Context mContext;

	/**
	 * photoURL and videoURL must not be null, since getDetailedUrl calls length() on them;
	 * fbPostId may be null.
	 */
	public CreateFeedbackRequest(Context context,
			String checkinOrRedemptionId, String shareMsg, String repulishable,
			String fbPostId, Type type, Response.Listener<Feedback> listener,
			Response.ErrorListener errorListener, Priority priority, String photoURL,
			String videoURL) {

		// The URL has to exist before any field is set, which is why getDetailedUrl is static and
		// takes the context directly.
		super(Method.POST, getDetailedUrl(context, checkinOrRedemptionId,
				shareMsg, repulishable, fbPostId, photoURL, videoURL),
				errorListener);

		this.priority = priority;
		this.listener = listener;
		mContext = context;
		mGson = new Gson();
		this.type = type;

		setRetryPolicy(new DefaultRetryPolicy(context.getResources()
				.getInteger(R.integer.api_timeout), context.getResources()
				.getInteger(R.integer.api_max_retries),
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	/**
	 * 
	 * Method to create the feedback url with parameters
	 * 
	 * @param context
	 * @param checkinOrRedemptionId
	 * @param shareMsg
	 * @param republishable
	 * @param fbPostId
	 * @param photoURL
	 * @param videoURL
	 * @return
	 */
	private static String getDetailedUrl(Context context,
			String checkinOrRedemptionId, String shareMsg, String republishable,
			String fbPostId, String photoURL, String videoURL) {

		mPref = context.getSharedPreferences(Constants.SHARED_PREFS_RATINGS,
				Context.MODE_PRIVATE);

		List<NameValuePair> listPostParams = new ArrayList<NameValuePair>();
		listPostParams
				.add(new BasicNameValuePair(
						context.getString(R.string.API_PARAM_CreateFeedback_checkinOrRedemptionId),
						checkinOrRedemptionId));
		listPostParams.add(new BasicNameValuePair(Param_MESSAGE, shareMsg));
		listPostParams.add(new BasicNameValuePair(Param_REPUBLISHABLE,
				republishable));

		// An empty photo or video URL leaves that parameter out; for example, photoURL "" with a
		// non-empty videoURL adds only video_url.
		if (photoURL.length() > 0) {
			listPostParams.add(new BasicNameValuePair("photo_url", photoURL));
		}

		if (videoURL.length() > 0) {
			listPostParams.add(new BasicNameValuePair("video_url", videoURL));
		}

		// The rating comes from preferences rather than from an argument, and is added only when a
		// value is stored.
		if (mPref.getString(Constants.SHARED_PREFS_RATINGS_VALUE, null) != null) {
			listPostParams.add(new BasicNameValuePair(Param_RATING, mPref
					.getString(Constants.SHARED_PREFS_RATINGS_VALUE, null)));
		}

		if (fbPostId != null && fbPostId.length() > 0) {
			listPostParams.add(new BasicNameValuePair(Param_FB_ID, fbPostId));
		}

		String url = Util.getUrlWithParams(
				ApiHandler.getInstance().getApiUserFeedback(), listPostParams);
		return url;
	}

	/**
	 * Overriding method to add access token
	 */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		String authToken = GalberiaApplication.getAppliation().getAuthToken();
		Map<String, String> header = Util.addAnalyticHeader(null);
		// A null or blank token means no Authorization header, but the analytic headers from Util
		// are still sent.
		if (authToken != null && authToken.trim().length() != 0) {
			header.put(Param_Authorization, authToken);
		}
		return header;
	}

	/**
	 * Overriding method to add priority of request
	 */
	@Override
	public Priority getPriority() {
		return priority;
	}

	/**
	 * Method to set priority of the request
	 * 
	 * @param priority
	 */
	public void setPriority(Priority priority) {
		this.priority = priority;
	}

	/**
	 * Overriding method to get response
	 */
	@Override
	protected void deliverResponse(T response) {

		// Volley calls this only after a successful parse, so after an error the stored rating
		// stays in preferences.
		mPref = mContext.getSharedPreferences(Constants.SHARED_PREFS_RATINGS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mPref.edit();
		mEditor.putString(Constants.SHARED_PREFS_RATINGS_VALUE, null);
		// commit writes synchronously, so the rating is cleared before the listener runs.
		mEditor.commit();

		if (listener != null)
			listener.onResponse((Feedback) response);
	}

	/**
	 * Overriding method to handle response and convert json string to object for
	 * FeedbackModel class
	 */
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {

		try {
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// Gson builds whatever Type the constructor received, and the cast to T is unchecked;
			// the charset comes from the Content-Type header.
			return Response.success(
					(T) mGson.fromJson(json, type),
					HttpHeaderParser.parseCacheHeaders(response));

		} catch (Exception e) {
			e.printStackTrace();
			// Malformed JSON, an unknown charset or any other failure becomes a ParseError for the
			// error listener.
			return Response.error(new ParseError(e));
		}
	}

}
