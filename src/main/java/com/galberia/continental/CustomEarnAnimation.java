/*
 * Creates a loyalty check-in on the server and then plays a card-punch animation, replacing the
 * inherited puncher step with a jump to the check-in detail screen. For image validation, onCreate
 * registers a receiver that waits for a broadcast carrying the uploaded receipt URL, saves it in
 * the "current_user" preferences and then calls createCheckins. createCheckins runs the server
 * call through an AsyncHandler. On success it stores the result on the current user and starts the
 * animation thread. On failure it picks a dialog from the HTTP response code. The mCheckinDetails
 * field is shared by the background task, the result handler and the detail screen launch.
 */
package com.galberia.continental;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;

import com.galberia.amazon.AmazonUploadService;
import com.galberia.application.GalberiaApplication;
import com.galberia.base.GalberiaAnimationPagePunchBased;
import com.galberia.constants.Constants;
import com.galberia.continental.views.CustomGalberiaBaseCardView;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.services.AsyncHandler;
import com.galberia.services.Dialogs;
import com.galberia.utilities.Util;

public class CustomEarnAnimation extends GalberiaAnimationPagePunchBased {
    String TAG = "TacoJohnsEarnAnimation";
    /**
     * Instance field, so it starts at zero for each new activity instance; it is only logged.
     */
    private int onCreateCount = 0;
    /**
     * Static, so it is shared by every instance of this activity; it is reassigned from
     * preferences on each image check-in attempt.
     */
    private static String imgurl;
    /**
     * Set after the first image check-in on this instance so that a repeated createCheckins call
     * does not post the same receipt twice.
     */
    private boolean checkedin = false;
    /**
     * Stays null unless the validation type was IMAGE in onCreate; onDestroy relies on that to
     * unregister only a receiver that was registered.
     */
    private UrlBroadcastReceiver urlReceiver;

    /**
     * Runs when the puncher finishes moving forward: it plays the sound when an id is set, marks
     * the punched hole, updates the other holes, then hands the puncher its backward translation.
     */
    protected Animation.AnimationListener fwdAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(final Animation animation) {

        }

        @Override
        public void onAnimationRepeat(final Animation animation) {

        }

        @Override
        public void onAnimationEnd(final Animation animation) {

            if (mSoundFileId != 0) {
                mSoundPlayer.playSound(mSoundFileId);
            }
            // setting the image of the current hole
            setExtraGalberia();
            // animating the holes to reflect their new state if required.
            PerformAnimationOfHoles();
            // Start the backward movement of the puncher

            try {
                // Blocks the thread delivering the callback for 100 ms before the backward
                // movement is set.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mPuncherImage.setAnimation(mImageBackwardTranslation);


        }
    };

    public class UrlBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Only intents that carry the receipt URL key are handled; any other broadcast on
                // this action is ignored.
                if (bundle.containsKey(CustomEarnAnimation.this.getString(R.string.receipt_image_url))) {
                    // The proceed flag defaults to false when absent, so a URL without an explicit
                    // true flag leads to the generic error instead of a check-in.
                    if (bundle.getBoolean(getString(R.string.bool_procced_checkin), false)) {
                        imageUri = (String) bundle.get(CustomEarnAnimation.this.getString(R.string.receipt_image_url));
                        // The URL is committed synchronously under the same key that
                        // doBackgroundTask reads back, so it must be saved before createCheckins
                        // is called below.
                        SharedPreferences.Editor editor = getSharedPreferences("current_user", MODE_PRIVATE).edit();
                        editor.putString(CustomEarnAnimation.this.getString(R.string.receipt_image_url), imageUri);
                        editor.commit();
                        mAppState.setValidationType(Card.ValidationType.IMAGE);

                        dismissProgressDialog();
                        Log.v(TAG, "UrlBroadcastReceiver : onReceive : calling createCheckins");
                        createCheckins();
                    } else {
                        mDialog = new Dialogs(CustomEarnAnimation.this);
                        showErrorMsg(getString(R.string.generic_error));
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        Log.d(TAG, "onCreate() called with savedInstanceState = [" + savedInstanceState + "]");
        super.onCreate(savedInstanceState);

        // The receipt receiver exists only for image validation; imageUri is seeded from a
        // different preference key (image) than the one the receiver writes.
        if (mAppState.getValidationType() == Card.ValidationType.IMAGE) {
            imageUri = getSharedPreferences("current_user", MODE_PRIVATE).getString(getString(R.string.image), null);
            urlReceiver = new UrlBroadcastReceiver();
            registerReceiver(urlReceiver, new IntentFilter(getString(R.string.url_receiver_action)));
        }
        Log.v("TacoJohnsEarnAnimation", "onCreate " + onCreateCount);
        onCreateCount++;
    }

    /**
     * Builds the card, a hidden transparent hole and the puncher, sizing them from dip constants
     * times screen density and stacking them in that order in the animation layout.
     */
    @Override
    protected void populateAnimationView() {
        final CustomGalberiaBaseCardView cardView = new CustomGalberiaBaseCardView(this);
        mCardView = cardView.getGalberiaCardView(mCurrentHoleIndex);

        mHoleDimensionInPX = Math.round(HOLE_DIMENSION_IN_DIP * mScreenDensity);

        mCardMargin = Math.round(CARD_MARGIN_DIP * mScreenDensity);
        mLayoutParamsHole = new LayoutParams(mHoleDimensionInPX, mHoleDimensionInPX);

        mLayoutParamsHole.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        mHoleTransparent = new ImageView(this);
        mHoleTransparent.setImageDrawable(getResources().getDrawable(R.drawable.circle_btn));

        // At density 2.0 the card is 360 px tall and 120 px narrower than the screen.
        final int cardHeight = Math.round(180 * mScreenDensity);
        cardWidthOffSet = Math.round(60 * mScreenDensity);
        mLayoutParamsPuncher = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (300 * mScreenDensity));
        mLayoutParamsPuncher.gravity = Gravity.CENTER_HORIZONTAL;
        mPuncherImage = new ImageView(this);
        mPuncherImage.setImageResource(R.drawable.puncher);

        LayoutParams layoutParams = new LayoutParams(mScreenWidth - cardWidthOffSet, cardHeight);
        // Bottom margin is the space below a vertically centred card, reduced by 130 dip. Example:
        // screen 1920 px, card 360 px, density 2.0 gives top margin (1920-360)/2 = 780, bottom
        // 1920-(780+360) = 780, then 780-260 = 520.
        int mCardMarginBottom = mScreenHeight - (((mScreenHeight - cardHeight) / 2) + cardHeight);
        mCardMarginBottom = (int) (mCardMarginBottom - (130 * mScreenDensity));
        layoutParams.setMargins(mCardMargin, (mScreenHeight - cardHeight) / 2, mCardMargin, mCardMarginBottom);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        mCardView.setLayoutParams(layoutParams);
        mAnimationLayout.addView(mCardView);
        mAnimationLayout.addView(mHoleTransparent, mLayoutParamsHole);
        mAnimationLayout.addView(mPuncherImage, mLayoutParamsPuncher);

        // The hole is added to the layout but starts invisible.
        mHoleTransparent.setVisibility(View.INVISIBLE);

    }

