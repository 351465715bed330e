/*
 * Fetches the balance, then shows the points earned at the last check-in and how many more are
 * needed for the next reward. performDefaultAction builds the layout and takes the check-in from
 * the intent, or else deserializes it from shared preferences. It finishes the screen when none is
 * found, and otherwise starts the balance request. The success listener stores the balance and
 * calls setPointsEarned, which works the figures out against the card's redemption mark.
 */
package com.galberia.continental;

import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.CheckinDetailsActivity;
import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;
import com.galberia.models.AccountHistory;
import com.galberia.models.BalanceDetails;
import com.galberia.models.CheckinDetails;
import com.galberia.requests.BalanceRequest;
import com.galberia.requests.CustomVolleyError;
import com.galberia.requests.UserAccountRequest;
import com.galberia.services.DeviceResourceHandler;
import com.galberia.services.Serializer;

import java.util.ArrayList;

public class CustomCheckInDetailsActivity extends CheckinDetailsActivity {

    protected TextView txtTotalRewardPoints;

    protected BalanceRequest<BalanceDetails> mBalanceRequest;
    protected UserAccountRequest<ArrayList<AccountHistory>> mUserAccountRequest;


    @Override
    protected void performDefaultAction() {
        setContentView(R.layout.activity_checkin_details);
        mMsgTv = (TextView) findViewById(R.id.text_you_have_earned);
        txtTotalRewardPoints = (TextView) findViewById(R.id.txtTotalRewardPoints);
        mMsgTv.setText("Fetching Points...");

        // Hidden until the balance arrives; setPointsEarned makes it visible.
        txtTotalRewardPoints.setVisibility(View.GONE);

        try {
            mTextPendingPoints = ((TextView) findViewById(R.id.text_pending_points));
        } catch (Exception e) {
            e.printStackTrace();
        }

        mBtnNext = ((Button) findViewById(R.id.btnMoveNext));

        try {
            mDeviceResourceHandler = new DeviceResourceHandler(this);
            // When the intent has no check-in, the one from shared preferences is also stored as
            // the user's last check-in.
            mCurrentCheckin = (CheckinDetails) getIntent().getSerializableExtra("EXTRA_Checkin_Detail");
            if (mCurrentCheckin == null) {
                mCurrentCheckin = (CheckinDetails) Serializer.deserialize(mDeviceResourceHandler.getDataFromSharedPref(Constants.SHARED_PREF_CHECKIN_PUSH_MODEL));
                GalberiaApplication.getAppliation().getCurrentUser().setLastCheckinDetails(mCurrentCheckin);
            }
        } catch (Exception e) {
            // Any failure while loading the check-in closes the screen without showing anything.
            e.printStackTrace();
            finish();
            return;
        }
        if (mCurrentCheckin == null) {
            finish();
            return;
        }

        mBtnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startFeedbackActivity(mCurrentCheckin.getCheckinId(), mCurrentCheckin.isFirstGalberia());
            }
        });
        // false means the fetch runs without a progress overlay.
        performFetchOperation(false);
    }

    @Override
    protected void setPointsEarned() {

        mMsgTv.setVisibility(View.VISIBLE);
        txtTotalRewardPoints.setVisibility(View.VISIBLE);

        // The int cast drops any fraction of the credit total.
        double totalPoints = (int) MyApplication.getMyApplication().getBalanceDetails().getTotalPointCredits();
        // Points past the last full mark: with a mark of 10 and a total of 23, this gives 3.
        double totalPointsBeforeCheckin = totalPoints % GalberiaApplication.getAppliation().getCurrentCard().getRedemptionMark();
        // Points toward the mark before this check-in, plus those earned now: with 5 earned, (23 -
        // 5) % 10 + 5 = 13.
        double totalPointsWhenBalanceZero = (totalPoints - mCurrentCheckin.getPointsEarned()) % GalberiaApplication.getAppliation().getCurrentCard().getRedemptionMark() + mCurrentCheckin.getPointsEarned();

        // 13 / 10 gives 1, meaning this check-in reached the mark.
        int value = ((int) totalPointsWhenBalanceZero / GalberiaApplication.getAppliation().getCurrentCard().getRedemptionMark());

        if (value >= 1) {

            // Exactly one point earned picks the singular wording.
            if (mCurrentCheckin.getPointsEarned() == 1)
                mMsgTv.setText(Html.fromHtml(getString(R.string.str_you_earned_reward_without_s, mCurrentCheckin.getPointsEarned())));
            else
                mMsgTv.setText(Html.fromHtml(getString(R.string.str_you_earned_reward, mCurrentCheckin.getPointsEarned())));

        } else {

            if (mCurrentCheckin.getPointsEarned() == 1)
                mMsgTv.setText(Html.fromHtml(getString(R.string.str_you_earned_reward_without_s, mCurrentCheckin.getPointsEarned())));
            else
                mMsgTv.setText(Html.fromHtml(getString(R.string.str_you_earned_reward, mCurrentCheckin.getPointsEarned())));
        }

        // With the same numbers, 10 - 3 = 7 points are still needed.
        int pointsLeftBeforeCheckin = (int) (GalberiaApplication.getAppliation().getCurrentCard().getRedemptionMark() - (totalPointsBeforeCheckin));
        // (23 - 5) % 10 = 8, and 8 + 5 >= 10 picks the first message. With a total of 17 instead,
        // 2 + 5 < 10 picks the second, and 3 points are left.
        double currentSum = (totalPoints - mCurrentCheckin.getPointsEarned()) % GalberiaApplication.getAppliation().getCurrentCard().getRedemptionMark();

        if ((currentSum + mCurrentCheckin.getPointsEarned()) >= GalberiaApplication.getAppliation().getCurrentCard().getRedemptionMark()) {

            // The plural "s" is added when more than one point is left, and the card's banked
            // reward value fills the third slot.
            String text = getString(R.string.str_you_have_to_earn, pointsLeftBeforeCheckin, pointsLeftBeforeCheckin > 1 ? "s" : "", GalberiaApplication.getAppliation().getCurrentCard().getBankedRewardValue());
            txtTotalRewardPoints.setText(Html.fromHtml(text));
        } else {

            String text = getString(R.string.str_you_have_to_earn_more_next, pointsLeftBeforeCheckin, pointsLeftBeforeCheckin > 1 ? "s" : "", GalberiaApplication.getAppliation().getCurrentCard().getBankedRewardValue());
            txtTotalRewardPoints.setText(Html.fromHtml(text));
        }
    }


    /**
     * Display the balance info in the banner based on response.
     */
    protected void performFetchOperation(boolean showOverlay) {
        if (showOverlay) {
            showProgressDialog("", this.getString(R.string.fetching_details), false);
        }
        // No request is made when there is no current user.
        if (MyApplication.getMyApplication().getCurrentUser() != null) {

            Response.Listener<BalanceDetails> onSuccess = new Response.Listener<BalanceDetails>() {
                @Override
                public void onResponse(BalanceDetails result) {
                    // Stored first, because setPointsEarned reads the balance back from the
                    // application.
                    MyApplication.getMyApplication().setBalanceDetails(result);
                    setPointsEarned();
                }
            };

            Response.ErrorListener onError = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    dismissProgressDialog();
                    // Authorization failures are left to the inherited isAuthorizationFailure; any
                    // other error shows its message in a dialog.
                    if (!isAuthorizationFailure(volleyError, true)) {
                        showAlertDialog(CustomCheckInDetailsActivity.this, null, new CustomVolleyError(volleyError).getErrorMessage(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
            };
            mBalanceRequest = BalanceDetails.getBalance(getApplicationContext(), onSuccess, onError);
        }
    }

}
