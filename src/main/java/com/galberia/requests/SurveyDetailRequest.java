/*
 * Fetches the details of one survey with a GET whose query carries user_survey_id. It uses an auth
 * token supplied by the caller rather than the application's, and decodes the JSON reply with Gson
 * into SurveyDetails before handing it to the listener. Priority is fixed when the request is
 * built.
 */
package com.galberia.requests;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galberia.R;
import com.galberia.models.SurveyDetails;
import com.galberia.services.ApiHandler;
import com.galberia.utilities.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SurveyDetailRequest<T> extends Request<T> {
    private final static String Param_Authorization = "Authorization";
    private Priority priority = Priority.NORMAL;
    protected Map<String, String> params = null;
    /**
     * Query key for the survey id; getDetailedUrl pairs it with the constructor's id.
     */
    public static String PARAM_SURVEY_ID = "user_survey_id";
    private Response.Listener<T> listener;
    private Type type;
    private String authToken;

    public SurveyDetailRequest(Context context, String authToken,
                               Map<String, String> params,
                               String id,
                               Response.Listener<T> listener,
                               Response.ErrorListener errorListener, Priority priority) {

        super(Method.GET,
                getDetailedUrl(ApiHandler.getInstance().getApiSurveyDetails(),
                        id), errorListener);
        this.priority = priority;
        this.params = params;
        this.listener = listener;
        this.authToken = authToken;
        this.setRetryPolicy(new DefaultRetryPolicy(
                context.getResources().getInteger(R.integer.api_timeout),
                context.getResources().getInteger(R.integer.api_max_retries),
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Builds the URL through Util.getUrlWithParams with a single pair; for example, id "42" gives
     * the survey-details URL plus a user_survey_id pair with value "42".
     */
    public static String getDetailedUrl(String basicUrl, String id) {

        List<NameValuePair> listPostParams = new ArrayList<NameValuePair>();
        listPostParams.add(new BasicNameValuePair(PARAM_SURVEY_ID, id));
        String url = Util.getUrlWithParams(basicUrl, listPostParams);
        return url;

    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        Map<String, String> headers = Util.addAnalyticHeader(null);
        // The caller's token is sent as is, with no blank check.
        headers.put(Param_Authorization, authToken);

        return headers;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {

        Response<T> returnResponse;
        try {

            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The target is always SurveyDetails regardless of T; the cast below is unchecked, so
            // T is in effect SurveyDetails.
            Type type = new TypeToken<SurveyDetails>() {
            }.getType();
            Gson gson = new Gson();

            // Malformed JSON throws and becomes a ParseError; an empty body makes Gson return
            // null, which is delivered as success.
            returnResponse = Response.success((T) gson.fromJson(json, type), HttpHeaderParser.parseCacheHeaders(response));

        } catch (Exception e) {
            returnResponse = Response.error(new ParseError(e));
        }
        return returnResponse;
    }

    @Override
    protected void deliverResponse(T response) {
        // With a null listener the result is dropped silently.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
