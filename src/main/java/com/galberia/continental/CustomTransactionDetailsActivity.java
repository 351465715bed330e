/*
 * Loads a pushed transaction and shows its check-in. It reads the transaction id from shared
 * preferences and requests the transaction details. It then takes the first check-in and merges it
 * into the application-wide check-in list, replacing a check-in with the same id or appending a
 * new one. It also records that check-in as the current user's last check-in and as the check-in
 * location, then opens the check-in details screen. An empty result or a request error finishes
 * the activity. A nested callback wrapper reports, once, when an AnimationDrawable reaches its
 * last frame.
 */
package com.galberia.continental;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.TransactionDetailsActivity;
import com.galberia.application.Analytic;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;
import com.galberia.models.CheckinDetails;
import com.galberia.models.TransactionDetail;
import com.galberia.requests.CheckinTransactionRequest;
import com.galberia.services.DeviceResourceHandler;

import java.util.ArrayList;

public class CustomTransactionDetailsActivity extends TransactionDetailsActivity {

    ImageView animationObjectView;

    @Override
    protected void performDefaultAction() {
        super.performDefaultAction();
        animationObjectView = (ImageView)findViewById(R.id.imageview_animation_list_filling);
    }


    @Override
    protected void startFetchingDetails() {
        final DeviceResourceHandler mDeviceResourceHandler = new DeviceResourceHandler(this);
        // The id must already be stored under this key; the request is sent with whatever value is
        // read here.
        String transactionId = mDeviceResourceHandler.getDataFromSharedPref(Constants.SHARED_PREF_TRANSACTION_ID);

        try {
            Response.Listener<TransactionDetail> onSuccess = new Response.Listener<TransactionDetail>() {

                @Override
                public void onResponse(TransactionDetail transactionDetail) {
                    // A missing response or one with no check-ins ends the screen with nothing
                    // shown.
                    if (transactionDetail == null || transactionDetail.getCheckins().size() < 1) {
                        mCurrentCheckin = null;
                        finish();
                    } else {
                        mCurrentCheckin = transactionDetail.getCheckins().get(0);

                        // Check if we received checkin details for old(on load)
                        // or is the notif from new checkin?
                        boolean bFoundCheckin = false;
                        // Starts at -1 and is increased before each comparison, so on a match it
                        // holds the match's index. For example, with check-ins A, B, C and a
                        // current id equal to B's, it goes 0 then 1 and stops at 1. Without a
                        // match, only bFoundCheckin decides the outcome.
                        int indexToInsert = -1;

                        if (GalberiaApplication.getAppliation().getCheckinDetails() != null) {
                            if (mCurrentCheckin != null) {
                                for (CheckinDetails cd : GalberiaApplication
                                        .getAppliation().getCheckinDetails()) {
                                    indexToInsert++;
                                    if (cd.getCheckinId().equals(
                                            mCurrentCheckin.getCheckinId())) {
                                        bFoundCheckin = true;
                                        break;
                                    }
                                }
                            }
                        }

                        if (mCurrentCheckin != null) {
                            GalberiaApplication.getAppliation().getCurrentUser()
                                    .setLastCheckinDetails(mCurrentCheckin);
                            ArrayList<CheckinDetails> checkinDetail = GalberiaApplication
                                    .getAppliation().getCheckinDetails();
                            if (checkinDetail != null) {
                                // Append a new checkin or replace the existing one
                                if (!bFoundCheckin) {
                                    // A new check-in goes to the end of the list; a known one is
                                    // overwritten in place, so the same check-in never appears
                                    // twice.
                                    checkinDetail.add(mCurrentCheckin);
                                } else {
                                    checkinDetail.set(indexToInsert,
                                            mCurrentCheckin);
                                }

                                GalberiaApplication.getAppliation()
                                        .setCheckinDetails(checkinDetail);

                                // The success analytics event is sent only when the application
                                // already holds a check-in list.
                                Analytic.sendEvent(getString(R.string.ga_Screen_Rewards),
                                        getString(R.string.ga_event_TransactionPush),
                                        getString(R.string.ga_event_TransactionPush),
                                        getString(R.string.ga_action_TransactionSuccessful),
                                        null);

                            }

                            GalberiaApplication.getAppliation().setCheckinLocation(
                                    mCurrentCheckin.getLocationId());

                            performPuncherAnimation(mCurrentCheckin);
                        }else
                            finish();
                    }
                }
            };

            Response.ErrorListener onError = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any request error closes the screen and logs a failure event; no error
                    // message is shown.
                    finish();
                    Analytic.sendEvent(getString(R.string.ga_Screen_Rewards),
                            getString(R.string.ga_event_TransactionPush),
                            getString(R.string.ga_event_TransactionPush),
                            getString(R.string.ga_action_TransactionFailure),
                            null);
                }
            };

            RequestQueue queue = MyVolley.getRequestQueue();
            CheckinTransactionRequest<TransactionDetail> request = new CheckinTransactionRequest<>(
                    this, transactionId, onSuccess, onError);
            queue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startCheckinDetailActivity(CheckinDetails currentCheckin) {
        Intent intent = new Intent(getString(R.string.INTENT_CHECKIN_DETAILS));
        // The receiving screen must read the check-in under this exact extra key.
        intent.putExtra("EXTRA_Checkin_Detail", currentCheckin);
        // CLEAR_TOP drops any activities stacked above an existing check-in details screen, and
        // finish removes this screen from the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }


    protected void performPuncherAnimation(final CheckinDetails currentCheckin) {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Data is cleared before the details screen starts.
        clearData();
        startCheckinDetailActivity(currentCheckin);
    }

    /**
     * Wraps another Drawable.Callback and forwards every call to it, adding a one-time completion
     * signal for frame animations.
     */
    public abstract class AnimationDrawableCallback implements Drawable.Callback {

        private Drawable mLastFrame;
        private Drawable.Callback mWrappedCallback;
        private boolean mIsCallbackTriggered = false;

        public abstract void onAnimationComplete();

        public AnimationDrawableCallback(AnimationDrawable animation, Drawable.Callback cb) {
            // Fixes the final frame once, at construction, as the frame that marks completion.
            mLastFrame = animation.getFrame(animation.getNumberOfFrames() - 1);
            mWrappedCallback = cb;
        }

        @Override
        public void invalidateDrawable(Drawable who) {
            // The wrapped callback is forwarded first, so redrawing keeps working whether or not
            // completion fires.
            if (mWrappedCallback != null)
                mWrappedCallback.invalidateDrawable(who);

            // The flag makes onAnimationComplete run at most once per wrapper, even if the last
            // frame is drawn again, for example on a looping animation.
            if (!mIsCallbackTriggered && mLastFrame != null && mLastFrame.equals(who.getCurrent())) {
                mIsCallbackTriggered = true;
                onAnimationComplete();
            }
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            if (mWrappedCallback != null)
                mWrappedCallback.scheduleDrawable(who, what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            if (mWrappedCallback != null)
                mWrappedCallback.unscheduleDrawable(who, what);
        }
    }
}
