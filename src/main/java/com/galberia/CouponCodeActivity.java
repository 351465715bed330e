/*
 * Screen that submits a coupon code and shows the server's answer. A submit click hides the
 * keypad, checks that the trimmed text is non-empty and that the device is online, shows a
 * progress dialog and queues a coupon request. Both callbacks dismiss the progress dialog; success
 * extracts a message and shows a dialog whose OK clears the stack up to the news-offers screen and
 * finishes this one, while errors show a dialog that leaves the user here.
 */
package com.galberia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.application.Analytic;
import com.galberia.application.MyVolley;
import com.galberia.requests.CouponCodeRequest;
import com.galberia.requests.VolleyErrorHelper;
import com.galberia.services.Dialogs;
import com.galberia.utilities.CroutonUtility;
import com.galberia.utilities.Util;

import org.json.JSONArray;
import org.json.JSONException;

public class CouponCodeActivity extends BaseActivity{
    
    protected EditText couponCodeEditText;
    /**
     * Hides the parent's field of the same name; the dialog helpers in this class all use this
     * one.
     */
    protected Dialogs mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_coupon_code);
	
	mDialog = new Dialogs(this);
	couponCodeEditText = (EditText) findViewById(R.id.edittext_coupon_code);
	// The offline notice here is only informational; startCouponCode checks connectivity again on
	// each submit.
	if (!Util.hasInternetAccess(this)) {
	    CroutonUtility.showCustomCroutonView(this);
	}
    }
    
    public void onClickHandler(View v) {
	// The keypad is hidden for every click, before the button id is checked.
	Util.hideKeypad(this, v);
	switch (v.getId()) {
	case R.id.btn_submit: {
	    startCouponCode();
	}
	}
    }
    
    protected void startCouponCode() {
	// The response body goes through getSuccessMsg, so a JSON array answer shows its first element
	// and any other text shows as is.
	final Response.Listener<String> onSuccess = new Response.Listener<String>() {
	    @Override
	    public void onResponse(String response) {
		dismissProgressDialog();

		showInfoDialog(getString(R.string.str_success),
			getSuccessMsg(response), true);
	    }
	};

	Response.ErrorListener onError = new Response.ErrorListener() {
	    @Override
	    public void onErrorResponse(VolleyError error) {
		dismissProgressDialog();
		String errorMsg = null;

		try {
		    // Decodes the error body as UTF-8; when there is no network response the exception is
		    // caught, errorMsg stays null and the generic helper message is used instead.
		    errorMsg = new String(error.networkResponse.data, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (errorMsg == null) {
			errorMsg = VolleyErrorHelper.getMessage(error,
			CouponCodeActivity.this);
		}
		showInfoDialog(getString(R.string.str_Error),
			getErrorMsg(errorMsg), false);
	    }
	};

	// The same trimmed text is checked and sent, so input of only spaces counts as blank and shows
	// the blank-code dialog.
	if (couponCodeEditText != null
		&& couponCodeEditText.getText().toString().trim().length() > 0) {
	    if (Util.hasInternetAccess(this)) {
		showProgressDialog("",
			getString(R.string.str_verifying_invite), false);
		RequestQueue queue = MyVolley.getRequestQueue();
		CouponCodeRequest<String> lRequest = new CouponCodeRequest<String>(
			couponCodeEditText.getText().toString().trim(),
			onSuccess, onError);
		queue.add(lRequest);
	    } else {
		CroutonUtility.showCustomCroutonView(this);
	    }
	} else {
		showBlankInviteCodeError(
			getString(R.string.str_Error),
			getString(R.string.info_text_blank_coupon_code));
	}
    }
    
    /**
     * With isSuccess true, OK moves to news offers; for errors OK does nothing and cancel never
     * navigates.
     */
    protected void showInfoDialog(String title, String messsage,
	    final boolean isSuccess) {
	Dialogs.DialogListner listner = new Dialogs.DialogListner() {

	    @Override
	    public void onOkListner(String inputValue) {
		if (isSuccess) {
		    moveToNewsOffers();
		}
	    }

	    @Override
	    public void onCancelListner() {
	    }
	};
	mDialog.showDialog(title, messsage, false, listner);
    }
    
 
    @Override
    protected String getErrorMsg(String msg) {
	try {
	    JSONArray errorArr = new JSONArray(msg);
	    if (errorArr != null && errorArr.length() > 0) {
		msg = errorArr.get(0).toString();
	    }
	} catch (JSONException e) {
		e.printStackTrace();
	}
	return msg;
    }

    protected String getSuccessMsg(String msg) {
	try {
	    JSONArray errorArr = new JSONArray(msg);
	    if (errorArr != null && errorArr.length() > 0) {
		msg = errorArr.get(0).toString();
	    }
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	return msg;
    }
    
    protected void moveToNewsOffers() {
	Intent intent = new Intent(getString(R.string.INTENT_NEWS_OFFERS));
	// Clears activities above an existing news-offers instance, and finish removes this screen as
	// well.
	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	startActivity(intent);
	finish();
    }

    // no bottom bar on this screen
    @Override
    protected View addBottomBar() {
	return null;
    }

    protected void showBlankInviteCodeError(String title, String messsage) {
	    mDialog.showDialog(messsage, title);
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	// Counts the screen view on every start; the matching emitter stop runs in onStop.
    	Analytic.setScreenCount(getString(R.string.ga_screen_couponCode));
    }
    
    @Override
    protected void onStop() {
    	super.onStop(); 
    	Analytic.valdeDexEmitterStop(this);
    }
}