    /**
     * Swaps the current hole's drawable; invalidate forces it to redraw with the new image.
     */
    private void setExtraGalberia() {

        mCurrentHole.setImageDrawable(getResources().getDrawable(R.drawable.icon_default));
        mCurrentHole.invalidate();
    }

    /**
     * Skips the inherited puncher animation and goes straight to the detail screen, so
     * mCheckinDetails must already hold a created check-in.
     */
    @Override
    protected void performPuncherAnimation() {
        startFeedbackActivity(mCheckinDetails.getCheckinId(), mCheckinDetails.isFirstGalberia());
    }

    @Override
    protected void onDestroy() {

        // The receiver is unregistered after the superclass teardown, and only when onCreate
        // registered it.
        super.onDestroy();
        if (urlReceiver != null) {
            unregisterReceiver(urlReceiver);
        }
    }

    /**
     * Retry dialog whose OK button returns to the home screen and closes this activity; cancel
     * does nothing.
     */
    @Override
    public void showRetryMsg(String msg) {
        mDialog = new Dialogs(this);
        mDialog.showDialog("Error", msg, false, "OK", new Dialogs.DialogListner() {

            @Override
            public void onOkListner(String inputValue) {
                startHomeActivity();
                CustomEarnAnimation.this.finish();
            }

            @Override
            public void onCancelListner() {
            }
        });
    }

    /**
     * Passes the user's id under the check-in id extra, plus imageUri and an image-upload flag set
     * to true.
     */
    @Override
    protected void startUploadServices() {
        Intent intentServices = new Intent(CustomEarnAnimation.this, AmazonUploadService.class);
        intentServices.putExtra(getString(R.string.s3_checkin_id), mAppState.getCurrentUser().getUserId());
        intentServices.putExtra(getString(R.string.media_uri), imageUri);
        intentServices.putExtra(getString(R.string.bool_image_upload), true);
        startService(intentServices);
    }

    /**
     * Both arguments are ignored; the detail screen always receives the mCheckinDetails field.
     */
    @Override
    protected void startFeedbackActivity(final String checkinId, final Boolean isFirstGalberia) {
        startCheckinDetailActivity(mCheckinDetails);
    }

    /**
     * The detail screen is opened by action string and this activity finishes, so going back does
     * not return to the animation.
     */
    private void startCheckinDetailActivity(CheckinDetails mCheckinDetails) {
        Intent intent = new Intent(getString(R.string.INTENT_CHECKIN_DETAILS));
        intent.putExtra("EXTRA_Checkin_Detail", mCheckinDetails);
        startActivity(intent);
        CustomEarnAnimation.this.finish();
    }

