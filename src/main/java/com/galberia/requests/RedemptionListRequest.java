/*
 * Fetches redemptions with a Volley GET on the redemptions endpoint, turns the JSON body into the
 * caller-supplied Type with Gson, and passes it to the success listener. Headers are the analytics
 * set plus the token given at construction. The retry policy is read from resource values when the
 * request is built. Any decoding failure reaches the error listener as a ParseError.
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
import com.galberia.R;
import com.galberia.services.ApiHandler;
import com.galberia.utilities.Util;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * T must match the Type passed in, because Gson's result is returned as T without a check.
 */
public class RedemptionListRequest<T> extends Request<T> {
    private static final String Param_Authorization = "Authorization";
    private Priority priority = Priority.NORMAL;

    private String authToken;

    private Response.Listener<T> listener;

    private final Gson mGson;

    private Type type;

    /**
     * The context is used only to read the timeout and retry-count resources for the retry policy.
     */
    public RedemptionListRequest(final Context context, final boolean offers,
                                 String authToken, Type type, Response.Listener<T> onSuccess,
                                 Response.ErrorListener errorListener, Priority priority) {
        super(Method.GET, ApiHandler.getInstance().getApiRedemptionsCreate(), errorListener);
        this.priority = priority;
        this.type = type;
        this.authToken = authToken;
        this.listener = onSuccess;
        this.mGson = new Gson();
        this.priority = priority;
        // sets out retry policy.
        setRetryPolicy(
                new DefaultRetryPolicy(
                        context.getResources().getInteger(R.integer.api_timeout),
                        context.getResources().getInteger(R.integer.api_max_retries),
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );
    }

    /**
     * @see com.android.volley.Request#getHeaders()
     */
    @Override
    public Map<String, String> getHeaders()
            throws AuthFailureError {

        // The token is put exactly as passed to the constructor, with no blank check.
        Map<String, String> header = Util.addAnalyticHeader(null);
        header.put(Param_Authorization, authToken);

        return header;
    }

    /**
     * @see com.android.volley.Request#getPriority()
     */
    @Override
    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    @Override
    protected void deliverResponse(T response) {
        // With a null listener, a successful response is dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(final NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header. Any exception from decoding or from
            // Gson, such as malformed JSON, becomes a ParseError.
            String json = new String(response.data, HttpHeaderParser
                    .parseCharset(response.headers));

            return Response.success(
                    mGson.fromJson(json, type),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }
}
