/*
 * Runs a check-in for a points-based card and animates the points earned before showing the
 * result. getCheckinPostExecute gives the supplied check-ins to the card view and then calls
 * createCheckins. A successful check-in stores itself on the current user and starts the points
 * animation; when the animation ends, a sound plays and the detail screen opens. A failure with
 * the manual-check-in code opens the manual barcode screen for a result, and other failures do
 * nothing here.
 */
package com.galberia.base;

import android.content.Intent;
import android.os.Bundle;

import com.galberia.BaseAnimationActivity;
import com.galberia.R;
import com.galberia.constants.Constants;
import com.galberia.models.CheckinDetails;
import com.galberia.utilities.CardGalberiaUtility;
import com.galberia.views.PointBaseCardView;

import java.util.ArrayList;

public class GalberiaAnimationPagePointsBased extends BaseAnimationActivity {

  protected PointBaseCardView mCardView = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    performDefaultAction();
  }

  protected void performDefaultAction() {
    setContentView(R.layout.activity_galberia_animation);
    mCardView = (PointBaseCardView)findViewById(R.id.cardView);
  }

  @Override
  protected void createCheckins() {
    mGalberiaUtility.startGalberiaProcess(manual, new CardGalberiaUtility.OnCheckinCompleted() {

      @Override
      public void hasCheckinSucceded(final CheckinDetails currentCheckin) {

        // The completion listener is set before the animation starts, so it is in place when the
        // animation ends.
        mCardView.setPointCardAnimationListener(new PointBaseCardView.OnCardAnimationListener() {

          @Override
          public void hasAnimationCompleted() {
            mSoundPlayer.playSound(mSoundFileId);
            startCheckinDetailActivity(currentCheckin);
          }
        });

        mCardView.setGalberiaAnimation(currentCheckin.getPointsEarned());
        mAppState.getCurrentUser().setLastCheckinDetails(currentCheckin);

      }

      @Override
      public void hasCheckinFailed(final int errorCode) {

        if (errorCode == Constants.HTTP_ERRORCODE_MANUAL_CHECKIN) {
          Intent intent = new Intent(GalberiaAnimationPagePointsBased.this.getString(R.string.INTENT_MANUAL_BARCODE));
          // The result comes back with request code SCAN_REQUEST_MANUAL_CODE.
          startActivityForResult(intent, Constants.SCAN_REQUEST_MANUAL_CODE);
        }
      }
    });
  }

  protected void startCheckinDetailActivity(CheckinDetails currentCheckin) {
    // finish comes first so this screen leaves the back stack; CLEAR_TOP then closes any
    // activities above an existing detail screen.
    finish();
    Intent intent = new Intent(getString(R.string.INTENT_CHECKIN_DETAILS));
    intent.putExtra("EXTRA_Checkin_Detail", currentCheckin);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
  }

  @Override
  protected boolean finishOnAuthFail() {
    return true;
  }

  @Override
  protected void getCheckinPostExecute(final ArrayList<CheckinDetails> checkins) {
    mCardView.setCheckinsArray(checkins);

    // The check-ins are handed to the card view before a new check-in begins.
    createCheckins();
  }
}
