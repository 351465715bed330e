/*
 * Loads the user's check-ins with a GET, caches the raw JSON to a file and clears the
 * application's check-in dirty flag. It then parses the body into CheckinDetails and regroups them
 * by the current card's punch count before delivery. The Authorization header is sent only when
 * the stored token is not blank. Because of the unchecked cast, listeners for this request must
 * expect an ArrayList of CheckinDetails.
 */
package com.galberia.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.models.CheckinDetails;
import com.galberia.services.ApiHandler;
import com.galberia.services.CacheOnApp;
import com.galberia.services.JSONParser;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class CheckinRequest<T> extends Request<T>
{

	private final String Param_Authorization = "Authorization";

	private Response.Listener<T> successListener;


	private GalberiaApplication myApplication = null;

	public CheckinRequest(Response.Listener<T> successListener, Response.ErrorListener errorListener)
	{
		super(Request.Method.GET, ApiHandler.getInstance().getApiUserCheckins(), errorListener);
		this.successListener = successListener;
		// Held for the request's lifetime so that getHeaders and parsing use the same application
		// object.
		myApplication = GalberiaApplication.getAppliation();

		setRetryPolicy(new DefaultRetryPolicy(myApplication.getResources().getInteger(R.integer.api_timeout), 
				myApplication.getResources().getInteger(R.integer.api_max_retries), DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}


	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> header = Util.addAnalyticHeader(null);

		// A null or whitespace-only token is left out entirely, so the request goes without
		// Authorization.
		if(myApplication.getAuthToken() != null && myApplication.getAuthToken().trim().length() != 0) {
			header.put(Param_Authorization, myApplication.getAuthToken());
		}
		return header;
	}


	@Override
	protected Response<T> parseNetworkResponse(final NetworkResponse response)
	{		

		Response<T> parsedResponse = null;

		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

			if (null!= json) {
				// Caching and clearing the dirty flag happen before parsing, so a body that later
				// fails to parse is still cached and the flag still cleared.
				CacheOnApp.getInstance().cache(json, AppSpecificConstatnts.FILE_User_Checkins);

				myApplication.setCheckinDirty(false);
			}

			// Unchecked cast: whatever T is declared, the value is an ArrayList of CheckinDetails.
			parsedResponse = (Response<T>) Response.success(getCardsForBusiness(JSONParser.getCheckins(json))
					, HttpHeaderParser.parseCacheHeaders(response));

		} catch (Exception e) {
			e.printStackTrace();
			parsedResponse = Response.error(new ParseError(e));
		}
		return parsedResponse;
	}

	@Override
	protected void deliverResponse(T response) 
	{
		if (successListener != null) 
			successListener.onResponse(response);

	}


	/** Groups the check-ins into cards of the required punch count, newest card first. */
	private ArrayList<CheckinDetails> getCardsForBusiness(ArrayList<CheckinDetails> checkinsDetails) {

		ArrayList<CheckinDetails> returnCheckinList = new ArrayList<CheckinDetails>();

		// The parsed list is reversed in place, and chunking starts from its new head.
		if(checkinsDetails != null)
			Collections.reverse(checkinsDetails);
		// A card requiring zero punches falls back to 5 check-ins per card, which keeps the inner
		// loop from producing only empty cards.
		int noOfCheckinsPerCard = GalberiaApplication.getAppliation().getCurrentCard().getRequiredPunches();
		if(noOfCheckinsPerCard == 0)
		 noOfCheckinsPerCard = 5;

		int checkinIndex = 0;

		// The card count is decided by the current card object, not by dividing the list size.
		int totalCards = GalberiaApplication.getAppliation().getCurrentCard().getNumberOfCardsToShow(checkinsDetails);
		try {
			for(int index = 0 ; index < totalCards ; index++) {

				ArrayList<CheckinDetails> checkinList = new ArrayList<CheckinDetails>();
				// Takes up to noOfCheckinsPerCard consecutive entries; running past the end
				// throws, and the break ends this card early, so the last card may be partial and
				// any extra cards come out empty.
				for(int checkinCounter = 0 ; checkinCounter < noOfCheckinsPerCard ; checkinCounter++) {
					try {
						checkinList.add(checkinsDetails.get(checkinIndex++));

					} catch (Exception e) {
						e.printStackTrace();
						break;
					}

				}

				// Each finished chunk is inserted at the front; for example, reversed entries
				// g,f,e,d,c,b,a with 5 per card and 2 cards give g..c then b,a, and the result is
				// b,a,g,f,e,d,c.
				returnCheckinList.addAll(0, checkinList);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return returnCheckinList;
	}



}
