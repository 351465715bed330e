/*
 * Turns Volley errors into user-facing messages and extracts HTTP status codes. It also shows a
 * modal authorization-failure dialog whose default action logs the user out and closes the
 * activity. getMessage sorts errors by class, and only server and auth errors are passed on to
 * handleServerError. That method reads the status code and may show the server's body text
 * directly.
 */
package com.galberia.requests;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.utilities.Util;

public class VolleyErrorHelper {
	/**
	 * Returns a user-facing message for the given error
	 */
	public static String getMessage(Object error, Context context) {
		// The checks run in order: timeout, then server or auth error, then network error, then a
		// live connectivity check. Anything else gets the generic message, for example a
		// ParseError while online.
		if (error instanceof TimeoutError) {
			return context.getResources().getString(R.string.generic_server_down);
		} else if (isServerProblem(error)) {
			return handleServerError(error, context);
		} else if (isNetworkProblem(error)) {
			return context.getResources().getString(R.string.no_internet);
		} else if (!Util.hasInternetAccess(context)) {
			return context.getResources().getString(R.string.internet_connection_failed);
		} else {
			return context.getResources().getString(R.string.generic_error);
		}
	}

	/**
	 * Returns response error code
	 */
	public static int getErrorCode(VolleyError error) {
		// Returns 0 when the error or its networkResponse is null, for example a timeout with no
		// reply. The resulting NullPointerException is caught and printed.
		int errorCode = 0;
		try {
			errorCode = error.networkResponse.statusCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return errorCode;
	}

	/**
	 * Shows an alert with a single OK button. When no listener is given, OK logs out through the
	 * application, finishes the activity and dismisses the dialog.
	 */
	public static void authorizationFailure(final Activity ctx, DialogInterface.OnClickListener onClickListener) {
	    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ctx);
	    alertBuilder.setTitle(ctx.getString(R.string.str_Error));
	    alertBuilder.setMessage(ctx.getString(R.string.str_authorization_error));

	    if(onClickListener == null) {
	    	onClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						GalberiaApplication.getAppliation().logout(ctx);
						ctx.finish();
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
	    	};
	    }

	    // The dialog cannot be cancelled, so the OK action is the only way out.
	    alertBuilder.setCancelable(false);
	    alertBuilder.setPositiveButton(ctx.getString(R.string.ok), onClickListener);
	    alertBuilder.create().show();
	}
	
	private static boolean isNetworkProblem(Object error) {
		return (error instanceof NetworkError) || (error instanceof NoConnectionError);
	}

	private static boolean isServerProblem(Object error) {
		return (error instanceof ServerError) || (error instanceof AuthFailureError);
	}

	@SuppressLint("NewApi")
	private static String handleServerError(Object err, Context context) {
		// The cast holds because getMessage calls this only for ServerError and AuthFailureError,
		// both of which are VolleyErrors.
		VolleyError error = (VolleyError) err;

		String errorMessage;

		NetworkResponse response = error.networkResponse;

		if (response != null) {
			switch (response.statusCode) {
			// For 422, 404 and 401 the raw response body is shown as the message, decoded with the
			// platform default charset.
			case 422:
			case 404:
			case 401:
				try {
					errorMessage = new String(response.data);
				} catch (Exception e) {
					e.printStackTrace();
					// If the body cannot be read, for example because data is null, the error's
					// own message is used and may itself be null.
					errorMessage = error.getMessage();
				}

				break;
			default:
				// Other codes, for example 500, get the server-down string.
				errorMessage = context.getResources().getString(R.string.generic_server_down);
				break;
			}
		} else {
			// An error that carries no response, such as an AuthFailureError built without one,
			// gets the generic message.
			errorMessage = context.getResources().getString(R.string.generic_error);
		}
		return errorMessage;
	}
}
