/*
 * Shows a punch card, records a check-in with the server, then animates a puncher moving onto the
 * next hole, a punched-out piece falling off the screen and the puncher returning, before opening
 * the feedback screen. onCreate builds the screen and getCheckinPostExecute picks the hole from
 * the count of earlier check-ins and adds the card views. For image validation it first starts the
 * receipt upload, and performCheckinAfterURLgeneration later stores the returned URL and calls
 * createCheckins; other types call createCheckins at once. A successful check-in starts
 * mAnimationThread, which waits for the layout flag and posts startAnimation to the main-thread
 * handler. performPuncherAnimation measures screen positions into shared fields that
 * PerformAnimationOfHoles and the chained animation listeners reuse.
 */
package com.galberia.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galberia.BaseAnimationActivity;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.services.AsyncHandler;
import com.galberia.services.Dialogs;
import com.galberia.utilities.Util;
import com.galberia.views.GalberiaBaseCardView;

import java.util.ArrayList;

public class GalberiaAnimationPagePunchBased extends BaseAnimationActivity {
	/**
	 * Receipt image URL read from preferences in the image check-in task; while it is null no
	 * image check-in is sent.
	 */
	private static String imgurl = null;

	// Dimension values in DIP, converted to pixels according to screen density
	protected final int CARD_HEIGHT = 180;
	protected final int CARD_WIDTH_OFFSET = 60;
	/**
	 * Gap between the puncher image's right edge and its mouth, in dip; performPuncherAnimation
	 * converts it into PUNCHER_MOUTH_PADDING_FROM_RIGHT_END.
	 */
	protected float PUNCHER_MOUTH_PADDING_FROM_RIGHT_END_IN_DIP = (float) 35;
	protected int PUNCHER_MOUTH_PADDING_FROM_RIGHT_END = 0;
	/**
	 * Side of the square falling-hole view; 40 dip at density 2.0 becomes 80 px in
	 * mHoleDimensionInPX.
	 */
	protected int HOLE_DIMENSION_IN_DIP = 40;
	protected int CARD_MARGIN_DIP = 10;

	protected Card mCurrentCard = null;
	protected View mCardView = null;
	/**
	 * Barcode sent with a non-image check-in, taken from the application and replaced by a
	 * manually entered code.
	 */
	protected String mQRDecoded = "";

	protected float mScreenDensity = 0;
	protected TranslateAnimation mImageForwardTranslation = null;
	protected TranslateAnimation mImageBackwardTranslation = null;
	protected TranslateAnimation mHoleTranslation = null;
	protected ImageView mPuncherImage = null;
	protected ImageView mCurrentHole = null;
	protected ImageView mHoleTransparent = null;
	private BroadcastReceiver urlReceiver;

	protected int mScreenWidth = 0;
	protected int mScreenHeight = 0;
	protected int mPuncherImageWidth = 0;
	protected int mPuncherImageLeftTop[] = new int[2];
	protected ViewGroup.LayoutParams mPuncherLayoutParamas = null;
	/**
	 * Distance from the hole centre to the puncher mouth (x) and to the puncher top (y); the
	 * forward animation moves by the negated values.
	 */
	protected int x2DeltaPuncherImg = 0;
	protected int y2DeltaPuncherImg = 0;

	protected int[] mBusinessImageLeftTop = new int[2];
	protected int mHoleDimensionInPX = 0;
	protected int[] mHoleLeftTop = new int[2];
	protected int[] mHoleWidthHegiht = new int[2];
	/**
	 * Screen centre of the hole being punched, shared by the puncher and falling-hole
	 * calculations.
	 */
	protected int x1DeltaHole = 0;
	protected int y1DeltaHole = 0;
	/**
	 * Index of the hole to punch; performPuncherAnimation also passes it to findViewById as the
	 * hole view's id.
	 */
	protected int mCurrentHoleIndex = 1;
	protected int[] mCardViewLeftTop = new int[2];
	protected int[] mHoleTransparentLeftTop = new int[2];

