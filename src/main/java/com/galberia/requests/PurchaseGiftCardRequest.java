/*
 * Buys a gift card with a signed, form-encoded POST. The body carries the payment token, design,
 * amount, card type, cardholder name and expiry date, and Gson maps the JSON reply onto a
 * caller-supplied Type. The URL is the ApiHandler endpoint with the client id query parameter.
 * getHeaders adds analytics headers, the auth token when non-blank, and an x-pch-digest that Util
 * computes from a client-qualified URL plus the exact form body. Volley calls getHeaders,
 * getParams and parseNetworkResponse while sending, and deliverResponse passes non-null results to
 * onSuccess.
 */
package com.galberia.requests;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.services.ApiHandler;
import com.galberia.utilities.Util;

import java.lang.reflect.Type;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PurchaseGiftCardRequest<T> extends Request<T> {

    private final Gson mGson;

    /**
     * The wire key for paymentMethodNonce is transaction_token, so the constant name and the body
     * key differ.
     */
    private final String Param_PAYMENT_METHOD_NONCE = "transaction_token";
    private final String Param_DESIGN_ID = "design_id";
    private final String Param_AMOUNT = "amount";
    private final String Param_Authorization = "Authorization";
    private final String Param_TYPE = "type";
    private final String Param_CARDHOLDER_NAME = "cardholder_name";
    private final String Param_EXP_DATE = "exp_date";
    private static final String Param_X_PCH_HEADER = "x-pch-digest";
    /**
     * Must stay static, because the static getDetailedUrl reads it during the super call.
     */
    private static final String Param_CLIENT_ID = "client";

    // Custome Vars
    private Priority priority = Priority.HIGH;
    private Response.Listener<T> onSuccess;
    private String paymentMethodNonce;
    private String designId;
    private String amount;
    private String cctype;
    private String cardholdername;
    private String expdate;
    private Type type;
    private String xpchHeader;

    public PurchaseGiftCardRequest(Context context, Type clazz, String paymentMethodNonce, String designId,
            String amount, String cctype, String cardholdername, String expdate, Response.Listener<T> onSuccess, Response.ErrorListener errorListener,
            Priority priority) {

        // Request keeps only the error listener, and success delivery relies on the onSuccess
        // field set below.
        super(Method.POST, getDetailedUrl(ApiHandler.getInstance().getApiPurchaseGiftCard()), errorListener);
        this.priority = priority;

        this.type = clazz;

        this.onSuccess = onSuccess;
        mGson = new Gson();
        this.priority = priority;
        this.paymentMethodNonce = paymentMethodNonce;
        this.designId = designId;
        this.amount = amount;
        this.cctype = cctype;
        this.cardholdername = cardholdername;
        this.expdate = expdate;

        // Reads timeout and retry count from application resources, not from the passed context.
        // With the default multiplier each retry doubles the timeout: t, 2t, 4t.
        setRetryPolicy(new DefaultRetryPolicy(GalberiaApplication.getAppliation().getResources().getInteger(R.integer.api_timeout),
                GalberiaApplication.getAppliation().getResources().getInteger(R.integer.api_max_retries),
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    /**
     * Puts the resource client id in a one-pair list and lets Util.getUrlWithParams attach it. The
     * result is used both for the request URL and for the signed URL.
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
            String url = getDetailedUrl(GalberiaApplication.getAppliation().getString(R.string.API_Purchase_Gift_Card));
            // getBody re-encodes getParams, so the digest covers the same six fields Volley sends.
            // Adding, removing or renaming a field in getParams changes the signed text.
            xpchHeader = Util.getXPCHSignature(url, new String(getBody(), "UTF-8"));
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
    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // All six fields are put unconditionally, so the body always has six keys for getBody to
        // encode.
        Map<String, String> params = new HashMap<String, String>();
        params.put(Param_PAYMENT_METHOD_NONCE, paymentMethodNonce);
        params.put(Param_DESIGN_ID, designId);
        params.put(Param_AMOUNT, amount);
        params.put(Param_TYPE, cctype);
        params.put(Param_CARDHOLDER_NAME, cardholdername);
        params.put(Param_EXP_DATE, expdate);
        return params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result = null;
        try {
            // The charset comes from Content-Type, with Volley's ISO-8859-1 default. Both decoding
            // and Gson mapping failures end in a ParseError.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            result = Response.success(mGson.fromJson(json, type), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected void deliverResponse(T response) {
        // Gson returns null for an empty reply, and such a result is dropped instead of reaching
        // onSuccess.
        if (response != null)
            onSuccess.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        // Delegates to Volley's default, which hands the error to the constructor's ErrorListener.
        super.deliverError(error);
    }
}
