/*
 * Fetches the scratch match board with an authorized GET and hands the raw response text,
 * unparsed, to the listener; the URL is the board path that the PUT request extends with "/id".
 */
package com.galberia.requests;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.utilities.Util;

import java.util.Map;

public class ScratchMatchBoardScratchIdRequest extends StringRequest {
    private static final String Param_Authorization = "Authorization";
    private Priority mPriority = Priority.HIGH;
    private Response.Listener<String> listener;

    public ScratchMatchBoardScratchIdRequest(Context context, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // No query or id is added, so the board endpoint is requested as is.
        super(Method.GET, AppSpecificConstatnts.getBaseApi() + context.getString(R.string.API_Scratch_Match_Board), listener, errorListener);
        this.listener = listener;
        // Fixed retry policy: three retries, each adding twice the current timeout, so a timeout T
        // becomes 3T, then 9T, then 27T.
        setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout),
                3,
                2.0F));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        Map<String, String> headers = Util.addAnalyticHeader(null);
        // The token is put as is, with no null or blank check, so whatever the application holds
        // is sent.
        headers.put(Param_Authorization, GalberiaApplication.getAppliation().getAuthToken());
        return headers;

    }

    @Override
    public Priority getPriority() {
        return mPriority;
    }

    public void setPriority(Priority priority) {
        this.mPriority = priority;
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) {
            listener.onResponse(response);
        }

    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response<String> returnResponse;
        try {

            String data = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Cache headers from the response are kept for Volley's cache; only an unsupported
            // charset name can fail here, and that turns into a ParseError.
            returnResponse = Response.success(data, HttpHeaderParser.parseCacheHeaders(response));

        } catch (Exception e) {
            returnResponse = Response.error(new ParseError(e));
        }
        return returnResponse;
    }


}
