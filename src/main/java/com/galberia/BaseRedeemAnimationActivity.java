package com.galberia;

import android.os.Bundle;

import com.galberia.application.Analytic;
import com.galberia.application.GalberiaApplication;
import com.galberia.services.SoundPlayer;
import com.galberia.utilities.CardGalberiaUtility;

/**
 * Base for the redeem animation screens, the twin of BaseAnimationActivity on the redeem side. It
 * prepares the redeem utility, the sound and the location chosen for the redemption; subclasses
 * send the redemption in executeRedeemTask.
 */
public abstract class BaseRedeemAnimationActivity extends ConfigCheckActivity {

    protected SoundPlayer mSoundPlayer = null;
    protected int mSoundFileId = -1;
    protected CardGalberiaUtility mGalberiaUtility = null;
    protected GalberiaApplication mAppState;
    /**
     * The location picked for the redemption, or null when the caller picked none.
     */
    protected String locationIdToRedemptioon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        startLocationUpdates();
        mGalberiaUtility = new CardGalberiaUtility(this);
        mAppState = (GalberiaApplication) getApplicationContext();
        mSoundPlayer = new SoundPlayer(this);
        mSoundFileId = mSoundPlayer.loadSoundFile(R.raw.three_hole_punch_press);
        locationIdToRedemptioon = getIntent().getStringExtra(getString(R.string.location_id));
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytic.setScreenCount(getString(R.string.ga_Screen_CardRedeemAnimation));
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytic.valdeDexEmitterStop(this);
    }

    /**
     * A redemption needs a signed-in user.
     */
    @Override
    protected boolean finishOnAuthFail() {
        return true;
    }

    protected abstract void executeRedeemTask();
}
