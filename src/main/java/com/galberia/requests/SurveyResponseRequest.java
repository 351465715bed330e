/*
 * Submits an answer to one survey question as a POST whose data travel entirely in the URL query:
 * any chosen option ids, the question id and a free value. They are appended to a path built from
 * the survey base, the survey id and the responses segment. The raw response text goes to the
 * listener.
 */
package com.galberia.requests;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.services.ApiHandler;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SurveyResponseRequest extends StringRequest {
    private Priority priority = Priority.HIGH;
    private final String Param_Authorization = "Authorization";

    private Response.Listener<String> onSuccess;


    public SurveyResponseRequest(Context context,
                                 String id,
                                 String surveyQuestionId,
                                 List<String> ids,
                                 String value,
                                 Response.Listener<String> listener,
                                 Response.ErrorListener errorListener) {

        // getParams is not overridden, so Volley's default returns null and the POST carries no
        // form body.
        super(Method.POST,
                getDetailedUrl(context, id, surveyQuestionId, ids, value), listener, errorListener);
        onSuccess = listener;
        this.setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout), context.getResources().getInteger(R.integer.api_max_retries), DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    private static String getDetailedUrl(Context context, String id, String surveyQuestionId, List<String> ids, String value) {

        List<NameValuePair> listPostParams = new ArrayList<NameValuePair>();

        // ids must not be null, since size() is called on it; an empty list adds no option pairs.
        // Example: ids ["4","7"] gives two survey_option_id[] pairs in that order, followed by
        // survey_question_id and value.
        for (int i = 0; i < ids.size(); i++) {

            // The same key is repeated once per chosen option.
            listPostParams.add(new BasicNameValuePair("survey_option_id[]", ids.get(i)));
        }

        listPostParams.add(new BasicNameValuePair("survey_question_id", surveyQuestionId));
        listPostParams.add(new BasicNameValuePair("value", value));

        // Path shape: survey base + "/" + id + "/" + responses segment, after which
        // Util.getUrlWithParams adds the pairs.
        String url = Util.getUrlWithParams(
                ApiHandler.getInstance().getApiSurvey() + "/" + id + "/" + ApiHandler.getInstance().getApiSurveyResponses(), listPostParams);
        return url;
    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        String authToken = GalberiaApplication.getAppliation().getAuthToken();

        Map<String, String> headers = Util.addAnalyticHeader(null);
        // Authorization is added only for a non-blank token; otherwise only the headers from
        // Util.addAnalyticHeader go out.
        if (authToken != null && authToken.trim().length() != 0) {
            headers.put(Param_Authorization, authToken);
        }

        return headers;

    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    /**
     * Replaces the HIGH default returned by getPriority.
     */
    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    @Override
    protected void deliverResponse(String response) {
        if (onSuccess != null) {
            onSuccess.onResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {

        // Delegates unchanged to Volley, which calls the error listener.
        super.deliverError(error);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response<String> returnResponse;
        try {

            String data = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Without a charset in Content-Type, Volley decodes as ISO-8859-1; an unsupported
            // charset name becomes a ParseError.
            returnResponse = Response.success(data, HttpHeaderParser.parseCacheHeaders(response));

        } catch (Exception e) {
            returnResponse = Response.error(new ParseError(e));
        }
        return returnResponse;
    }


}
