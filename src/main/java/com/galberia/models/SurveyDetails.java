/*
 * Holds a survey's status and URL as Gson reads them from a response. The static getSurveyDetails
 * builds a high-priority SurveyDetailRequest from an auth token, extra parameters and a survey id,
 * and puts it on the shared Volley queue.
 */
package com.galberia.models;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;
import com.galberia.application.MyVolley;
import com.galberia.requests.SurveyDetailRequest;

import java.io.Serializable;
import java.util.Map;

public class SurveyDetails implements Serializable {

	@SerializedName("status")
	private String status;

	@SerializedName("survey_url")
	private String survey_url;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSurvey_url() {
		return survey_url;
	}

	public void setSurvey_url(String survey_url) {
		this.survey_url = survey_url;
	}

	/**
	 * Returns straight after enqueuing, before any response; the parsed SurveyDetails reaches the
	 * caller only through listener, and failures through errorListener.
	 */
	public static SurveyDetailRequest<SurveyDetails> getSurveyDetails(Context context, String authToken,
																	  Map<String, String> params, String Survey_id, Response.Listener<SurveyDetails> listener,
																	  Response.ErrorListener errorListener) {
		RequestQueue queue = MyVolley.getRequestQueue();
		SurveyDetailRequest<SurveyDetails> lRequest = new SurveyDetailRequest<SurveyDetails>(context,authToken,
				params, Survey_id, listener, errorListener,
				Request.Priority.HIGH);
		queue.add(lRequest);
		return lRequest;
	}

}
