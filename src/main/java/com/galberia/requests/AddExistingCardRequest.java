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

/**
 * Adds an existing card by POSTing card_number, epin and design_id as form fields, and signs the
 * body in the x-pch-digest header.
 */
public class AddExistingCardRequest<T> extends Request<T> {

    private static final String Param_CLIENT_ID = "client";
    private final String Param_CARD_NUMBER = "card_number";
    private String cardNumber;
    private final String Param_EPIN = "epin";
    private String epin;
    private static final String Param_X_PCH_HEADER = "x-pch-digest";
    private String xpchHeader;
    private final String Param_DESIGN_ID = "design_id";
    private String designId;
    private final Gson mGson;
    private Type type;
    private Priority priority = Priority.HIGH;
    private Response.Listener<T> onSuccess;
    private final String Param_Authorization = "Authorization";

    public AddExistingCardRequest(final Context context, Type type, String cardNumber, String epin, String designId,
                                  Response.Listener<T> listener, Response.ErrorListener errorListener, Priority priority) {
        // getDetailedUrl is static because Java allows no instance calls in the super(...)
        // arguments; it appends the client id as a query parameter.
        super(Method.POST, getDetailedUrl(ApiHandler.getInstance().getApiAddExistingCard()), errorListener);
        this.priority = priority;
        this.type = type;
        this.onSuccess = listener;
        mGson = new Gson();
        this.cardNumber = cardNumber;
        this.epin = epin;
        this.designId = designId;
        // With a backoff multiplier of 1.0, Volley adds the current timeout to itself on each
        // retry, so a timeout T becomes 2T, then 4T.
        setRetryPolicy(new DefaultRetryPolicy(
                GalberiaApplication.getAppliation().getResources().getInteger(R.integer.api_timeout),
                GalberiaApplication.getAppliation().getResources().getInteger(R.integer.api_max_retries), 1.0f));
    }

    public static String getDetailedUrl(String baseApiUrl) {
        List<NameValuePair> listPostParams = new ArrayList<>();
        listPostParams.add(new BasicNameValuePair(Param_CLIENT_ID, GalberiaApplication.getAppliation().getString(R.string.client_id)));
        baseApiUrl = Util.getUrlWithParams(baseApiUrl, listPostParams);
        return baseApiUrl;
    }

    @Override
    public Map<String, String> getHeaders()
            throws AuthFailureError {
        String authToken = GalberiaApplication.getAppliation().getAuthToken();
        Map<String, String> header = Util.addAnalyticHeader(null);
        // Authorization is sent only when the token is non-null and not blank.
        if (authToken != null && authToken.trim().length() != 0) {
            header.put(Param_Authorization, authToken);
        }
        try {
            // The digest covers the URL built from the API_Add_Existing_Card resource with the
            // client id, plus the form-encoded body as UTF-8. It must be computed here because
            // getBody depends on getParams.
            xpchHeader = Util.getXPCHSignature(getDetailedUrl(GalberiaApplication.getAppliation().getString(R.string.API_Add_Existing_Card)), new String(getBody(), "UTF-8"));
        } catch (InvalidKeyException e) {
            throw new AuthFailureError("Could not sign request", e);
        } catch (Exception e) {
            throw new AuthFailureError("Could not sign request", e);
        }

        // If signing throws, the request fails with an AuthFailureError and no header is sent.
        header.put(Param_X_PCH_HEADER, xpchHeader);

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
     * Returns a list of extra HTTP parameters to be sent as part of this request.
     *
     * @throws com.android.volley.AuthFailureError In the event of auth failure
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        params.put(Param_CARD_NUMBER, cardNumber);
        params.put(Param_EPIN, epin);
        params.put(Param_DESIGN_ID, designId);
        return params;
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
            // Uses the charset from the Content-Type header, or Volley's default when none is
            // named.
            String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // Any failure, including malformed JSON, becomes a ParseError for the error listener.
            // Gson returns null for an empty body, and that null still counts as a success.
            resp = Response.success(
                    mGson.fromJson(json, type),
                    HttpHeaderParser.parseCacheHeaders(response));

        } catch (Exception e) {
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

        // This guard catches the null that Gson produces for an empty body.
        if (response != null) {
            onSuccess.onResponse(response);
        }
    }

    /**
     * Delivers error message to the ErrorListener that the Request was
     * initialized with.
     *
     * @param error Error details
     */
    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);
    }
}
