/*
 * On each broadcast, starts a background thread that refreshes the current user's login through
 * GalberiaLoginService, passing the stored login type. The refresh runs only when a current user
 * exists and has a non-null login type. Its success and error responses are ignored.
 */
package com.galberia.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.User;

public class LoginDataUpdate extends BroadcastReceiver {
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Kept in a field so the worker thread can pass it on. Each broadcast overwrites it.
		this.context = context;
		Log.e("BroadcastReceiver call","BroadcastReceiver call");
		new HandleThisCall().start();
	}
	
	class HandleThisCall extends Thread{
		@Override
		public void run() {
			Response.Listener<User> onSuccess = new Response.Listener<User>() {
				@Override
				public void onResponse(User response) {
				}

			};

			Response.ErrorListener onError = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
				
			};
		
			if(GalberiaApplication.getAppliation().getCurrentUser()!=null){
				if(GalberiaApplication.getAppliation().getCurrentUser().getLoginType()!=null){
					GalberiaLoginService.performCustomerLoginRefersh(context,
							onSuccess, onError, GalberiaApplication.getAppliation()
									.getCurrentUser().getLoginType());
				}
			}
		}
	}
	
}
