package com.galberia.utilities;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * A request for retrieving the response body at a given URL as a String,
 * together with the HTTP status code.
 */
public class StatusCodeResultRequest extends Request<StatusCodeResult> {
    /**
     * Receives the body and status code together.
     */
    private final Response.Listener<StatusCodeResult> mListener;
 
    /**
     * Creates a new request with the given method.
     *
     * @param method the request {@link Method} to use
     * @param url URL to fetch the string at
     * @param listener Listener to receive the StatusCodeResult response
     * @param errorListener Error listener, or null to ignore errors
     */
    public StatusCodeResultRequest(int method, String url, Response.Listener<StatusCodeResult> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }
 
    /**
     * Creates a new GET request.
     *
     * @param url URL to fetch the string at
     * @param listener Listener to receive the StatusCodeResult response
     * @param errorListener Error listener, or null to ignore errors
     */
    public StatusCodeResultRequest(String url, Response.Listener<StatusCodeResult> listener,
    		Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
    }
 
    @Override
    protected void deliverResponse(StatusCodeResult response) {
        // Without a listener the parsed result is silently dropped.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
 
    @Override
    protected Response<StatusCodeResult> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Decodes with the charset named in the response headers.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name falls back to the platform default rather than failing the
            // request.
            parsed = new String(response.data);
        }
        
        // The cache entry comes from the response headers, so Volley caching follows the server's
        // directives.
        return Response.success(new StatusCodeResult(parsed, response.statusCode), HttpHeaderParser.parseCacheHeaders(response));
    }
}
