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
import com.galberia.application.GalberiaApplication;
import com.galberia.models.BalanceDetails;
import com.galberia.services.ApiHandler;
import com.galberia.utilities.Util;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Fetches the user balance, caches it on the application and clears the checkin-dirty flag before
 * notifying the listener.
 */
public class BalanceRequest<T> extends Request<T> {

    private Type type;
    private Response.Listener<T> listener;
    private final Gson mGson;
    private final static String Param_Authorization = "Authorization";
    private Priority priority = Priority.HIGH;

    public BalanceRequest(Context context,Type type, Response.Listener<T> listener, Response.ErrorListener errorListener, Priority priority) {
        super(Method.GET, ApiHandler.getInstance().getApiUserBalance(), errorListener);
        this.priority = priority;
        this.type = type;
        this.listener = listener;
        mGson = new Gson();
        this.priority = priority;
        // The context is used only to read the timeout and retry counts.
        setRetryPolicy(new DefaultRetryPolicy(context.getResources()
                .getInteger(R.integer.api_timeout), context.getResources()
                .getInteger(R.integer.api_max_retries), 1.0f));
    }

    @Override
    public Map<String, String> getHeaders()
            throws AuthFailureError {
        Map<String, String> header = Util.addAnalyticHeader(null);

        String authToken = GalberiaApplication.getAppliation().getAuthToken();
        // The token is put as-is, even when it is null or blank.
        header.put(Param_Authorization, authToken);

        return header;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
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
        // type must deserialize to BalanceDetails; any other class throws ClassCastException on
        // the delivery thread.
        BalanceDetails details = (BalanceDetails) response;
        // The cache and flag are updated first, so a listener that reads application state sees
        // the new balance.
        GalberiaApplication.getAppliation().setBalanceDetails(details);
        GalberiaApplication.getAppliation().setCheckinDirty(false);
        // A listener is optional; the side effects above happen either way.
        if(listener != null){
            listener.onResponse((T) details);
        }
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
            // Any failure, including malformed JSON, becomes a ParseError for the error listener.
            resp = Response.success(
                    mGson.fromJson(json, type),
                    HttpHeaderParser.parseCacheHeaders(response));

        } catch (Exception e) {
            e.printStackTrace();
            resp = Response.error(new ParseError(e));
        }
        return resp;
    }

}