    @Override
    protected void createCheckins() {
        try {
            latitude = String.valueOf(getLocation());
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // QR code check-ins need a location; without one the retry dialog is shown and no request
        // is sent.
        if (GalberiaApplication.getAppliation().getValidationType() == Card.ValidationType.QR_CODE) {
            if (getLocation() == null) {
                showRetryMsg(getString(R.string.str_UnableToDetermineLocation));
                return;
            }
        }

        final AsyncHandler handler = new AsyncHandler(CustomEarnAnimation.this, getString(R.string.str_Updating), new AsyncHandler.AsyncListner() {
            // Captured in onPreExecute so the background task uses one location reading.
            Location loc = null;

            @Override
            public void onPreExecute() {
                loc = getLocation();
            }

            @Override
            public void doBackgroundTask(final Object[] url) {
                if (GalberiaApplication.getAppliation().getValidationType() == Card.ValidationType.IMAGE) {

                    // Missing values fall back to -1: the price string "-1.0" parses to -1 and the
                    // location id defaults to -1.
                    Float price = Float.parseFloat(getSharedPreferences("current_user", MODE_PRIVATE).getString(CustomEarnAnimation.this.getString(R.string.price), "-1.0"));
                    int locationid = getSharedPreferences("current_user", MODE_PRIVATE).getInt(CustomEarnAnimation.this.getString(R.string.location_id), -1);
                    imgurl = getSharedPreferences("current_user", MODE_PRIVATE).getString(CustomEarnAnimation.this.getString(R.string.receipt_image_url), null);


                    // check in only once per receipt image; a price of -1 means none was stored
                    if (imgurl != null && !checkedin) {
                        // A stored price of -1 is sent as an empty string; otherwise its text form
                        // is sent, e.g. 4.5 becomes "4.5".
                        if (price == -1) {
                            mCheckinDetails = CheckinDetails.addCheckins(GalberiaApplication.getAppliation().getApplicationContext(), 0, 0, String.valueOf(locationid), loc, imgurl, "");
                        } else {
                            mCheckinDetails = CheckinDetails.addCheckins(GalberiaApplication.getAppliation().getApplicationContext(), 0, 0, String.valueOf(locationid), loc, imgurl, String.valueOf(price));
                        }
                        checkedin = true;

                    }
                } else {
                    // Barcode path: posts the scanned barcode from the application state along
                    // with the manual flag.
                    mCheckinDetails = CheckinDetails.addCheckins(CustomEarnAnimation.this, 0, 0, loc, "", GalberiaApplication.getAppliation().getBarCode(), null, manual);

                }
            }

            @Override
            public void onPostExecute() {
                // In the image path, when no URL is stored or a check-in was already made,
                // mCheckinDetails is not reassigned, so this branch sees whatever value it already
                // held.
                if (mCheckinDetails != null) {
                    if (mCheckinDetails.getCreationStatus() == true) {
                        GalberiaApplication.getAppliation().getCurrentUser().setLastCheckinDetails(mCheckinDetails);
                        startAnimationThread();
                    } else {
                        String errorMsgAsItIs = mCheckinDetails.getErrorMsg();
                        // A failed check-in with no server message is reported as a connection
                        // problem.
                        if (errorMsgAsItIs == null) {
                            showErrorMsg(getString(R.string.str_unableToConnect));
                        } else {
                            try {
                                // Response 416 uses the retry dialog, so OK leads home; other
                                // codes either offer manual entry or show the message directly.
                                if (mCheckinDetails.getHttpURLConnection().getResponseCode() == 416) {
                                    showRetryMsg(Util.removeMessageBraces(errorMsgAsItIs));
                                } else if (mCheckinDetails.getHttpURLConnection().getResponseCode() == Constants.HTTP_ERRORCODE_MANUAL_CHECKIN) {
                                    // offer manual barcode entry or help by e-mail
                                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(CustomEarnAnimation.this);
                                    alertBuilder.setTitle(getString(R.string.str_Error));
                                    alertBuilder.setMessage(getString(R.string.str_barcode_manually));
                                    // Not cancelable, so the user must choose manual entry or
                                    // help.
                                    alertBuilder.setCancelable(false);
                                    alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Opens manual barcode entry for a result tagged with
                                            // the manual-code request constant.
                                            startActivityForResult(new Intent(getString(R.string.INTENT_MANUAL_BARCODE)), Constants.SCAN_REQUEST_MANUAL_CODE);
                                        }
                                    });
                                    alertBuilder.setNegativeButton(getString(R.string.str_need_help), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Starts an e-mail for help, then closes this
                                            // activity.
                                            Util.startEmailActivity(CustomEarnAnimation.this);
                                            finish();
                                        }
                                    });

                                    alertBuilder.create().show();
                                } else {
                                    showErrorMsg(Util.removeMessageBraces(errorMsgAsItIs));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showErrorMsg(Util.removeMessageBraces(errorMsgAsItIs));
                            }
                        }
                    }
                }
            }
        });
        // Starts the task: onPreExecute, then doBackgroundTask, then onPostExecute.
        handler.execute();
    }

}
