/*
 * Shows what a just-finished transaction earned and redeemed, then moves the user on to a feedback
 * screen. performDefaultAction sends a Volley request for the transaction id kept in shared
 * preferences. It then indexes the current card's redeemables by id, wires the Next button and
 * clears the stored transaction keys. The success callback sets mCurrentCheckin, which Next and
 * Back use to save the last check-in and open feedback; without it, Next just finishes. A single
 * ProgressDialog is tracked in mProgressDialog, replaced on each show and dismissed by either
 * callback.
 */
package com.galberia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.application.Analytic;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;
import com.galberia.models.CheckinDetails;
import com.galberia.models.RedeemInfo;
import com.galberia.models.RedeemableItem;
import com.galberia.models.TransactionDetail;
import com.galberia.requests.CheckinTransactionRequest;
import com.galberia.requests.CustomVolleyError;
import com.galberia.services.DeviceResourceHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class TransactionDetailsActivity extends ConfigCheckActivity {

    protected TextView mTvCheckin;
    protected TextView mTvRedeem;
    protected TextView mTvOffer;

    protected DeviceResourceHandler mDeviceResourceHandler;



    protected CheckinDetails mCurrentCheckin = null;
    protected ProgressDialog mProgressDialog = null;

    protected Button mBtnNext;


    protected ArrayList<RedeemableItem> redeemableItemList = null;
    /**
     * Redeemable items of the current card keyed by id, used by setPointsEarned to name redeemed
     * offers. Stays empty if the card or its list is missing.
     */
    protected HashMap<String, RedeemableItem> redeemableItemMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        performDefaultAction();

    }


    protected void performDefaultAction() {

        setContentView(R.layout.activity_transaction_details);
        mTvCheckin = (TextView) findViewById(R.id.txtCheckinMsg);
        mTvRedeem = (TextView) findViewById(R.id.txtRedeemMsg);
        mTvOffer = (TextView) findViewById(R.id.txtOfferMsg);
        mDeviceResourceHandler = new DeviceResourceHandler(this);
        // Must run before clearData below, because it reads the transaction id from shared
        // preferences and clearData then removes it.
        startFetchingDetails();

        // A failure while reading the card is printed and leaves the map empty or partly filled.
        try {
            if (GalberiaApplication.getAppliation().getCurrentCard() != null) {
                redeemableItemList = GalberiaApplication.getAppliation()
                        .getCurrentCard().getRedeemables();

                if (redeemableItemList != null && redeemableItemList.size() > 0) {

                    for (RedeemableItem item : redeemableItemList) {
                        redeemableItemMap.put(item.getId(), item);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        mBtnNext = (Button) findViewById(R.id.btnMoveNext);
        mBtnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // mCurrentCheckin is set only by a successful response with at least one check-in.
                // Before that, or after an error, Next simply finishes.
                if (mCurrentCheckin != null) {
                    GalberiaApplication.getAppliation().getCurrentUser()
                            .setLastCheckinDetails(mCurrentCheckin);
                    startFeedbackActivity(mCurrentCheckin.getCheckinId(), mCurrentCheckin.isFirstGalberia());

                } else {
                    finish();
                }

            }
        });

        clearData();

    }

    protected void startFetchingDetails() {

        showProgressDialog("", getString(R.string.str_Updating), false);
        DeviceResourceHandler mDeviceResourceHandler = new DeviceResourceHandler(
                this);
        String transactionId = mDeviceResourceHandler
                .getDataFromSharedPref(Constants.SHARED_PREF_TRANSACTION_ID);

        try {

            Response.Listener<TransactionDetail> onSuccess = new Response.Listener<TransactionDetail>() {

                @Override
                public void onResponse(TransactionDetail response) {
                    Log.e("RESPONSE", "Success:" + response);

                    // Only the first check-in is used. A response with an empty check-in list
                    // clears mCurrentCheckin just like a null response.
                    if (response != null && response.getCheckins().size() >= 1) {
                        mCurrentCheckin = response.getCheckins().get(0);
                        GalberiaApplication.getAppliation().setCheckinLocation(mCurrentCheckin.getLocationId());
                    } else {
                        mCurrentCheckin = null;
                    }

                    dismissProgressDialog();
                    if (response != null) {
                        setPointsEarned(response);
                    }
                    // The success event is sent even for a null response.
                    Analytic.sendEvent(getString(R.string.ga_Screen_Rewards),
                            getString(R.string.ga_event_TransactionPush),
                            getString(R.string.ga_event_TransactionPush),
                            getString(R.string.ga_action_TransactionSuccessful),
                            null);
                }

            };

            Response.ErrorListener onError = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("RESPONSE",
                            "Error:" + new CustomVolleyError(error).getErrorMessage());
                    // The error path sets no message text and leaves mCurrentCheckin as it was.
                    dismissProgressDialog();
                    Analytic.sendEvent(getString(R.string.ga_Screen_Rewards),
                            getString(R.string.ga_event_TransactionPush),
                            getString(R.string.ga_event_TransactionPush),
                            getString(R.string.ga_action_TransactionFailure),
                            null);
                }

            };

            RequestQueue queue = MyVolley.getRequestQueue();
            CheckinTransactionRequest<TransactionDetail> request = new CheckinTransactionRequest<TransactionDetail>(
                    this, transactionId, onSuccess, onError);
            queue.add(request);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each redemption overwrites the previous text, so the last one of each kind wins; e.g.
     * redemptions requesting 5 then 10 show "You have redeemed $10". A null redeemable id gives
     * the dollar text from getPointsRequested. Otherwise the item's name is looked up in
     * redeemableItemMap, and nothing is shown when it is missing.
     */
    protected void setPointsEarned(TransactionDetail response) {

        if (response.getCheckins().size() >= 1) {
            mTvCheckin.setText("You have earned "
                    + response.getCheckins().get(0).getPointsEarned() + " points");

        }
        if (response.getRedemptions().size() >= 1) {

            for (int i = 0; i < response.getRedemptions().size(); i++) {
                if (response.getRedemptions().get(i).getRedeemableId() == null) {
                    mTvRedeem.setText("You have redeemed $"
                            + response.getRedemptions().get(i)
                            .getPointsRequested());

                } else {
                    RedeemableItem redeemedItem = redeemableItemMap.get(
                            response.getRedemptions().get(i)
                                    .getRedeemableId());
                    if (redeemedItem != null) {
                        mTvOffer.setText("You have redeemed "
                                + redeemedItem.getName());
                    }

                }

            }

        }

    }
    /**
     * Builds the feedback intent from mCurrentCheckin's id and first flag, asks the next screen to
     * check referrals, and clears activities above it with FLAG_ACTIVITY_CLEAR_TOP. It finishes
     * this activity whether or not a check-in exists.
     */
    protected void startFeedbackActivity(String checkinId, Boolean isFirstGalberia) {
        if (mCurrentCheckin != null) {
            Intent mIntent = new Intent(getApplicationContext()
                    .getString(
                            R.string.INTENT_GALBERIA_FEEDBACK));
            mIntent.putExtra(
                    "EXTRA_Checkin_Id",
                    mCurrentCheckin.getCheckinId());
            mIntent.putExtra(
                    "EXTRA_Is_First_Galberia",
                    mCurrentCheckin
                            .isFirstGalberia());
            mIntent.putExtra("EXTRA_Check_Referrals", true);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mIntent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // With a check-in, the last check-in is saved and feedback is opened, which also finishes
        // this activity. super.onBackPressed still runs in both cases.
        if (mCurrentCheckin != null) {
            GalberiaApplication.getAppliation().getCurrentUser()
                    .setLastCheckinDetails(mCurrentCheckin);
            startFeedbackActivity(mCurrentCheckin.getCheckinId(), mCurrentCheckin.isFirstGalberia());
        }
        super.onBackPressed();
    }

    /**
     * Marks the app's check-in data dirty, then removes the transaction-push flag, the transaction
     * id and the user id. An exception is printed, and any keys after the failing one stay.
     */
    protected void clearData() {

        GalberiaApplication.getAppliation().setCheckinDirty(true);
        try {
            if (mDeviceResourceHandler != null) {

                mDeviceResourceHandler
                        .clearSharedPref(Constants.SHARED_PREF_IS_TRANSACTION_PUSH_RECEIVED);
                mDeviceResourceHandler
                        .clearSharedPref(Constants.SHARED_PREF_TRANSACTION_ID);
                mDeviceResourceHandler
                        .clearSharedPref(Constants.SHARED_PREF_USER_ID);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected boolean finishOnAuthFail() {
        return true;
    }

    @Override
    protected void dismissProgressDialog() {
        // Dismisses only a dialog that is showing. Exceptions from dismiss are printed, not
        // thrown.
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void showProgressDialog(String title, String message,
                                      boolean cancelable) {
        // Dismissing first matters because mProgressDialog is overwritten next, and an older
        // dialog would otherwise lose its only reference while still showing.
        dismissProgressDialog();
        try {
            mProgressDialog = ProgressDialog.show(this, title, message, true,
                    cancelable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
