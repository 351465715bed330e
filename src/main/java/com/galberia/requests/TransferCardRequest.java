/*
 * Builds a Volley POST that moves a card balance to another email address, with the card picked by
 * a uuid placed in the URL path. The constructor works out the URL and the retry policy. Volley
 * then calls getParams to form the body, getHeaders to add the auth token and an x-pch-digest
 * signature over a URL and that body, and parseNetworkResponse followed by deliverResponse to hand
 * the raw response text to the listener. The listener is passed to the superclass and also kept in
 * onSuccess, which is the copy this class calls.
 */
package com.galberia.requests;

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

import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TransferCardRequest extends StringRequest {

    private final String Param_EMAIL_ID = "email";
    private final String Param_PASSCODE = "passcode";
    private final String Param_FULL_TRANSFER = "full_transfer";
    private final String Param_AMOUNT = "amount";
    private final String Param_Authorization = "Authorization";
    /**
     * Static because getDetailedUrl is static: that method runs inside the constructor's super
     * call, before any instance field exists, so it can only reach static members.
     */
    private static final String Param_CLIENT_ID = "client";
    private static final String Param_X_PCH_HEADER = "x-pch-digest";
    private String email, amount, passcode;
    private Response.Listener<String> onSuccess = null;
    private String xpchHeader;
    private String uuid;
    private boolean isFullTransfer;

    public TransferCardRequest(String uuid, String email, String amount, String passcode, boolean isFullTransfer, Response.Listener<String> listener,
                               Response.ErrorListener errorListener) {
        // The ":uuid" placeholder in the endpoint template is replaced by the card id, and then
        // getDetailedUrl appends the client parameter; a template with no placeholder is left
        // unchanged apart from that parameter.
        super(Method.POST, getDetailedUrl(ApiHandler.getInstance().getApiTransferCard().replace(
                ":uuid", uuid)), listener,
                errorListener);
        this.uuid = uuid;
        this.email = email;
        this.amount = amount;
        this.passcode = passcode;
        this.isFullTransfer = isFullTransfer;
        onSuccess = listener;
        // Timeout and retry count come from integer resources, and the backoff multiplier of 1.0
        // keeps each retry's timeout equal to the first.
        setRetryPolicy(new DefaultRetryPolicy(
                GalberiaApplication
                        .getAppliation()
                        .getResources()
                        .getInteger(R.integer.api_timeout),
                GalberiaApplication
                        .getAppliation()
                        .getResources()
                        .getInteger(R.integer.api_max_retries),
                1.0f));
    }

    /**
     * Adds the app's client id from the string resource as the "client" parameter through
     * Util.getUrlWithParams. It builds both the request URL and the URL that getHeaders signs.
     */
    public static String getDetailedUrl(String Url) {
        final List<NameValuePair> listPostParams = new ArrayList<>();
        listPostParams.add(new BasicNameValuePair(
                Param_CLIENT_ID,
                GalberiaApplication.getAppliation()
                        .getString(R.string.client_id)));
        Url = com.galberia.utilities.Util
                .getUrlWithParams(Url,
                        listPostParams);

        return Url;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Authorization is added only when the token is non-null and not all whitespace; otherwise
        // the request goes out without it.
        String usrToken = GalberiaApplication.getAppliation().getAuthToken();
        final Map<String, String> header = com.galberia.utilities.Util
                .addAnalyticHeader(null);
        if (usrToken != null && usrToken.trim().length() != 0) {
            header.put(Param_Authorization, usrToken);
        }
        try {
            // The digest covers the signing URL and the UTF-8 text of getBody(), which Volley
            // encodes from getParams, so changing any param name or value changes the signature.
            xpchHeader = com.galberia.utilities.Util
                    .getXPCHSignature(
                            getDetailedUrl(GalberiaApplication.getAppliation().getString(
                                    R.string.API_Transfer_A_Card).replace(
                                    ":uuid", uuid)),
                            new String(getBody(), "UTF-8"));
        } catch (InvalidKeyException e) {
            // Both catch branches wrap the cause in AuthFailureError, which Volley reports to the
            // error listener instead of sending the request.
            throw new AuthFailureError("Could not sign request", e);
        } catch (Exception e) {
            throw new AuthFailureError("Could not sign request", e);
        }
        // If signing throws, the request fails with an AuthFailureError and no header is sent.
        header.put(Param_X_PCH_HEADER, xpchHeader);
        return header;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // email, amount and passcode are always sent. full_transfer is added as "true" only when
        // isFullTransfer is set, so a partial transfer leaves the key out rather than sending
        // "false".
        Map<String, String> params = new HashMap<String, String>();
        params.put(Param_EMAIL_ID, email);
        params.put(Param_AMOUNT, amount);
        params.put(Param_PASSCODE, passcode);
        if (isFullTransfer)
            params.put(Param_FULL_TRANSFER, String.valueOf(isFullTransfer));
        return params;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        Response<String> result;
        try {
            // The charset is taken from the response headers, and any decoding failure becomes a
            // ParseError that goes to the error listener.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            result = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected void deliverResponse(String response) {
        //Deliver the response using the listener that was passed on the constuctor

        if (response != null) {
            // A null response is dropped without a callback, so the success listener only ever
            // sees non-null strings.
            onSuccess.onResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);
    }
}
