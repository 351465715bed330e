/*
 * Sends a PUT for one scratch-match-board entry, named by id in the URL path, with up to two picks
 * and their positions as form fields, and decodes the JSON reply with Gson into the caller's Type.
 * Volley drives it: getHeaders and getParams build the outgoing request, parseNetworkResponse runs
 * on the reply, and deliverResponse hands the parsed value to the listener.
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
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.utilities.Util;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ScratchMatchBoardPutRequest<T> extends Request<T> {
    private static final String Param_Authorization = "Authorization";
    private static final String Param_pick1 = "pick1";
    private static final String Param_pick2 = "pick2";
    private static final String Param_pick1_pos = "pick1_position";
    private static final String Param_pick2_pos = "pick2_position";
    /**
     * Read by Volley's queue to order pending requests; HIGH unless setPriority is called.
     */
    private Priority mPriority = Priority.HIGH;
    private Response.Listener<T> listener;
    private final Gson mGson;
    /**
     * Gson target type; T must match it, because the decoded object is passed on as T without a
     * check.
     */
    private Type type;
    private String pick1 = null;
    private String pick2 = null;
    private String pick1_pos = null;
    private String pick2_pos = null;

    public ScratchMatchBoardPutRequest(Context context, Type type, String id, String pick1, String pick2, String pick1_pos, String pick2_pos, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // Method code 2 is Request.Method.PUT in Volley.
        super(2, getDetailedUrl(context, id), errorListener);
        this.listener = listener;
        mGson = new Gson();
        this.pick1 = pick1;
        this.pick2 = pick2;
        this.pick1_pos = pick1_pos;
        this.pick2_pos = pick2_pos;
        this.type = type;
        // Three retries with backoff multiplier 2.0: Volley adds twice the current timeout on each
        // retry, so a timeout T grows to 3T, then 9T, then 27T.
        setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout),
                3,
                2.0F));
    }

    private static String getDetailedUrl(Context context, String id) {

        String url = AppSpecificConstatnts.getBaseApi() + context.getString(R.string.API_Scratch_Match_Board) + "/" + id;

        return url;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {

        // Null picks or positions are left out rather than sent empty; if all four are null the
        // map is empty and Volley sends no body at all.
        Map<String, String> params = new HashMap<String, String>();
        if (pick1 != null) params.put(Param_pick1, pick1);
        if (pick2 != null) params.put(Param_pick2, pick2);
        if (pick1_pos != null) params.put(Param_pick1_pos, pick1_pos);
        if (pick2_pos != null) params.put(Param_pick2_pos, pick2_pos);
        return params;
    }

    @Override
    public Priority getPriority() {
        return mPriority;
    }

    public void setPriority(Priority priority) {
        this.mPriority = priority;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        String authToken = GalberiaApplication.getAppliation().getAuthToken();
        Map<String, String> headers = Util.addAnalyticHeader(null);
        if (authToken != null && authToken.trim().length() != 0) {
            headers.put(Param_Authorization, authToken);

        }
        return headers;

    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> returnResponse;
        try {
            // Without a charset in Content-Type, Volley's parseCharset falls back to ISO-8859-1.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Malformed JSON throws and becomes a ParseError below; an empty body makes Gson
            // return null, which is delivered as a successful null result.
            returnResponse = Response.success(mGson.fromJson(json, type), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            e.printStackTrace();
            returnResponse = Response.error(new ParseError(e));
        }
        return returnResponse;
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }


}
