/*
 * Base for check-in animation screens. On create it starts location updates, builds the card
 * utility, preloads the punch sound and reads the manual flag from the launch intent. Once
 * creation completes, onPostCreate loads check-ins from the server behind a progress dialog and
 * hands the list to the subclass's getCheckinPostExecute. A barcode scan result with the manual
 * request code stores the code with the BAR_CODE validation type and asks the subclass to
 * createCheckins; a redirect result reopens the scanner, and any other result closes the screen.
 */
package com.galberia;

import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.application.Analytic;
import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.requests.CustomVolleyError;
import com.galberia.services.SoundPlayer;
import com.galberia.utilities.CardGalberiaUtility;

import java.util.ArrayList;

public abstract class BaseAnimationActivity extends ConfigCheckActivity {

    /**
     * manual is read from the launch intent's "manual" extra, defaulting to false, and is
     * overwritten from the same extra on a successful scan result.
     */
    protected Boolean manual;
    protected SoundPlayer mSoundPlayer = null;
    protected int mSoundFileId = -1;
    protected CardGalberiaUtility mGalberiaUtility = null;
    protected GalberiaApplication mAppState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        startLocationUpdates();
        mGalberiaUtility = new CardGalberiaUtility(this);
        mAppState = (GalberiaApplication) getApplicationContext();
        mSoundPlayer = new SoundPlayer(this);
        // mSoundFileId holds the id returned for the loaded sound; it stays -1 until this call
        // returns.
        mSoundFileId = mSoundPlayer.loadSoundFile(R.raw.three_hole_punch_press);
        Intent intent = getIntent();
        manual = intent.getBooleanExtra("manual", false);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);
        // Fetching in onPostCreate starts the request after onCreate and onStart have run, so
        // subclass setup is complete.
        getCheckins();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Analytic.setScreenCount(getString(R.string.ga_Screen_CardGalberiaAnimation));
    }
    @Override
    protected void onStop()
    {
        super.onStop();
        Analytic.valdeDexEmitterStop(this);
    }
    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onPause() {

        super.onPause();

    }

    protected void getCheckins() {
        showProgressDialog(null, getString(R.string.str_Updating), false);
        CheckinDetails.getCheckins(this, new Response.Listener<ArrayList<CheckinDetails>>() {
            @Override
            public void onResponse(ArrayList<CheckinDetails> response) {

                dismissProgressDialog();
                getCheckinPostExecute(response);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                dismissProgressDialog();
                // When isAuthorizationFailure, called with true, reports an authorization failure,
                // nothing more is shown here; any other error is wrapped in CustomVolleyError and
                // its message is shown in an alert.
                if (!isAuthorizationFailure(error, true)) {
                    CustomVolleyError customError = new CustomVolleyError(error);
                    showAlertDialog(BaseAnimationActivity.this, null, customError.getErrorMessage(), null);
                }
            }
        });
    }

    protected abstract void getCheckinPostExecute(ArrayList<CheckinDetails> mCheckinDetails);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        switch (requestCode) {
            case Constants.SCAN_REQUEST_MANUAL_CODE:
                if (resultCode == android.app.Activity.RESULT_OK) {

                    // The scanned text and the BAR_CODE validation type are stored in application
                    // state before createCheckins runs, so the subclass can read both from
                    // mAppState.
                    String contents = intent.getStringExtra("SCAN_RESULT");
                    mAppState.setValidationType(Card.ValidationType.BAR_CODE);
                    mAppState.setBarCode(contents);
                    manual = intent.getBooleanExtra("manual", false);

                    createCheckins();
                } else if (resultCode == Constants.StartActivityForResult.Galberia_Redirect_Manual_To_Zxing) {
                    // Barcode is to be entered manually, so scan again
                    startScan(Card.ValidationType.BAR_CODE, Constants.SCAN_REQUEST_MANUAL_CODE);
                } else {
                    // A cancel or any other result for this request closes the screen.
                    finish();
                }
                break;

        }

        // Superclass handling runs after the switch for every request code, including the scan
        // code handled above.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    protected abstract void createCheckins();

}
