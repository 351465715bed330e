/*
 * Lets a user submit an invite code or skip it, and either way returns to the home screen. A
 * trimmed, non-blank code is sent as the invite_code parameter of an UpdateUserRequest on the
 * shared Volley queue, but only when online. Success shows a dialog whose OK moves on; an error
 * shows the server's message, cut to the first element when the body is a JSON array. The back key
 * is consumed, so submitting or skipping are the ways to leave.
 */
package com.galberia;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.application.Analytic;
import com.galberia.application.MyVolley;
import com.galberia.models.User;
import com.galberia.requests.UpdateUserRequest;
import com.galberia.requests.VolleyErrorHelper;
import com.galberia.services.Dialogs;
import com.galberia.utilities.CroutonUtility;
import com.galberia.utilities.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class InviteCodeActivity extends BaseActivity {

	protected EditText inviteCodeEditText;
	protected Dialogs mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_invite_code);
		mDialog = new Dialogs(this);
		inviteCodeEditText = (EditText) findViewById(R.id.edittext_invite_code);
	}

	public void onClickHandler(View v) {

		// The keypad is hidden before either action so it doesn't stay over the dialog or the next
		// screen.
		Util.hideKeypad(this, v);
		if (v.getId() == R.id.btn_submit)
			startInvite();
		else if (v.getId() == R.id.invite_code_btn_skip)
			moveToRewardActivity();
	}

	protected void startInvite() {

		Response.Listener<User> onSuccess = new Response.Listener<User>() {
			@Override
			public void onResponse(User response) {

				dismissProgressDialog();
				showInfoDialog(getString(R.string.str_success), getString(R.string.str_invite_code_success), true);

			}
		};
		Response.ErrorListener onError = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				dismissProgressDialog();
				String responseBody = null;
				try {
					// networkResponse is null for errors such as a lost connection; the resulting
					// exception is caught and the message then comes from VolleyErrorHelper
					// instead.
					responseBody = new String(error.networkResponse.data, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (responseBody == null) 
					responseBody = VolleyErrorHelper.getMessage(error, InviteCodeActivity.this);
				showInfoDialog(getString(R.string.str_Error), getErrorMsg(responseBody), false);
			}
		};

		Map<String, String> params = new HashMap<String, String>();

		// A code made only of spaces counts as blank and shows the blank-code error without any
		// request.
		if (inviteCodeEditText != null && inviteCodeEditText.getText().toString().trim().length() > 0) {
			if (Util.hasInternetAccess(InviteCodeActivity.this)) {
				showProgressDialog("", getString(R.string.str_verifying_invite), false);
				UpdateUserRequest.putParamInMap("invite_code", inviteCodeEditText.getText().toString().trim(), params);
				RequestQueue queue = MyVolley.getRequestQueue();
				UpdateUserRequest<User> lRequest = new UpdateUserRequest<User>(InviteCodeActivity.this, params, onSuccess, onError);
				queue.add(lRequest);
			} else
				CroutonUtility.showCustomCroutonView(InviteCodeActivity.this);
		} else
			showBlankInviteCodeError(getString(R.string.str_Error), getString(R.string.info_text_blank_invite_code));

	}

	protected void showInfoDialog(String title, String messsage, final boolean isSuccess) {
		mDialog.showDialog(title, messsage, false, new Dialogs.DialogListner() {

			@Override
			public void onOkListner(String inputValue) {
				// Only the success dialog leaves the screen; OK on an error keeps the user here to
				// try again.
				if (isSuccess)
					moveToRewardActivity();
			}

			@Override
			public void onCancelListner() {
			}
		});
	}

	@Override
	protected String getErrorMsg(String msg) {
		try {
			// Example: the body ["Invalid code"] becomes Invalid code; a body that isn't a JSON
			// array throws, and the text is returned unchanged.
			JSONArray errorArr = new JSONArray(msg);
			if (errorArr != null)
				if (errorArr.length() > 0)
					msg = errorArr.get(0).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg;
	}

	protected void moveToRewardActivity() {

		Intent intent = new Intent(getString(R.string.INTENT_HOME));
		// CLEAR_TOP drops activities above an existing home instance, and finish removes this
		// screen as well.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected View addBottomBar() {
		return null; // dont want to show any bottom bar
	}

	protected void showBlankInviteCodeError(String title, String messsage) {
		mDialog.showDialog(messsage, title);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back key is consumed so the invite screen cannot be left with it
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analytic.setScreenCount(getString(R.string.ga_screen_inviteCode));
	}

	@Override
	protected void onStop() {
		super.onStop();
		Analytic.valdeDexEmitterStop(this);
	}

}
