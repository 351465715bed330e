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
import com.galberia.models.Card;
import com.galberia.services.ApiHandler;
import com.galberia.services.JSONParser;
import com.galberia.utilities.BeaconUtility;
import com.galberia.utilities.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * Fetches card metadata. Parsing also updates the application's current card, and delivery may
 * trigger a beacon check.
 */
public class CardAccountsRequest<T> extends Request<T> {

	private Priority priority = Priority.NORMAL;
	private Type type;
	private Context context = null;
	private NetworkResponse networkResponse = null;
	private Response.Listener<T> listener;
	private final Gson mGson;
	private boolean fetchInBackground;

	public CardAccountsRequest(Context context,
			boolean fetchAllAccounts, Type type, Response.Listener<T> listener,
			Response.ErrorListener errorListener, Priority priority, boolean fetchInBackground) {
		super(Method.GET, ApiHandler.getInstance().getApiCardMetadata(), errorListener);
		this.context = context;
		this.priority = priority;
		this.type = type;
		this.listener = listener;
		mGson = new Gson();
		this.fetchInBackground = fetchInBackground;
		// A background fetch always runs at LOW priority, whatever priority is passed.
		if(fetchInBackground){
			this.priority = Priority.LOW;
		}else{
			this.priority = priority;
		}
		setRetryPolicy(new DefaultRetryPolicy(context.getResources()
				.getInteger(R.integer.api_timeout), context.getResources()
				.getInteger(R.integer.api_max_retries), 1.0f));
	}

	@Override
	public Map<String, String> getHeaders()
			throws AuthFailureError {
		// Only analytic headers are sent; this request adds no Authorization header.
		Map<String, String> header = Util.addAnalyticHeader(null);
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
	 * Subclasses must implement this to perform delivery of the parsed
	 * response to their listeners.  The given response is guaranteed to
	 * be non-null; responses that fail to parse are not delivered.
	 *
	 * @param response The parsed response returned by
	 *                 {@link #parseNetworkResponse(NetworkResponse)}
	 */
	@Override
	protected void deliverResponse(T response) {
		// networkResponse was stored during parsing, which always runs before delivery, so it is
		// non-null here.
		checkIfBecaonCanBeTracked(networkResponse);
		ArrayList<Card> cards = (ArrayList<Card>) response;
		
		if(listener != null){
			listener.onResponse((T)cards);
		}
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
			// The response is kept so that deliverResponse can check its status code.
			networkResponse = response;
			String json = new String(
					response.data,
					HttpHeaderParser.parseCharset(response.headers));
			ArrayList<Card> cards = null;

			// type must deserialize to an ArrayList of Card.
			cards = mGson.fromJson(json, type);
			
			try {
				// The stored current card is cleared first, so it stays cleared even if the steps
				// below fail. Failures here are caught, and the cards are still delivered.
				GalberiaApplication.getAppliation().getDeviceResourceHandler().clearSharedPref("current_card");
				if(cards != null && cards.size() > 0){
					
					// Only the first card becomes the current card.
					if(cards.get(0).getBusinessLocation() != null){
						cards.get(0).setBusinessLocation(JSONParser.refactorLatLong(cards.get(0).getBusinessLocation()));
					}

					// The timestamp is in epoch milliseconds.
					cards.get(0).setCardLastUpdatedOn(Calendar.getInstance().getTime().getTime());

					GalberiaApplication.getAppliation().setCurrentCard(cards.get(0));

					if(fetchInBackground)
						GalberiaApplication.getAppliation().setMetadataUpdatedInBackground(true);
				}else{
					// An empty or null list clears the in-memory current card only on a foreground
					// fetch. A background fetch keeps it, although the stored preference was
					// already cleared.
					if(!fetchInBackground)
					GalberiaApplication.getAppliation().setCurrentCard(null);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			resp = Response.success(
					(T) cards,
					HttpHeaderParser.parseCacheHeaders(response));

		} catch (Exception e) {
			e.printStackTrace();
			resp = Response.error(new ParseError(e));
		}
		return resp;
	}

	private void checkIfBecaonCanBeTracked(NetworkResponse response) {
		// A 304 means the cached data was not modified, so the beacon check is skipped.
		if (response.statusCode != 304
				&& context.getResources().getBoolean(R.bool.doTrackBeaconsForCampaign)) {
			BeaconUtility bUtility = new BeaconUtility(context);
			bUtility.checkOnBackgroundIfBeaconCanBeTracked();
		}
	}
}
