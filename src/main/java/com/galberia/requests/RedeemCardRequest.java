/*
 * Submits a redemption to the redemptions-create endpoint as a POST and wraps every outcome in a
 * RedeemInfo. The call runs on the calling thread. Each overload builds the same form list: the
 * three location fields are added only when a Location is given, location_id only when non-null,
 * and the numeric ids and points only when positive. A 200 or 201 status marks check-in data dirty
 * on the application and parses the body. A different status, an IOException, or no connectivity
 * each give a RedeemInfo with creation status false and an error message.
 */
package com.galberia.requests;

import android.content.Context;
import android.location.Location;

import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.RedeemInfo;
import com.galberia.services.ApiHandler;
import com.galberia.services.HttpServiceInteractor;
import com.galberia.services.JSONParser;
import com.galberia.utilities.Util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RedeemCardRequest {

	/**
	 * Form field names as they appear in the POST body; accuracy is sent under "gps_accuracy" and
	 * points under "redeemed_points".
	 */
	private static final String LOCATION_ID = "location_id";
	private static final String REDEEMABLE_ID = "redeemable_id";
	private static final String REWARD_ID = "reward_id";
	private static final String BUSINESS_ID = "business_id";
	private static final String LATITUDE = "latitude";
	private static final String LONGITUDE = "longitude";
	private static final String LOCATION_ACCURACY = "gps_accuracy";
	private static final String POINTS_TO_REDEEM = "redeemed_points";
	private static final String ADDITIONAL_PROPERTIES = "additional_properties";

	/**
	 * Returns a RedeemInfo and never null in the shown paths. Passing 0 or a negative value for
	 * businessId, redeemableId, rewardId or pointsToRedeem leaves that field out of the request
	 * rather than sending zero.
	 */
	public static RedeemInfo redeemCard(Context context, String locationId,
			int businessId, Location mLocation, double pointsToRedeem,
			int redeemableId, int rewardId) {
		GalberiaApplication mGalberiaApplication = GalberiaApplication.getAppliation();

		String getResponse = ApiHandler.getInstance().getApiRedemptionsCreate();

		List<NameValuePair> listPostParams = new ArrayList<NameValuePair>();

		if (mLocation != null) {
			// Accuracy in metres is scaled by 1.09 and truncated, so 10.0 gives 10.9 and then 10,
			// and 20.0 gives 21.8 and then 21.
			int accuracyLevel = (int) (mLocation.getAccuracy() * 1.09f);
			listPostParams.add(new BasicNameValuePair(LATITUDE, String
					.valueOf(mLocation.getLatitude())));
			listPostParams.add(new BasicNameValuePair(LONGITUDE, String
					.valueOf(mLocation.getLongitude())));

			listPostParams.add(new BasicNameValuePair(LOCATION_ACCURACY, String
					.valueOf(accuracyLevel)));
		}
		
		// The shorter overload passes null here, so its requests never carry location_id.
		if(locationId != null) {
			placeValue(LOCATION_ID, locationId, listPostParams);
		}

		if (businessId > 0)
			placeValue(BUSINESS_ID, Integer.toString(businessId),
					listPostParams);

		// Points are sent in String.valueOf(double) form, so 50 becomes "50.0".
		if (pointsToRedeem > 0)
			placeValue(POINTS_TO_REDEEM, String.valueOf(pointsToRedeem),
					listPostParams);

		if (redeemableId > 0)
			placeValue(REDEEMABLE_ID, String.valueOf(redeemableId),
					listPostParams);

		if (rewardId > 0)
			placeValue(REWARD_ID, String.valueOf(rewardId), listPostParams);

		RedeemInfo rInfo;
		// Connectivity is checked before any connection is built. Without it, the result carries
		// the no_network_access message and no connection.
		if (Util.hasInternetAccess(context)) {
			HttpURLConnection conn = new HttpServiceInteractor()
					.retrieveFeedsViaPost(context, getResponse, listPostParams,
							mGalberiaApplication.getAuthToken(), 60000);
			try {
				// Both 200 and 201 count as success. Any other code is treated as a failure with
				// the server's body as the message.
				if ((conn.getResponseCode() == HttpURLConnection.HTTP_OK) || (conn.getResponseCode() == HttpURLConnection.HTTP_CREATED)) {
					// mark it dirty
					mGalberiaApplication.setCheckinDirty(true);

					// The body is parsed only on success, and JSONParser decides the fields of the
					// returned RedeemInfo.
					String strResult = Util.readInputStreamToString(conn);
					rInfo = JSONParser.getRedeemInfo(strResult);
				} else {
					rInfo = new RedeemInfo();
					rInfo.setCreationStatus(false);
					// The raw response body becomes the error message. The connection is kept on
					// the result so callers can inspect the status themselves.
					rInfo.setErrorMsg(Util.readInputStreamToString(conn));
					rInfo.setHttpURLConnection(conn);
				}
			} catch (IOException e) {
				// Reached when reading the status or the stream fails. The caller gets the
				// generic_error text and a null connection.
				e.printStackTrace();
				rInfo = new RedeemInfo();
				rInfo.setCreationStatus(false);
				rInfo.setErrorMsg(context.getString(R.string.generic_error));
				rInfo.setHttpURLConnection(null);
			}
		} else {
			rInfo = new RedeemInfo();
			rInfo.setCreationStatus(false);
			rInfo.setErrorMsg(context.getString(R.string.no_network_access));
		}
		return rInfo;
	}
	
	/**
	 * Same flow as the overload above, except the additionalProperties string is handed to
	 * retrieveFeedsViaPost alongside the form list.
	 */
	public static RedeemInfo redeemCard(Context context, String locationId,
			int businessId, Location mLocation, double pointsToRedeem,
			int redeemableId, int rewardId, String additionalProperties) {
		GalberiaApplication mGalberiaApplication = GalberiaApplication.getAppliation();

		String getResponse = ApiHandler.getInstance().getApiRedemptionsCreate();

		List<NameValuePair> listPostParams = new ArrayList<NameValuePair>();

		if (mLocation != null) {
			int accuracyLevel = (int) (mLocation.getAccuracy() * 1.09f);
			listPostParams.add(new BasicNameValuePair(LATITUDE, String
					.valueOf(mLocation.getLatitude())));
			listPostParams.add(new BasicNameValuePair(LONGITUDE, String
					.valueOf(mLocation.getLongitude())));

			listPostParams.add(new BasicNameValuePair(LOCATION_ACCURACY, String
					.valueOf(accuracyLevel)));
		}

		if(locationId != null) {
			placeValue(LOCATION_ID, locationId, listPostParams);
		}

		if (businessId > 0)
			placeValue(BUSINESS_ID, Integer.toString(businessId),
					listPostParams);

		if (pointsToRedeem > 0)
			placeValue(POINTS_TO_REDEEM, String.valueOf(pointsToRedeem),
					listPostParams);

		if (redeemableId > 0)
			placeValue(REDEEMABLE_ID, String.valueOf(redeemableId),
					listPostParams);

		if (rewardId > 0)
			placeValue(REWARD_ID, String.valueOf(rewardId), listPostParams);

		RedeemInfo rInfo;
		if (Util.hasInternetAccess(context)) {
			HttpURLConnection conn = new HttpServiceInteractor()
					.retrieveFeedsViaPost(context, getResponse, listPostParams,
							additionalProperties, mGalberiaApplication.getAuthToken(), 60000);
			try {
				if ((conn.getResponseCode() == HttpURLConnection.HTTP_OK) || (conn.getResponseCode() == HttpURLConnection.HTTP_CREATED)) {
					// mark it dirty
					mGalberiaApplication.setCheckinDirty(true);

					String strResult = Util.readInputStreamToString(conn);
					rInfo = JSONParser.getRedeemInfo(strResult);
				} else {
					rInfo = new RedeemInfo();
					rInfo.setCreationStatus(false);
					rInfo.setErrorMsg(Util.readInputStreamToString(conn));
					rInfo.setHttpURLConnection(conn);
				}
			} catch (IOException e) {
				e.printStackTrace();
				rInfo = new RedeemInfo();
				rInfo.setCreationStatus(false);
				rInfo.setErrorMsg(context.getString(R.string.generic_error));
				rInfo.setHttpURLConnection(null);
			}
		} else {
			rInfo = new RedeemInfo();
			rInfo.setCreationStatus(false);
			rInfo.setErrorMsg(context.getString(R.string.no_network_access));
		}
		return rInfo;
	}

	/**
	 * Convenience form with no location id, so location_id is omitted from the POST.
	 */
	public static RedeemInfo redeemCard(Context context, int businessId,
			Location mLocation, double pointsToRedeem, int redeemableId,
			int rewardId) {
		return redeemCard(context, null, businessId, mLocation, pointsToRedeem,
				redeemableId, rewardId);
	}

	/**
	 * Adds a pair only when the value is non-null. The numeric callers always pass a string, so
	 * only a null value here would be skipped.
	 */
	private static void placeValue(String key, String value,
			List<NameValuePair> listPostParams) {
		if (value != null) {
			listPostParams.add(new BasicNameValuePair(key, value));
		}
	}
}
