/*
 * Sends a blocking PUT that sets friend_to_refer on one user check-in; the URL is the check-in
 * endpoint, then "/", then the id. With no internet access it skips the call and returns null, so
 * callers must check for null before they use the result. Otherwise it returns the connection from
 * HttpServiceInteractor, opened with the application's auth token and a 60000 ms timeout.
 */
package com.galberia.requests;

import android.content.Context;

import com.galberia.application.GalberiaApplication;
import com.galberia.services.ApiHandler;
import com.galberia.services.HttpServiceInteractor;
import com.galberia.utilities.Util;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdateCheckinReferralsRequest {

	private static final String FRIEND_TO_REFER = "friend_to_refer";

	public static HttpURLConnection UpdateCheckinReferrals(Context ctx,
														   String id, String friend_to_refer) {
		GalberiaApplication myApplication = GalberiaApplication.getAppliation();
		String URI = ApiHandler.getInstance().getApiUserCheckins()
				+ "/" + id;

		final List<NameValuePair> listPutParams = new ArrayList<NameValuePair>();
		listPutParams.add(new BasicNameValuePair(FRIEND_TO_REFER,
				friend_to_refer));

		HttpURLConnection httpURLConnection;
		if (Util.hasInternetAccess(ctx)) {
			httpURLConnection = new HttpServiceInteractor()
					.retrieveFeedsViaPut(
							ctx,
							URI,
							listPutParams,
							myApplication.getAuthToken(),
							60000);

		} else {
			// no network access

			httpURLConnection = null;

		}
		return httpURLConnection;

	}

}
