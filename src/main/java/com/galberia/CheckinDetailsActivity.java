/*
 * Shows the points earned by a checkin, then moves the user on to the checkin survey or the
 * feedback screen. The checkin comes from the launching intent or, failing that, from a serialized
 * push model in shared preferences, which is also set as the user's last checkin. If neither gives
 * a checkin, the screen finishes at once. Next and Back both go through startFeedbackActivity,
 * which opens the survey when the checkin has a non-blank survey URL. On destroy the stored push
 * entries are cleared so a later launch does not reuse them.
 */
package com.galberia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;
import com.galberia.models.CheckinDetails;
import com.galberia.services.DeviceResourceHandler;
import com.galberia.services.Serializer;

public class CheckinDetailsActivity extends ConfigCheckActivity {

    protected Button mBtnNext;
    protected DeviceResourceHandler mDeviceResourceHandler;
    protected TextView mMsgTv, mTextPendingPoints;

    protected CheckinDetails mCurrentCheckin = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        performDefaultAction();
    }

    /**
     * Listeners and the points display are set up only after a checkin is loaded, since both read
     * mCurrentCheckin.
     */
    protected void performDefaultAction() {

        setContentView(R.layout.activity_checkin_details);
        /*
         * Hooks in UI part
         */
        mMsgTv = (TextView) findViewById(R.id.txtPointsUpdateMsg);

        try {
            // This view may be absent from the layout, which leaves the field null; the null check
            // further down then skips the pending-points notice.
            mTextPendingPoints = (TextView) findViewById(R.id.text_pending_points);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mBtnNext = (Button) findViewById(R.id.btnMoveNext);

        /*
         * Load the checkin from the intent, or from the stored push model
         */
        try {
            mDeviceResourceHandler = new DeviceResourceHandler(this);

            mCurrentCheckin = (CheckinDetails) getIntent().getSerializableExtra("EXTRA_Checkin_Detail");

            if (mCurrentCheckin == null) {
                // This fallback covers launches from a push, where the checkin was stored in
                // shared preferences instead of passed as an extra.
                mCurrentCheckin = (CheckinDetails) Serializer.deserialize(mDeviceResourceHandler
                        .getDataFromSharedPref(Constants.SHARED_PREF_CHECKIN_PUSH_MODEL));

                GalberiaApplication.getAppliation().getCurrentUser().setLastCheckinDetails(mCurrentCheckin);
            }
        } catch (Exception ex) {
            // A failed read or deserialization closes the screen before any listener is attached.
            ex.printStackTrace();
            finish();
            return;
        }
        if (mCurrentCheckin == null) {
            finish();
            return;
        }

        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFeedbackActivity(mCurrentCheckin.getCheckinId(), mCurrentCheckin.isFirstGalberia());

            }
        });

        setPointsEarned();

        if(mTextPendingPoints != null){
            // The pending notice shows only while the checkin amount is still pending.
            if (mCurrentCheckin.isCheckinAmountPending()) {
                mTextPendingPoints.setVisibility(View.VISIBLE);
            } else {
                mTextPendingPoints.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Displays points earned
     */
    protected void setPointsEarned() {
        String msgMask = getResources().getString(R.string.str_checkin_points_msg);
        String points = Integer.toString(mCurrentCheckin.getPointsEarned());

        // Shows the bare number, so 25 points appear as "25".
        mMsgTv.setText(points);
    }

    /**
     * Launches the checkin survey if one is set, otherwise the galberia feedback activity
     */
    protected void startFeedbackActivity(String checkinId, Boolean isFirstGalberia) {
        // A survey URL counts only when it has characters other than whitespace; otherwise the
        // feedback screen is opened.
        if ((mCurrentCheckin != null) && (mCurrentCheckin.getSurveyUrl() != null)
                && (mCurrentCheckin.getSurveyUrl().trim().length() > 0)) {
            String surveyUrl = mCurrentCheckin.getSurveyUrl();

            // Starting the survey activity, passing the URL
            Intent surveyIntent = new Intent(
                    getApplicationContext().getString(R.string.INTENT_CHECKIN_SURVEY));


            // Both targets receive the checkin id, the first-checkin flag and a request to check
            // referrals. CLEAR_TOP together with finish keeps this screen off the back stack.
            surveyIntent.putExtra("SURVEY_URL_EXTRA", surveyUrl);
            surveyIntent.putExtra("EXTRA_Checkin_Id", checkinId);
            surveyIntent.putExtra("EXTRA_Is_First_Galberia", isFirstGalberia);
            surveyIntent.putExtra("EXTRA_Check_Referrals", true);
            surveyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(surveyIntent);
            finish();

        } else {
            Intent intent = new Intent(getApplicationContext().getString(R.string.INTENT_GALBERIA_FEEDBACK));
            intent.putExtra("EXTRA_Checkin_Id", checkinId);
            intent.putExtra("EXTRA_Is_First_Galberia", isFirstGalberia);
            intent.putExtra("EXTRA_Check_Referrals", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back also moves on to the survey or feedback screen, instead of returning to the screen
        // that launched this one.
        startFeedbackActivity(mCurrentCheckin.getCheckinId(), mCurrentCheckin.isFirstGalberia());
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (mDeviceResourceHandler != null) {
                // Clearing both keys keeps a stale push model from being shown again on a later
                // launch that has no checkin extra.
                mDeviceResourceHandler.clearSharedPref(Constants.SHARED_PREF_IS_CHECKIN_PUSH_RECEIVED);
                mDeviceResourceHandler.clearSharedPref(Constants.SHARED_PREF_CHECKIN_PUSH_MODEL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean finishOnAuthFail() {
        return true;
    }
}
