/*
 * Wraps a VolleyError so it can be passed as Serializable. Its helpers read the HTTP status and a
 * message, and fall back to VolleyErrorHelper when there is no response body.
 */
package com.galberia.requests;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.galberia.application.GalberiaApplication;
import com.galberia.utilities.Util;

import java.io.Serializable;

/**
 * Custom Volley Error
 * 
 */
public class CustomVolleyError implements Serializable {

	private static final long serialVersionUID = -8604774880615594403L;
	private VolleyError volleyError;

	public CustomVolleyError(VolleyError error) {
		volleyError = error;
	}

	/**
	 * Logs the user out when the error is a 401
	 * 
	 * @return true if the error is an authorization failure
	 */
	public boolean isAuthorizationFailure(Activity act) {
		boolean flag = false;
		// A 401 also logs the user out through the application, so this check has a side effect.
		if (getErrorCode() == 401) {
			GalberiaApplication.getAppliation().logout(act);
			flag = true;
		}
		return flag;
	}

	public int getErrorCode() {
		int errorCode = 0;
		// A result of 0 means the helper threw.
		try {
			errorCode = VolleyErrorHelper.getErrorCode(getVolleyError());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return errorCode;
	}

	public String getErrorMessage() {

		String responseBody = null;
		try {
			// This throws when there is no network response, which leaves responseBody null so the
			// helper's message is used instead.
			responseBody = new String(volleyError.networkResponse.data, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (responseBody == null) {
			responseBody = VolleyErrorHelper.getMessage(this,
					GalberiaApplication.getAppliation());
		}

		return Util.getErrorMsg(responseBody);
	}

	public VolleyError getVolleyError() {
		return volleyError;
	}

	public void setVolleyError(VolleyError volleyError) {
		this.volleyError = volleyError;
	}
}
