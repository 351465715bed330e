package com.galberia.location;

import android.content.Context;
import android.content.res.Resources;

import com.galberia.R;

/**
 * Utilities class for Google Play Services location. Handles error
 * codes from the location client.
 */
public class LocationServiceErrorMessages
{
	/**
	 * Prevent instantiation
	 */
	private LocationServiceErrorMessages()
	{
	}

	/**
	 * Returns the error string for a location client error code.
	 *
	 * @param context The application context or activity.
	 * @param errorCode The error code returned when requesting connection to
	 * Google Play Services.
	 * @return The appropriate error description, based on the error code.
	 */
	public static String getErrorString(Context context, int errorCode)
	{
		// Context must be non-null. The strings come from its resources, so they follow its
		// locale.
		Resources mResources = context.getResources();
		String errorString;
		// Cases 1 to 11 use the numeric Google Play services connection result codes directly, so
		// they must stay in step with those codes. Every other value, including 0 and negatives,
		// falls to the unknown message. Every path assigns errorString, so a string is always
		// returned.
		switch (errorCode)
		{
			case 1:
				// Google Play services is missing.
				errorString = mResources.getString(R.string.connection_error_missing);
				break;
			case 2:
				// Google Play services is outdated.
				errorString = mResources.getString(R.string.connection_error_outdated);
				break;
			case 3:
				// The requested service is disabled.
				errorString = mResources.getString(R.string.connection_error_disabled);
				break;
			case 4:
				// Sign-in is required.
				errorString = mResources.getString(R.string.connection_error_sign_in_required);
				break;
			case 5:
				// The specified account name is invalid.
				errorString = mResources.getString(R.string.connection_error_invalid_account);
				break;
			case 6:
				// The connection needs a resolution.
				errorString = mResources.getString(R.string.connection_error_needs_resolution);
				break;
			case 7:
				// A network error occured.
				errorString = mResources.getString(R.string.connection_error_network);
				break;
			case 8:
				// Internal Error code.
				errorString = mResources.getString(R.string.connection_error_internal);
				break;
			case 9:
				// Not a valid service.
				errorString = mResources.getString(R.string.connection_error_invalid);
				break;
			case 10:
				// The application is misconfigured.
				errorString = mResources.getString(R.string.connection_error_misconfigured);
				break;
			case 11:
				// License verification failed.
				errorString = mResources.getString(R.string.connection_error_license_check_failed);
				break;
			default:
				// Default value.
				errorString = mResources.getString(R.string.connection_error_unknown);
				break;
		}
		return errorString;
	}
}
