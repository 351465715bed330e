/*
 * Starts the forgotten-passcode flow with a signed POST that has no form body. The request URL is
 * the ApiHandler endpoint with the client id query parameter added by getDetailedUrl. getHeaders
 * attaches analytics headers, the auth token when present, and an x-pch-digest signature that Util
 * computes over a client-qualified URL and an empty body string. The reply is decoded as text and
 * passed to onSuccess.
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
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PasscodeForgotRequest extends StringRequest {

    private static final String Param_Authorization = "Authorization";
    private static final String Param_CLIENT_ID = "client";
    private static final String Param_X_PCH_HEADER = "x-pch-digest";
    private Response.Listener<String> onSuccess = null;
    private String xpchHeader;

    public PasscodeForgotRequest(Context context, Response.Listener<String> onSuccess, Response.ErrorListener errorListener) {
        // getDetailedUrl is static so it can run inside the super call, before the instance
        // exists.
        super(Method.POST, getDetailedUrl(ApiHandler.getInstance().getApiPasscodeForgot()), onSuccess, errorListener);

        this.onSuccess = onSuccess;

        setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout),
                context.getResources().getInteger(R.integer.api_max_retries), DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Builds a one-pair list holding the client id from string resources and lets
     * Util.getUrlWithParams attach it to the given base URL. The result serves both as the request
     * URL and as signing input.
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
            // The signed URL is built from the API_Passcode_Forgot string resource. The empty
            // string stands in for the body, because this class adds no params.
            String url = getDetailedUrl(GalberiaApplication.getAppliation().getString(R.string.API_Passcode_Forgot));
            xpchHeader = Util.getXPCHSignature(url, "");
        } catch (InvalidKeyException e) {
            throw new AuthFailureError("Could not sign request", e);
        } catch (Exception e) {
            throw new AuthFailureError("Could not sign request", e);
        }
        // If signing throws, the request fails with an AuthFailureError and no header is sent.
        headers.put(Param_X_PCH_HEADER, xpchHeader);

        return headers;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response<String> result = null;
        try {
            // The charset comes from the Content-Type header, and Volley falls back to ISO-8859-1
            // when there is none. An unsupported charset name lands in the catch as a ParseError.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            result = Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected void deliverResponse(String response) {
        // A null string is dropped without calling onSuccess.
        if (response != null)
            onSuccess.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);
    }
}