	protected LinearLayout mAnimationLayout = null;
	/**
	 * Set by the global layout listener and polled by mAnimationThread, so the animation only
	 * measures views after layout.
	 */
	protected Boolean didViewDrawFinished = false;
	protected Handler mAnimationHandler = null;
	protected LinearLayout.LayoutParams mLayoutParamsPuncher = null;
	protected LinearLayout.LayoutParams mLayoutParamsHole = null;
	protected CheckinDetails mCheckinDetails = null;
	protected int mCountPunches = 0;
	protected int mCardMargin = 0;
	/**
	 * Read by retryCheckins, which finishes instead of retrying once the screen has been paused.
	 */
	protected boolean isPaused;
	protected int cardWidthOffSet;
	/**
	 * Latitude text saved by the last createCheckins; retryCheckins waits for a fix whose latitude
	 * differs from it.
	 */
	protected String latitude = "";
	/**
	 * Local image URI read from preferences on create and handed to the upload service.
	 */
	protected static String imageUri;

	// Waits until the layout has been drawn, then schedules the puncher animation
	protected Thread mAnimationThread = new Thread() {
		// Spins without sleeping until layout has happened, then posts startAnimation 500 ms later
		// on the main-thread handler, where view work is allowed.
		public void run() {
			while (!didViewDrawFinished);
			mAnimationHandler.postDelayed(startAnimation, 500);
		}
	};

	protected Dialogs mDialog;
	protected Location mLocation;
	protected ProgressDialog mProgressDialog;
	
