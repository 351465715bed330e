/*
 * Shares a message by updating a check-in on the server and reports the outcome to a listener. The
 * constructor captures the current user from the application once, so later user changes are not
 * seen. shareMessage copies its arguments into fields, then shareOnGalberia chooses which check-in
 * id to update and wires up the response callbacks. A listener must be set before shareMessage,
 * because each outcome calls it without a null check.
 */
package com.galberia.utilities;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.base.GalberiaFeedbackActivity;
import com.galberia.models.CheckinDetails;
import com.galberia.models.Feedback;
import com.galberia.models.User;

public class MessageShare {
	private String isMediaShared ;
	private Context mContext ;
	private String mShareMsg ;
	private int isPublishable = 0 ;
	private String facebookPostId ;
	private Uri mediaUri;
	private GalberiaFeedbackActivity.ContentType contentType;
	private OnMessageShared mOnMessageShared ;
	private GalberiaApplication mAppState ;
	private User mCurrentUser ;


	public MessageShare(Context context){
		mContext = context ;
		// Throws ClassCastException unless the application context is a GalberiaApplication.
		mAppState = (GalberiaApplication) mContext.getApplicationContext();
		mCurrentUser = mAppState.getCurrentUser() ;
	}


	public void shareMessage(String shareMessage,int isPublishable,String facebookPostId,GalberiaFeedbackActivity.ContentType media) {
		mShareMsg = shareMessage ;
		this.isPublishable = isPublishable ;
		this.facebookPostId = facebookPostId ;
		contentType=media;
			shareOnGalberia();

	}



	public void setOnMessageSharedListener(OnMessageShared messageShared){
		mOnMessageShared = messageShared ;
	}

	private void shareOnGalberia() {

		Response.Listener<Feedback> onSuccess = new Response.Listener<Feedback>() {

			@Override
			public void onResponse(Feedback response) {
				// A null body counts as a failure even though the request itself succeeded.
				if(response != null){
					GalberiaApplication.getAppliation().setCreateFeedbackId(response.getCreateFeedbackId());
					Log.e("create id:-", response.getCreateFeedbackId());
					mOnMessageShared.messageSharedSuccessfully() ;
					
				}else{
					mOnMessageShared.messageSharingFailed();

				}

			}
		};


		Response.ErrorListener onError = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				mOnMessageShared.messageSharingFailed();

			}
		};
		// game based check-ins without a last check-in use the application's stored check-in id
		if(GalberiaApplication.getAppliation().getResources().getBoolean(R.bool.isGameBasedCheckin)
				&& mCurrentUser.getLastCheckinDetails() == null
				&& GalberiaApplication.getAppliation().getCheckinId()!=null)
		{
			// isPublishable is sent as text, so 1 becomes "1".
			CheckinDetails.updateCheckins(mContext,GalberiaApplication.getAppliation().getCheckinId(),mShareMsg,String.valueOf(isPublishable),facebookPostId ,onSuccess, onError,"","");
		}
		else if(mCurrentUser.getLastCheckinDetails() == null)
		{
			// No check-in id is available, so failure is reported at once and no request is made.
			mOnMessageShared.messageSharingFailed();
		}
		else
		{
			// Reached whenever the game-based condition fails and the user has a last
			// check-in to take the id from.
			CheckinDetails.updateCheckins(mContext,mCurrentUser.getLastCheckinDetails().getCheckinId(),mShareMsg,String.valueOf(isPublishable),facebookPostId,onSuccess, onError,"","");

		}

	}


	/**
	 * messageSharingFailed can run synchronously inside shareMessage, before it returns, so
	 * implementations should not assume the call has already finished.
	 */
	public interface OnMessageShared {
		public void messageSharedSuccessfully() ;
		public void messageSharingFailed() ;
	}

}
