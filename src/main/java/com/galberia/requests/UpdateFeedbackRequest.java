/*
 * Builds a Volley PUT that attaches photo and video URLs to the feedback for a check-in. Every
 * value goes in the query string built by getDetailedUrl. Gson parses the response JSON into the
 * Type given to the constructor, and deliverResponse casts that result to Feedback before it calls
 * the listener. Priority starts at HIGH and can be changed before the request is queued.
 */
package com.galberia.requests;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.Feedback;
import com.galberia.services.ApiHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdateFeedbackRequest<T> extends Request<T> {

	private final String Param_Authorization = "Authorization";
	private Priority priority = Priority.HIGH;
	private Response.Listener<Feedback> onSuccess;
	/**
	 * Gson target type; it must yield a Feedback or a subclass, or the cast in deliverResponse
	 * throws ClassCastException.
	 */
	Type type;
	Gson mGson;

	public UpdateFeedbackRequest(Context ctx, String checkin_id,
								 String photoUrl, String videoUrl, Type clazz,
								 Response.Listener<Feedback> successListerner,
								 Response.ErrorListener eListener, Priority priority) {
		// Only the error listener goes to the superclass; Request has no success callback of its
		// own, so the success listener is kept here and called from deliverResponse.
		super(Request.Method.PUT, getDetailedUrl(ctx, checkin_id, photoUrl,
				videoUrl), eListener);

		onSuccess = successListerner;

		type = clazz;
		mGson = new Gson();
		setRetryPolicy(new DefaultRetryPolicy(ctx.getResources().getInteger(
				R.integer.api_timeout), ctx.getResources().getInteger(
				R.integer.api_max_retries), 1.0f));

	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		String usrToken = GalberiaApplication.getAppliation().getAuthToken();
		final Map<String, String> header = com.galberia.utilities.Util
				.addAnalyticHeader(null);
		// The token is attached only when it is non-null and not blank.
		if (usrToken != null && usrToken.trim().length() != 0) {
			header.put(Param_Authorization, usrToken);
		}
		return header;
	}

	@Override
	public Priority getPriority() {
		return priority;
	}

	public void setPriority(Priority priority) {
		this.priority = priority;
	}

	@Override
	protected void deliverResponse(T response) {
		if (onSuccess != null)
			onSuccess.onResponse((Feedback) response);
	}

	@Override
	public void deliverError(VolleyError error) {
		super.deliverError(error);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		Response<T> result;
		try {
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// Unchecked cast of the Gson result to T; any charset or JSON failure is printed and
			// returned as a ParseError.
			result = (Response<T>) Response.success(mGson.fromJson(parsed, type), HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			e.printStackTrace();
			result = Response.error(new ParseError(e));
		}
		return result;
	}

	private static String getDetailedUrl(Context ctx, String checkin_id,
										 String photoUrl, String videoUrl) {
		final List<NameValuePair> listPostParams = new ArrayList<NameValuePair>();
		listPostParams.add(new BasicNameValuePair(
				"checkin_id", checkin_id));

		// feedback_id is added whenever the application exists, even when the id is empty; the log
		// line fires only for a non-empty id.
		if (GalberiaApplication.getAppliation() != null) {
			if (GalberiaApplication.getAppliation().getCreateFeedbackId()
					.length() > 0) {
				Log.e("update req", GalberiaApplication.getAppliation()
						.getCreateFeedbackId());
			}
			listPostParams
					.add(new BasicNameValuePair(
							"feedback_id",
							GalberiaApplication.getAppliation()
									.getCreateFeedbackId()));
		}

		// photoUrl and videoUrl must be non-null, and an empty string leaves that parameter out.
		// For example, photoUrl "p" with an empty videoUrl sends checkin_id, feedback_id and
		// photo_url only.
		if (photoUrl.length() > 0)
			listPostParams.add(new BasicNameValuePair(
					"photo_url", photoUrl));
		if (videoUrl.length() > 0)
			listPostParams.add(new BasicNameValuePair(
					"video_url", videoUrl));

		// The path ends with "/" and the check-in id, and the same id also goes in the query as
		// checkin_id.
		String URI = ApiHandler.getInstance().getApiUserFeedback()
				+ "/" + checkin_id;

		URI = com.galberia.utilities.Util.getUrlWithParams(URI, listPostParams);

		return URI;
	}
}
