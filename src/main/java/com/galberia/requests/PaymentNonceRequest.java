/*
 * Sends a payment method nonce for a membership program as an authenticated, form-encoded POST.
 * The JSON reply is turned into an object of the caller-supplied Type with Gson. The constructor
 * stores the form values, target Type, listener and queue priority. When Volley sends the request,
 * getParams and getHeaders supply the body and the Authorization header. parseNetworkResponse
 * decodes the reply on Volley's network thread, and deliverResponse hands the result to the
 * listener.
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
import com.galberia.application.GalberiaApplication;
import com.galberia.services.ApiHandler;
import com.galberia.utilities.Util;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class PaymentNonceRequest<T> extends Request<T> {

    /**
     * One Gson instance per request, used only in parseNetworkResponse.
     */
    private final Gson mGson;

    private static final String Param_Authorization = "Authorization";
    private static final String Param_Payment_Nonce = "payment_method_nonce";
    private static final String Param_Membership_Program_Id = "membership_program_id";

    // Custome Vars
    private Priority priority = Priority.HIGH;
    private Response.Listener<T> listener;
    private String payment_nonce;
    private String membership_program_id;
    /**
     * A Type rather than a Class, so a generic target such as a TypeToken list type can be
     * decoded.
     */
    private Type type;

    public PaymentNonceRequest(Context context, String payment_nonce, String membership_program_id, Type clazz, Response.Listener<T> listener, Response.ErrorListener errorListener, Priority priority) {
        // Request's constructor takes only the error listener, so success delivery goes through
        // the listener field kept here.
        super(Method.POST, ApiHandler.getInstance().getApiPaymentNonceUpdate(), errorListener);
        this.priority = priority;
        this.type = clazz;
        this.listener = listener;
        mGson = new Gson();
        this.priority = priority;
        this.payment_nonce = payment_nonce;
        this.membership_program_id = membership_program_id;
        // Timeout and retry count come from resources. Each retry doubles the previous timeout
        // under Volley's default multiplier.
        setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout),
                        context.getResources().getInteger(R.integer.api_max_retries), DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = Util.addAnalyticHeader(null);
        String authToken = GalberiaApplication.getAppliation().getAuthToken();
        headers.put(Param_Authorization, authToken);
        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        // A null nonce is omitted while the program id is always put. A null nonce with id "7"
        // gives the body membership_program_id=7.
        if (payment_nonce != null)
            params.put(Param_Payment_Nonce, payment_nonce);
        params.put(Param_Membership_Program_Id, membership_program_id);
        return params;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    @Override
    protected void deliverResponse(T response) {
        // Without a listener the parsed result is dropped. When a listener exists, a null result
        // is still passed on.
        if (listener != null)
            listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result = null;
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            // Gson maps the text onto type. Malformed JSON or a type mismatch is caught and
            // reported to the error listener as a ParseError.
            result = Response.success(mGson.fromJson(json, type), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            e.printStackTrace();
            result = Response.error(new ParseError(e));
        }
        return result;
    }

}
