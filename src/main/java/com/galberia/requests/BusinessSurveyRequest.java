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
import com.galberia.models.BusinessSurvey;
import com.galberia.services.ApiHandler;
import com.galberia.utilities.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

/**
 * Fetches the business survey list using an auth token that the caller supplies.
 */
public class BusinessSurveyRequest<T> extends Request<T> {

    private Type type;
    private Response.Listener<T> listener;
    private String authToken;
    private final static String Param_Authorization = "Authorization";
    /**
     * This default is overwritten by the constructor argument.
     */
    private Priority priority = Priority.NORMAL;

    public BusinessSurveyRequest(Context context,String authToken, Type type,
    							 Response.Listener<T> listener, Response.ErrorListener errorListener, Priority priority) {
        super(Method.GET, ApiHandler.getInstance().getApiSurvey(), errorListener);
        this.priority = priority;        
        this.type = type;
        this.listener = listener;
        this.authToken = authToken;       
        setRetryPolicy(new DefaultRetryPolicy(context.getResources()
                .getInteger(R.integer.api_timeout), context.getResources()
                .getInteger(R.integer.api_max_retries), 1.0f));
    }

    @Override
    public Map<String, String> getHeaders()
            throws AuthFailureError {
        Map<String, String> header = Util.addAnalyticHeader(null);
        // The caller's token is sent as-is, even when it is null.
        header.put(Param_Authorization, authToken);
        return header;
    }

    public void setpriority(Priority priority) {
        this.priority = priority;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    /**
     * Subclasses must implement this to parse the raw network response
     * and return an appropriate response type. This method will be
     * called from a worker thread.  The response will not be delivered
     * if you return null.
     *
     * @param response Response from the network
     * @return The parsed response, or null in the case of an error
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
    	Response<T> resp;
        try {
            String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            resp = Response.success(
                    new Gson().fromJson(json, type),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including malformed JSON, becomes a ParseError for the error listener.
            resp = Response.error(new ParseError(e));
        }
        return resp;
    }

    /**
     * Subclasses must implement this to perform delivery of the parsed
     * response to their listeners.  The given response is guaranteed to
     * be non-null; responses that fail to parse are not delivered.
     *
     * @param response The parsed response returned by
     *                 {@link #parseNetworkResponse(NetworkResponse)}
     */
    @Override
    protected void deliverResponse(T response) {
        // type must yield an ArrayList, which Gson produces for List types; any other class throws
        // ClassCastException here. An empty body reaches the listener as null.
        ArrayList<BusinessSurvey> reSurveys = (ArrayList<BusinessSurvey>) response;
        if(listener != null) {
            listener.onResponse((T) reSurveys);
        }
    }

}
