/*
 * Sends a POST that buys a gift card for an email recipient and reports the server's body together
 * with its HTTP status as a StatusCodeResult. The payment token, amount, design and card details
 * go as form parameters. The constructor builds the URL with a client query parameter and sets the
 * retry policy. Volley later calls getParams, getHeaders, parseNetworkResponse and then
 * deliverResponse. getHeaders calls getBody, which Volley encodes from getParams, so the signature
 * covers the same parameters that are sent.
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
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.services.ApiHandler;
import com.galberia.utilities.StatusCodeResult;
import com.galberia.utilities.StatusCodeResultRequest;
import com.galberia.utilities.Util;

import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GiftAGiftCardRequest extends StatusCodeResultRequest {
	/**
	 * Form field names for the POST body; getParams maps each stored value onto one of these keys.
	 */
	private final String Param_EMAIL_ID = "email";
	private final String Param_PAYMENT_METHOD_NONCE = "transaction_token";
	private final String Param_AMOUNT = "amount";
	private final String Param_DESIGN_ID = "design_id";
	private final String Param_Authorization = "Authorization";
	private final String Param_TYPE = "type";
	private final String Param_CARDHOLDER_NAME = "cardholder_name";
	private final String Param_EXP_DATE = "exp_date";

	/**
	 * Param_CLIENT_ID has to be static because getDetailedUrl is static and runs inside the
	 * super(...) argument, before any instance field exists.
	 */
	private static final String Param_CLIENT_ID = "client";
	private static final String Param_X_PCH_HEADER = "x-pch-digest";
	/**
	 * A separate copy of the success listener, so deliverResponse can hand results straight to the
	 * caller.
	 */
	private Response.Listener<StatusCodeResult> onSuccess = null;

	private String email;
	private String paymentMethodNonce;
	private String amount;
	private String designId;
	/**
	 * Holds the most recent digest; getHeaders recomputes it on every call.
	 */
	private String xpchHeader;
	private String ccType;
	private String cardHolderName;
	private String expDate;

	public GiftAGiftCardRequest(Context context, String email, String paymentMethodNonce, String amount, String ccType, String cardHolderName, String expDate, String designId,
			Response.Listener<StatusCodeResult> listener, Response.ErrorListener errorListener) {


		// The URL is built before this object has fields, so only static helpers can run here; the
		// client id becomes a query parameter even though the method is POST.
		super(Method.POST, getDetailedUrl(ApiHandler.getInstance().getApiGiftAGiftCard()), listener, errorListener);
		this.email = email;
		this.paymentMethodNonce = paymentMethodNonce;
		this.amount = amount;
		this.designId = designId;
		this.ccType = ccType;
		this.cardHolderName = cardHolderName;
		this.expDate = expDate;
		this.onSuccess = listener;
		// Timeout and retry count come from integer resources; the backoff multiplier is Volley's
		// default.
		setRetryPolicy(new DefaultRetryPolicy(
				context.getResources().getInteger(R.integer.api_timeout),
				context.getResources().getInteger(R.integer.api_max_retries),
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	/**
	 * Appends the app's client id as the "client" query parameter to the given base URL through
	 * Util.getUrlWithParams. It is public and static so it can run inside the constructor's super
	 * call and again in getHeaders for signing.
	 */
	public static String getDetailedUrl(String baseApiUrl) {
		// Adding get params to get method url
		List<NameValuePair> listPostParams = new ArrayList<NameValuePair>();
		listPostParams.add(new BasicNameValuePair(Param_CLIENT_ID, GalberiaApplication.getAppliation().getString(R.string.client_id)));
		String urlFinal = Util.getUrlWithParams(baseApiUrl, listPostParams);
		return urlFinal;
	}


	/**
	 * Passing some request HEADERS
	 */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		String authToken = GalberiaApplication.getAppliation().getAuthToken();
		Map<String, String> headers = Util.addAnalyticHeader(null);

		// The Authorization header is added only when the stored token is non-null and not blank;
		// otherwise the request goes out without it.
		if (!(authToken == null || authToken.trim().length() == 0)) {
			headers.put(Param_Authorization, authToken);
		}

		try {
			// The digest covers the client-tagged URL from the string resource and the UTF-8 text
			// of the encoded form body, so any change to getParams also changes what is signed.
			xpchHeader = Util.getXPCHSignature(getDetailedUrl(GalberiaApplication.getAppliation().getString(R.string.API_Gift_A_Gift_Card)), new String(getBody(), "UTF-8"));
		} catch (InvalidKeyException e) {
			throw new AuthFailureError("Could not sign request", e);
		} catch (Exception e) {
			throw new AuthFailureError("Could not sign request", e);
		}
		// If signing throws, the request fails with an AuthFailureError and no header is sent.
		headers.put(Param_X_PCH_HEADER, xpchHeader);

		return headers;

	}

	/**
	 * Passing some request parameters
	 */
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// One entry per constructor value except context; a HashMap keeps no order, so parameter
		// order in the body is not fixed.
		Map<String, String> params = new HashMap<String, String>();
		params.put(Param_EMAIL_ID, email);
		params.put(Param_PAYMENT_METHOD_NONCE, paymentMethodNonce);
		params.put(Param_AMOUNT, amount);
		params.put(Param_DESIGN_ID, designId);
		params.put(Param_TYPE, ccType);
		params.put(Param_CARDHOLDER_NAME, cardHolderName);
		params.put(Param_EXP_DATE, expDate);

		return params;
	}

	@Override
	protected Response<StatusCodeResult> parseNetworkResponse(NetworkResponse response) {

		Response<StatusCodeResult> rr;
		try {
			// Decodes the body with the charset from the Content-Type header (Volley falls back to
			// ISO-8859-1 when none is given) and pairs the text with the HTTP status code, so
			// callers can branch on status.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			rr = Response.success(new StatusCodeResult(json, response.statusCode), HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// Any decoding or construction failure becomes a ParseError, which goes to the error
			// listener.
			rr = Response.error(new ParseError(e));
		}
		return rr;
	}

	/**
	 * * delivery call to view with data * *
	 */
	@Override
	protected void deliverResponse(StatusCodeResult arg0) {
		// A null result is dropped, so the success listener is never called with null.
		if (arg0 != null) {
			onSuccess.onResponse(arg0);
		}

	}

	@Override
	public void deliverError(VolleyError error) {
		// Only delegates; the error reaches the ErrorListener given to the constructor.
		super.deliverError(error);

	}
}
