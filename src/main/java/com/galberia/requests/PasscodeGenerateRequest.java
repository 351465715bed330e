/*
 * Submits a new passcode with a signed, form-encoded POST whose only field is the passcode. The
 * URL is the ApiHandler endpoint plus the client id query parameter. getHeaders adds analytics
 * headers, the auth token when it is non-blank, and an x-pch-digest. Util computes that digest
 * from a client-qualified URL and the UTF-8 body text produced from getParams. The reply is
 * decoded as text and handed to onSuccess.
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

public class PasscodeGenerateRequest extends StringRequest {

    private static final String Param_PASSCODE = "passcode";
    private static final String Param_CLIENT_ID = "client";
    private String passcode;
    private static final String Param_Authorization = "Authorization";
    private Response.Listener<String> onSuccess = null;
    private static final String Param_X_PCH_HEADER = "x-pch-digest";
    private String xpchHeader;

    public PasscodeGenerateRequest(Context context, String passcode, Response.Listener<String> onSuccess, Response.ErrorListener errorListener) {
        // The static helper runs before the instance exists, as the super call requires.
        super(Method.POST, getDetailedUrl(ApiHandler.getInstance().getApiPasscodeGenerate()), onSuccess, errorListener);

        this.passcode = passcode;
        this.onSuccess = onSuccess;

        // With Volley's default multiplier of 1, each retry doubles the previous timeout: t, 2t,
        // 4t, and so on, up to the configured retry count.
        setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout),
                context.getResources().getInteger(R.integer.api_max_retries), DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Adds the resource client id as the client query parameter through Util.getUrlWithParams. The
     * same helper shapes the URL used for signing.
     */
    public static String getDetailedUrl(String baseApiUrl) {
        List<NameValuePair> listPostParams = new ArrayList<NameValuePair>();
        listPostParams.add(new BasicNameValuePair(Param_CLIENT_ID, GalberiaApplication.getAppliation().getString(R.string.client_id)));
        baseApiUrl = Util.getUrlWithParams(baseApiUrl, listPostParams);
        return baseApiUrl;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        String authToken = GalberiaApplication.getAppliation().getAuthToken();
        Map<String, String> headers = Util.addAnalyticHeader(null);

        // put auth
        if (authToken != null && authToken.trim().length() != 0)
            headers.put(Param_Authorization, authToken);

        try {
            String url = getDetailedUrl(GalberiaApplication.getAppliation().getString(R.string.API_Passcode_Generate));
            // getBody encodes getParams, so passcode "1234" yields the text passcode=1234, and
            // that is what gets signed. Any change to getParams changes the signature input as
            // well.
            xpchHeader = Util.getXPCHSignature(url, new String(getBody(), "UTF-8"));
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            throw new AuthFailureError("Unable to compute x-pch-digest", e);
        } catch (Exception e) {
            e.printStackTrace();
            throw new AuthFailureError("Unable to compute x-pch-digest", e);
        }
        // If signing throws, the request fails with an AuthFailureError and is not sent.
        headers.put(Param_X_PCH_HEADER, xpchHeader);

        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        // Always put, so the map has one entry and Volley produces a body for signing and sending.
        params.put(Param_PASSCODE, passcode);
        return params;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response<String> result = null;
        try {
            // Uses the Content-Type charset, or Volley's ISO-8859-1 default. Any decoding failure
            // becomes a ParseError for the error listener.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            result = Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected void deliverResponse(String response) {
        // Null strings never reach onSuccess.
        if (response != null)
            onSuccess.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        // Delegates to Volley's default, which forwards the error to the ErrorListener given to
        // the constructor.
        super.deliverError(error);
    }
}
