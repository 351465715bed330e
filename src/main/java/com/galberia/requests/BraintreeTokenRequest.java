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
import com.galberia.services.ApiHandler;
import com.galberia.utilities.Util;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a Braintree client token and hands the listener just the token string when the body
 * parses.
 */
public class BraintreeTokenRequest extends StringRequest {

    private Priority priority = Priority.HIGH;
    private Response.Listener<String> listener;
    private final static String Param_Authorization = "Authorization";

    public BraintreeTokenRequest(Context context, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, ApiHandler.getInstance().getApiBraintreeToken(), listener, errorListener);
        // The listener is kept here because deliverResponse is overridden and does not go through
        // StringRequest's delivery.
        this.listener = listener;
        setRetryPolicy(new DefaultRetryPolicy(context.getResources()
                .getInteger(R.integer.api_timeout), context.getResources()
                .getInteger(R.integer.api_max_retries), 1.0f));
    }

    @Override
    public Map<String, String> getHeaders()
            throws AuthFailureError {
        Map<String, String> header = Util.addAnalyticHeader(null);

        String authToken = GalberiaApplication.getAppliation().getAuthToken();
        // The token is sent as-is, even when it is null.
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
    protected void deliverResponse(String response) {
        String token = response;
        try {
            // If the body is not a JSON object or has no "token" key, the raw body is delivered
            // instead. The listener may therefore receive either form.
            JSONObject obj = new JSONObject(token);
            // getString throws JSONException when the key is missing, and it converts non-string
            // values to text.
            token = obj.getString("token");

            if (listener != null) {
                listener.onResponse(token);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onResponse(response);
            }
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
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response<String> resp;
        try {
            String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            // The raw text is kept here; JSON unwrapping happens later, in deliverResponse.
            resp = Response.success(
                    json,
                    HttpHeaderParser.parseCacheHeaders(response));

        } catch (Exception e) {
            resp = Response.error(new ParseError(e));
        }
        return resp;
    }

}
