/*
 * Reloads a gift card with a Volley POST. The form body holds the payment token, amount, card
 * type, cardholder name and expiry date. The URL is the reload path with :gift_card_id replaced
 * and a client query parameter appended. getHeaders adds the auth token when it is non-blank, plus
 * an x-pch-digest signature over that URL and the UTF-8 body. The body comes from getBody, which
 * Volley builds from getParams, so the signed body matches what is sent. The response is decoded
 * with Gson into the caller's Type.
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

public class ReloadCardRequest<T> extends Request<T> {

	/**
	 * Form field names sent in the body; the payment nonce travels as "transaction_token".
	 */
	private final String Param_PAYMENT_METHOD_NONCE = "transaction_token";
	private final String Param_AMOUNT = "amount";
	private final String Param_Authorization = "Authorization";
	private final String Param_TYPE = "type";
	private final String Param_CARDHOLDER_NAME = "cardholder_name";
	private final String Param_EXP_DATE = "exp_date";

	private String paymentMethodNonce;
	private String amount;
	private String cctype;
	private String cardholdername;
	private String expdate;

	private String giftCardId;
	private static final String Param_CLIENT_ID = "client";
	/**
	 * HIGH is only the initial value; the constructor overwrites it with its priority argument.
	 */
	private Priority priority = Priority.HIGH;

	private Response.Listener<T> onSuccess;

	private final Gson mGson;

	private Type type;

	private String xpchHeader;
	private static final String Param_X_PCH_HEADER = "x-pch-digest";

	public ReloadCardRequest(final Context context, Type type,
			String giftCardId, String paymentMethodNonce, String amount,
			String ccType, String cardholderName, String expDate,
			Response.Listener<T> onSuccess, Response.ErrorListener errorListener,
			Priority priority) {

		// The URL has to exist before super() runs, so it is built by the static getDetailedUrl.
		// For giftCardId "42", the :gift_card_id placeholder becomes "42" and then ?client=... is
		// appended.
		super(Request.Method.POST,
				getDetailedUrl(ApiHandler
						.getInstance()
						.getApiReloadCard()
						.replace(":gift_card_id",
								giftCardId)), errorListener);

		this.giftCardId = giftCardId;
		this.priority = priority;
		this.type = type;
		this.onSuccess = onSuccess;
		this.mGson = new Gson();
		this.paymentMethodNonce = paymentMethodNonce;
		this.amount = amount;
		this.cctype = ccType;
		this.cardholdername = cardholderName;
		this.expdate = expDate;
		// sets out retry policy.
		setRetryPolicy(new DefaultRetryPolicy(GalberiaApplication.getAppliation()
				.getResources().getInteger(R.integer.api_timeout),
				GalberiaApplication.getAppliation().getResources()
						.getInteger(R.integer.api_max_retries),
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	/**
	 * @param baseApiUrl
	 *            The API url to append the client id to.
	 * @return returns the url
	 */
	public static String getDetailedUrl(String baseApiUrl) {
		// The client id comes from the app's string resources, and Util.getUrlWithParams joins it
		// onto the given URL.
		List<NameValuePair> listPostParams = new ArrayList<NameValuePair>();
		listPostParams.add(new BasicNameValuePair(Param_CLIENT_ID,
				GalberiaApplication.getAppliation().getString(R.string.client_id)));

		return Util.getUrlWithParams(baseApiUrl, listPostParams);
	}

	/**
	 * @see com.android.volley.Request#getHeaders()
	 */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		String authToken = GalberiaApplication.getAppliation().getAuthToken();

		Map<String, String> header = Util.addAnalyticHeader(null);

		// A null, empty or whitespace-only token leaves the Authorization header out rather than
		// sending it blank.
		if ((authToken != null) && (authToken.trim().length() != 0)) {
			header.put(Param_Authorization, authToken);
		}

		try {

			// The signed URL is rebuilt from the API_Reload_A_Card string resource with the same
			// placeholder replacement and client parameter. getBody here encodes the same values
			// that Volley sends.
			xpchHeader = Util.getXPCHSignature(getDetailedUrl(
					GalberiaApplication
							.getAppliation()
							.getString(R.string.API_Reload_A_Card)
							.replace(":gift_card_id", giftCardId)),
					new String(getBody(), "UTF-8"));

		} catch (InvalidKeyException e) {
			// Both catch branches give the same result, so any signing failure surfaces to Volley
			// as an AuthFailureError.
			throw new AuthFailureError("Could not sign request", e);
		} catch (Exception e) {
			throw new AuthFailureError("Could not sign request", e);
		}

		// If signing throws, the request fails with an AuthFailureError and no header is sent.
		header.put(Param_X_PCH_HEADER, xpchHeader);

		return header;
	}

	/**
	 * @see com.android.volley.Request#getPriority()
	 */
	@Override
	public Priority getPriority() {
		return priority;
	}

	public void setPriority(Priority priority) {
		this.priority = priority;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {

		Map<String, String> params = new HashMap<String, String>();

		// All five fields are put as given, whether or not they are null.
		params.put(Param_PAYMENT_METHOD_NONCE, paymentMethodNonce);
		params.put(Param_AMOUNT, amount);
		params.put(Param_TYPE, cctype);
		params.put(Param_CARDHOLDER_NAME, cardholdername);
		params.put(Param_EXP_DATE, expdate);

		return params;
	}

	@Override
	protected Response<T> parseNetworkResponse(final NetworkResponse response) {
		try {
			String json = new String(response.data, HttpHeaderParser
					.parseCharset(response.headers));

			// The body is decoded into the constructor's Type. Any decoding or charset failure
			// becomes a ParseError for the error listener.
			return Response.success(mGson.fromJson(json, type),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		// A null parsed result is not delivered. onSuccess itself is not checked for null.
		if (response != null) {
			onSuccess.onResponse(response);
		}
	}

	@Override
	public void deliverError(VolleyError error) {
		// Only delegates, so errors reach the ErrorListener passed to the constructor.
		super.deliverError(error);
	}
}
