/*
 * Posts an email and passcode to share the card named by uuid, and returns the raw response text.
 * The target URL is the share-card path with ":uuid" replaced and a client id pair appended.
 * Before sending, getHeaders passes a URL of the same shape and the encoded form body to
 * Util.getXPCHSignature and sends the result as the x-pch-digest header, next to the auth token
 * when there is one.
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

import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShareCardRequest extends StringRequest {

    private String uuid;
    private String email;
    private String passcode;
    private String xpchHeader;
    private Response.Listener<String> onSuccess = null;

    private static final String Param_CLIENT_ID = "client";
    private final String Param_EMAIL_ID = "email";
    private final String Param_PASSCODE = "passcode";
    private static final String Param_X_PCH_HEADER = "x-pch-digest";
    private final String Param_Authorization = "Authorization";

    public ShareCardRequest(Context context,
                             String uuid,
                             String email,
                             String passcode,
                             Response.Listener<String> listener, Response.ErrorListener errorListener) {

        // String.replace throws NullPointerException on a null uuid, so the request cannot be
        // built without one.
        super(Method.POST,
                getDetailedUrl(ApiHandler.getInstance().getApiShareCard().replace(":uuid", uuid)),
                listener,
                errorListener);

        this.uuid = uuid;
        this.email = email;
        this.passcode = passcode;
        onSuccess = listener;


        // Timeout and retry count come from resources, with Volley's default backoff multiplier.
        this.setRetryPolicy(new DefaultRetryPolicy(
                context.getResources().getInteger(R.integer.api_timeout),
                context.getResources().getInteger(R.integer.api_max_retries),
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Appends the client id from string resources as the "client" pair; used both for the target
     * URL and for the URL that is signed.
     */
    public static String getDetailedUrl(String basicUrl) {

        List<NameValuePair> listPostParams = new ArrayList<NameValuePair>();

        listPostParams.add(new BasicNameValuePair(Param_CLIENT_ID, GalberiaApplication.getAppliation().getString(R.string.client_id)));
        String url = Util.getUrlWithParams(basicUrl, listPostParams);

        return url;

    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        String authToken = GalberiaApplication.getAppliation().getAuthToken();

        Map<String, String> headers = Util.addAnalyticHeader(null);
        if (authToken != null && authToken.trim().length() != 0) {
            headers.put(Param_Authorization, authToken);
        }
        try {
            // getBody encodes getParams, so the digest covers the same email and passcode fields
            // that are sent. The signed URL is built from the API_Share_A_Card string resource
            // rather than from ApiHandler, and the digest is recomputed on every getHeaders call.
            xpchHeader = Util.getXPCHSignature(getDetailedUrl(GalberiaApplication.getAppliation().getString(R.string.API_Share_A_Card).replace(":uuid", uuid)), new String(getBody(), "UTF-8"));
        } catch (InvalidKeyException e) {
            // On any failure, the request fails with an AuthFailureError and no header is sent.
            throw new AuthFailureError("Could not sign request", e);
        } catch (Exception e) {
            throw new AuthFailureError("Could not sign request", e);
        }

        headers.put(Param_X_PCH_HEADER, xpchHeader);
        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {

        Map<String, String> params = new HashMap<String, String>();
        // Both fields are always present, and together they form the body that getHeaders signs.
        params.put(Param_EMAIL_ID, email);
        params.put(Param_PASSCODE, passcode);
        return params;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {

        Response<String> returnResponse;
        try {

            String data = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            returnResponse = Response.success(data, HttpHeaderParser.parseCacheHeaders(response));

        } catch (Exception e) {
            returnResponse = Response.error(new ParseError(e));
        }
        return returnResponse;
    }

    @Override
    protected void deliverResponse(String response) {
        // A null response is dropped without calling the listener; onSuccess is the listener given
        // to the constructor.
        if (response != null) {
            onSuccess.onResponse(response);
        }
    }


    @Override
    public void deliverError(VolleyError error) {

        // Adds nothing to Volley's own error delivery, which calls the error listener.
        super.deliverError(error);
    }
}