	public GalberiaAnimationPagePunchBased() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startLocationUpdates();
		performDefaultAction();
	}

	protected void performDefaultAction() {
		// A window feature has to be requested before setContentView, which is why this comes
		// first.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog = new Dialogs(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		mCurrentCard = GalberiaApplication.getAppliation().getCurrentCard();

		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();
		mScreenDensity = this.getResources().getDisplayMetrics().density;

		mAnimationHandler = new Handler();
		mAnimationLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.galberia_animation_layout, null);
		// Fires on every layout pass but only raises the flag, so later passes change nothing.
		mAnimationLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				didViewDrawFinished = true;
			}
		});
		setContentView(mAnimationLayout);
		
		mQRDecoded = GalberiaApplication.getAppliation().getBarCode();
		// Placeholder; getCheckinPostExecute sets the real hole index once the check-ins are
		// known.
		mCurrentHoleIndex = 0;
		// Without a connection the screen closes; otherwise the stored image URI is loaded for a
		// later upload.
		if (!Util.hasInternetAccess(this))
			finish();
		else {
			SharedPreferences preferences = getSharedPreferences("current_user", MODE_PRIVATE);
		    imageUri = preferences.getString(getString(R.string.image), null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!Util.hasInternetAccess(this)) {
			startHomeActivity();
			finish();
		}
		isPaused = false;
	}

	@Override
	protected void onPause() {
		if (!Util.hasInternetAccess(this))
			finish();
		isPaused = true;
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// unregister BroadcastReceiver
		if( urlReceiver != null )
		unregisterReceiver(urlReceiver);
		super.onDestroy();
	}

	@Override
	protected boolean finishOnAuthFail() {
		return true;
	}

	@Override
	protected void getCheckinPostExecute(ArrayList<CheckinDetails> checkins) {
		if (checkins != null) {
			mCountPunches = checkins.size();
		}
		mCurrentHoleIndex = mCountPunches % mCurrentCard.getRequiredPunches();
		populateAnimationView();
		// Image validation uploads the receipt first; its check-in happens after
		// performCheckinAfterURLgeneration receives the URL.
		if (mAppState.getValidationType() == Card.ValidationType.IMAGE) {
			uploadServices();
		} else {
			createCheckins();
		}
	}

	@Override
	protected void createCheckins() {
		try {
			latitude = String.valueOf(getLocation().getLatitude());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Only QR code check-ins require a location; other types go ahead and may send a null
		// location.
		if (GalberiaApplication.getAppliation().getValidationType() == Card.ValidationType.QR_CODE && (getLocation() == null)) {
			showRetryMsg(getString(R.string.str_UnableToDetermineLocation));
		} else {
			AsyncHandler handler;
			handler = new AsyncHandler(this, getString(R.string.str_Updating), new AsyncHandler.AsyncListner() {
				Location loc = null;

				public void onPreExecute() {
					// The location is captured once before the background work, and both branches
					// send that value.
					loc = getLocation();
				}

				public void doBackgroundTask(Object[] url) {
					Float price;
					int locationid;
					// Image check-ins read price, location id and receipt URL from preferences,
					// falling back to "-1.0" and -1 when absent.
					if (GalberiaApplication.getAppliation().getValidationType() == Card.ValidationType.IMAGE) { // image galberia
						price = Float.parseFloat(getSharedPreferences("current_user",
								MODE_PRIVATE).getString(getString(R.string.price),
										"-1.0"));
						locationid = getSharedPreferences("current_user", MODE_PRIVATE)
								.getInt(getString(R.string.location_id), -1);
						imgurl = getSharedPreferences("current_user",
								MODE_PRIVATE).getString(getString(R.string.receipt_image_url),
										null);
						// Sends the image check-in only when a receipt URL is stored, and not
						// again until the user retries.
						if (imgurl != null && !checkedin) {
							mCheckinDetails = CheckinDetails.addCheckins(GalberiaApplication.getAppliation().getApplicationContext(), 0, 0,
									String.valueOf(locationid), loc, imgurl, String.valueOf(price));
							checkedin = true;
						}
					} 
					else {
						// Barcode check-in, sent with the stored code and the manual flag.
						mCheckinDetails = CheckinDetails.addCheckins(GalberiaAnimationPagePunchBased.this, 0, 0, loc, "",
								GalberiaApplication.getAppliation().getBarCode(),null, manual);
						
					}

				}
				public void onPostExecute() {
					// If no request was sent this run and none succeeded before, the details stay
					// null and no message or animation follows.
					if (mCheckinDetails != null) {

						// Success keeps these details as the user's last check-in, whose id and
						// first-time flag the feedback screen later receives.
						if (mCheckinDetails.getCreationStatus() == true) {
							GalberiaApplication.getAppliation().getCurrentUser().setLastCheckinDetails(mCheckinDetails);
							startAnimationThread();

						} else {
							String errorMsgAsItIs = mCheckinDetails.getErrorMsg();
							// A failure without a message is reported as a connection problem.
							if (errorMsgAsItIs == null) {
								showErrorMsg(getString(R.string.str_unableToConnect));
							} else {
								try {
									// Status 416 offers a retry, the manual-checkin code offers
									// manual barcode entry or a help email, and other codes show
									// the message; if reading the status throws, the message is
									// shown too.
									if (mCheckinDetails.getHttpURLConnection().getResponseCode() == 416) {
										showRetryMsg(Util.removeMessageBraces(errorMsgAsItIs));
									} else if (mCheckinDetails.getHttpURLConnection().getResponseCode() == Constants.HTTP_ERRORCODE_MANUAL_CHECKIN) {
										AlertDialog.Builder alertBuilder =   new AlertDialog.Builder(GalberiaAnimationPagePunchBased.this);
										alertBuilder.setTitle(getString(R.string.str_Error));
										alertBuilder.setMessage(getString(R.string.str_barcode_manually));
										alertBuilder.setCancelable(false);
										alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												// Opens the manual barcode screen with request code
												// SCAN_REQUEST_MANUAL_CODE.
												startActivityForResult(new Intent(getString(R.string.INTENT_MANUAL_BARCODE)), Constants.SCAN_REQUEST_MANUAL_CODE);
												
											}
										});
										alertBuilder.setNegativeButton(getString(R.string.str_need_help), new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog,
															int which) {
														dialog.dismiss();
														Util.startEmailActivity(GalberiaAnimationPagePunchBased.this);
														finish();
													}
												});
										AlertDialog alertDialog = alertBuilder.create();
										alertDialog.show();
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
			handler.execute();
		}
	}

	protected void showErrorMsg(String msg) {
		// OK on this error dialog always returns to the home screen and closes this one.
		mDialog.showDialog("Error", msg, false, new Dialogs.DialogListner() {

			@Override
			public void onOkListner(String inputValue) {
				startHomeActivity();
				finish();
			}

			@Override
			public void onCancelListner() {

			}
		});
	}

	public void showRetryMsg(String msg) {
		// A fresh Dialogs each time; Retry clears checkedin so the image check-in can be sent
		// again before retryCheckins runs.
		mDialog = new Dialogs(this);
		mDialog.showDialog("Error", msg, true, "Retry", new Dialogs.DialogListner() {

			@Override
			public void onOkListner(String inputValue) {
				checkedin = false;
				retryCheckins();
			}

			@Override
			public void onCancelListner() {
				startHomeActivity();
				finish();
			}
		});
	}
	/**
	 * Empty input shows an alert and leaves the dialog open; otherwise the code is stored in the
	 * application, where createCheckins reads it.
	 */
	public void enterBarcodeManually() {
		final Dialog dialog = new Dialog(GalberiaAnimationPagePunchBased.this);
		dialog.setContentView(R.layout.dialog_enter_barcode);
		 dialog.setTitle(getString(R.string.str_enter_barcode));
		Button btnOK = (Button) dialog.findViewById(R.id.btnOk);
		final EditText editTextBarcode = (EditText) dialog.findViewById(R.id.editTextBarcode);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(editTextBarcode.getText().toString())) {
					Util.showAlert(GalberiaAnimationPagePunchBased.this, getString(R.string.str_Error), getString(R.string.str_error_empty_edittext));
				} else {
					dialog.dismiss();
					mQRDecoded = editTextBarcode.getText().toString();
					GalberiaApplication.getAppliation().setBarCode(mQRDecoded);
					createCheckins();
				}
			}
		});

		View btnCancel = dialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
	}

	/**
	 * Waits in the background for a new fix, then calls createCheckins again in onPostExecute.
	 */
	private void retryCheckins() {
		AsyncHandler handler;
		handler = new AsyncHandler(this, new AsyncHandler.AsyncListner() {
			Location loc = null;

			public void onPreExecute() {
				loc = getLocation();
			}

			public void doBackgroundTask(Object[] url) {
				// Polls every 3 s until the latitude differs from the saved one or more than 5 s
				// have passed: at 0 s and 3 s with no change it sleeps, at 6 s it stops, so at
				// most about 6 s and three reads.
				long startTime = System.currentTimeMillis();
				// With no location at start the loop is skipped and onPostExecute reports the
				// missing location.
				if (loc != null) {
					do {
						Location latest = getLocation();
						// A null reading keeps the previous fix, so loc can't become null inside
						// the loop.
						if (latest != null)
							loc = latest;
						String newLatitude = String.valueOf(loc.getLatitude());
						long timeDelteInSecs = (System.currentTimeMillis() - startTime) / 1000l;
						if (latitude.compareTo(newLatitude) != 0 || timeDelteInSecs > 5)
							break;
						else {
							try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					} while (true);
				}
			}

			public void onPostExecute() {
				// A paused screen closes instead of showing dialogs or sending again.
				if (isPaused) {
					finish();
				} else if (loc == null) {
					showRetryMsg(getString(R.string.str_UnableToDetermineLocation));
				} else {
					createCheckins();
				}
			}

		});
		handler.execute();
	}

	public void startHomeActivity() {
		Intent intent = new Intent(getString(R.string.INTENT_HOME));
		// CLEAR_TOP removes screens above an existing home screen in the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	protected void populateAnimationView() {
		// Builds the card for the current hole and adds the card, the falling-hole view and the
		// puncher, in that order, to the vertical layout.
		mCardView = new GalberiaBaseCardView(this).getGalberiaCardView(mCurrentHoleIndex);
		mHoleDimensionInPX = Math.round(HOLE_DIMENSION_IN_DIP * mScreenDensity);
		mCardMargin = Math.round(CARD_MARGIN_DIP * mScreenDensity);

		mLayoutParamsHole = new LinearLayout.LayoutParams(mHoleDimensionInPX, mHoleDimensionInPX);
		mLayoutParamsHole.gravity = Gravity.BOTTOM | Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
		mHoleTransparent = new ImageView(this);
		mHoleTransparent.setImageDrawable(this.getResources().getDrawable(R.drawable.card_hole_falling));
		int cardHeight = Math.round(CARD_HEIGHT * mScreenDensity);
		cardWidthOffSet= Math.round(CARD_WIDTH_OFFSET * mScreenDensity);
		mLayoutParamsPuncher = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (300 * mScreenDensity));
		mLayoutParamsPuncher.gravity = Gravity.CENTER_HORIZONTAL;
		
		mPuncherImage = new ImageView(this);
		mPuncherImage.setImageResource(R.drawable.puncher);
		
		// Card is vertically centered, with its bottom margin reduced to leave room for the puncher
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams((mScreenWidth - cardWidthOffSet), cardHeight);
		// Bottom margin equals the top margin of a centred card, less 130 dip: height 1920 at
		// density 3 gives card 540, top 690, bottom 690 − 390 = 300.
		int mCardMarginBottom = mScreenHeight-((mScreenHeight - cardHeight)/2+cardHeight);
		mCardMarginBottom=(int)(mCardMarginBottom -mScreenDensity*130);
		layoutParams.setMargins(mCardMargin, (mScreenHeight - cardHeight)/2, mCardMargin, mCardMarginBottom);

		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		mCardView.setLayoutParams(layoutParams);
			
		mAnimationLayout.addView(mCardView);
		mAnimationLayout.addView(mHoleTransparent, mLayoutParamsHole);
		mAnimationLayout.addView(mPuncherImage, mLayoutParamsPuncher);
		// INVISIBLE keeps the view's layout space, so its screen position can be read later.
		mHoleTransparent.setVisibility(View.INVISIBLE);
	}

	protected void startAnimationThread() {
		mAnimationThread.start();
	}

	/**
	 * Runs on the main thread after layout and needs populateAnimationView and the layout flag
	 * first. The forward move brings the puncher mouth to the hole centre: left 100, width 300,
	 * padding 70 px and hole centre x 200 give x2 = 130, moving it 130 px left.
	 */
	protected void performPuncherAnimation() {
		mHoleTransparent.getLocationOnScreen(mHoleTransparentLeftTop);
		mCurrentHole = (ImageView) findViewById(mCurrentHoleIndex);
		mHoleWidthHegiht[0] = Math.round(mCurrentHole.getWidth());
		mHoleWidthHegiht[1] = Math.round(mCurrentHole.getHeight());
		mCurrentHole.getLocationOnScreen(mHoleLeftTop);
		mCardView.getLocationOnScreen(mCardViewLeftTop);
		mPuncherImageWidth = mPuncherImage.getWidth();
		mPuncherImage.getLocationOnScreen(mPuncherImageLeftTop);
		mPuncherLayoutParamas = mPuncherImage.getLayoutParams();
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mPuncherImage.getLayoutParams();
		mCardView.getLocationOnScreen(mBusinessImageLeftTop);

		PUNCHER_MOUTH_PADDING_FROM_RIGHT_END = Math.round((PUNCHER_MOUTH_PADDING_FROM_RIGHT_END_IN_DIP * mScreenDensity));
		x1DeltaHole = mHoleLeftTop[0] + mHoleWidthHegiht[0] / 2;
		y1DeltaHole = mHoleLeftTop[1] + mHoleWidthHegiht[1] / 2;
		x2DeltaPuncherImg = mPuncherImageLeftTop[0] + mPuncherImageWidth - PUNCHER_MOUTH_PADDING_FROM_RIGHT_END - x1DeltaHole;
		// Puncher top 900 and hole centre y 500 give 400, so the puncher rises until its top
		// reaches the hole centre.
		y2DeltaPuncherImg = mPuncherImageLeftTop[1] - y1DeltaHole;

		// Its position was already captured above, so hiding it leaves the stored coordinates
		// intact.
		mHoleTransparent.setVisibility(View.GONE);
		mImageForwardTranslation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, -x2DeltaPuncherImg, Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, -y2DeltaPuncherImg);
		mImageForwardTranslation.setInterpolator(new LinearInterpolator());
		mImageForwardTranslation.setDuration(3000l);
		mImageForwardTranslation.setAnimationListener(fwdAnimationListener);
		// setAnimation attaches the move, which runs once the view is next drawn.
		mPuncherImage.setAnimation(mImageForwardTranslation);
		// Exact reverse of the forward move; fwdAnimationListener attaches it when the forward
		// move ends.
		mImageBackwardTranslation = new TranslateAnimation(Animation.ABSOLUTE, -x2DeltaPuncherImg, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
				-y2DeltaPuncherImg, Animation.ABSOLUTE, 0.0f);
		mImageBackwardTranslation.setInterpolator(new LinearInterpolator());
		mImageBackwardTranslation.setDuration(3000l);
		mImageBackwardTranslation.setAnimationListener(bwdAnimationListener);
	}

	protected Animation.AnimationListener bwdAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Last step: clear pending work, close this screen and open feedback for the recorded
			// check-in.
			removeThreadsAndHandlers();
			startFeedbackActivity(mCheckinDetails.getCheckinId(), mCheckinDetails.isFirstGalberia());
		}
	};
	private boolean checkedin = false;

	/**
	 * Hides the falling hole once it reaches the bottom of the screen.
	 */
	private Animation.AnimationListener holeAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			mHoleTransparent.setVisibility(View.GONE);
		}
	};

	private void setExtraGalberia() {
		// Swaps the punched hole's image to the empty-hole drawable so the card shows the new
		// punch.
		mCurrentHole.setImageDrawable(this.getResources().getDrawable(R.drawable.card_hole_empty));
		mCurrentHole.invalidate();
	}

	protected void startFeedbackActivity(String checkinId, Boolean isFirstGalberia) {
		Intent intent = new Intent(getApplicationContext().getString(R.string.INTENT_GALBERIA_FEEDBACK));
		intent.putExtra("EXTRA_Checkin_Id", checkinId);
		intent.putExtra("EXTRA_Is_First_Galberia", isFirstGalberia);
		// Tells the feedback screen to check referrals.
		intent.putExtra("EXTRA_Check_Referrals", true);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	protected void PerformAnimationOfHoles() {
		mHoleTransparent.bringToFront();

		// offsets from the falling hole's start position to the punched hole and to the screen bottom
		int xDelteTransHole = x1DeltaHole - (mHoleDimensionInPX / 2 + mHoleTransparentLeftTop[0]);
		int y1DelteTransHole = y1DeltaHole - (mHoleDimensionInPX / 2 + mHoleTransparentLeftTop[1]);
		int y2DelteTransHole = mScreenHeight - mHoleTransparentLeftTop[1];

		mHoleTranslation = new TranslateAnimation(Animation.ABSOLUTE, xDelteTransHole, Animation.ABSOLUTE, xDelteTransHole, Animation.ABSOLUTE,
				y1DelteTransHole, Animation.ABSOLUTE, y2DelteTransHole);
		mHoleTranslation.setInterpolator(new LinearInterpolator());
		mHoleTranslation.setDuration(3000l);
		mHoleTranslation.setAnimationListener(holeAnimationListener);
		mHoleTransparent.startAnimation(mHoleTranslation);
	}

	protected Animation.AnimationListener fwdAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// A sound plays only when a nonzero sound id is set.
			if (mSoundFileId != 0) {
				mSoundPlayer.playSound(mSoundFileId);
			}
			// Once the puncher arrives: mark the hole punched, drop the piece, wait 100 ms, then
			// send the puncher back.
			setExtraGalberia();
			PerformAnimationOfHoles();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mPuncherImage.setAnimation(mImageBackwardTranslation);
		}
	};

	protected void removeThreadsAndHandlers() {
		// Drops the pending startAnimation post so it can't run after this screen finishes.
		if (mAnimationThread.isAlive()) {
			mAnimationThread.interrupt();
		}
		mAnimationHandler.removeCallbacks(startAnimation);
		finish();
	}

	final Runnable startAnimation = new Runnable() {
		@Override
		public void run() {
			// Closes the progress dialog opened for the receipt upload before the animation
			// starts.
			if (mProgressDialog != null)
				mProgressDialog.dismiss();

			performPuncherAnimation();
		}
	};

	protected void performCheckinAfterURLgeneration(Intent intent) {

		Bundle extras = intent.getExtras();
		// Acts only on intents carrying the receipt URL; a false proceed flag shows a generic
		// error instead of checking in.
		if (extras != null && extras.containsKey(getString(R.string.receipt_image_url))) {
			String imageUrl = (String) extras.get(getString(R.string.receipt_image_url));
			boolean performCheckin = extras.getBoolean(getString(R.string.bool_procced_checkin), false);
			if (performCheckin) {
				SharedPreferences.Editor edit = getSharedPreferences("current_user", MODE_PRIVATE).edit();
				// Saves the URL where the image check-in task reads it and switches validation to
				// image before createCheckins runs.
				edit.putString(getString(R.string.receipt_image_url), imageUrl);
				edit.commit();
				mAppState.setValidationType(Card.ValidationType.IMAGE);
				dismissProgressDialog();

				if (Util.hasInternetAccess(getApplicationContext()))
					createCheckins();
				else
					showErrorMsg(getString(R.string.no_internet));
			} else
				showErrorMsg(getString(R.string.generic_error));
		}
	}

	protected void uploadServices() {
		// Shows an upload progress dialog, which startAnimation dismisses, then starts the upload
		// service.
		showProgressDialog("", getString(R.string.uploading_image),false);
		startUploadServices();
	}

	protected void startUploadServices() {

		Intent intentServices = new Intent(getString(R.string.INTENT_UPLOAD_SERVICES));
		// Sends the user id under the s3_checkin_id key, with the local image URI and the
		// image-upload flag.
		intentServices.putExtra(getString(R.string.s3_checkin_id), mAppState.getCurrentUser().getUserId());
		intentServices.putExtra(getString(R.string.media_uri), imageUri);
		intentServices.putExtra(getString(R.string.bool_image_upload), true);
		startService(intentServices);
	}
}
