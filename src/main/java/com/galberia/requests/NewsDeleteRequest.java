/*
 * Sends an authenticated HTTP DELETE for one news item and passes the raw reply string to the
 * caller's listener. The auth token is read once in the constructor, and getHeaders sends it on
 * every attempt. getPriority reports mPriority, so a caller can move the request within the Volley
 * queue.
 */
package com.galberia.requests;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.services.ApiHandler;
import com.galberia.utilities.Util;

import java.util.Map;

public class NewsDeleteRequest extends StringRequest {

    protected static final String Param_Authorization = "Authorization";

    // Custome Vars
    protected String authToken;

    protected com.android.volley.Response.Listener<String> listener;
    protected Priority priority = Priority.IMMEDIATE;
    /**
     * Value returned by getPriority; IMMEDIATE unless setPriority changes it.
     */
    private Priority mPriority = Priority.IMMEDIATE;

    public NewsDeleteRequest(Context context, String news_id, com.android.volley.Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        // The id is appended after a slash, so news_id "42" targets the notifications-and-rewards
        // endpoint followed by "/42".
        super(Method.DELETE, ApiHandler.getInstance().getApiUserNotificationsAndRewards() + "/" + news_id, listener, errorListener);

        // auth token is captured when the request is built
        authToken = GalberiaApplication.getAppliation().getAuthToken();

        // Three retries with backoff multiplier 2: for a configured timeout t, the attempts wait
        // t, 3t, 9t and 27t before Volley reports the error.
        setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout),
                3, 2f));

    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = Util.addAnalyticHeader(null);

        // put auth
        headers.put(Param_Authorization, authToken);

        return headers;
    }

    @Override
    public Priority getPriority() {
        return mPriority;
    }

    public void setPriority(Priority priority) {
        mPriority = priority;
    }

}
