/*
 * Shared base for the reward screens, which sets up update checks, beacon tracking, a dialog
 * helper and the application's current card when created. On restart it either redraws after a
 * background metadata update, or refetches the card when it is more than 8 whole hours old and
 * starts the version-note service, then rechecks Bluetooth. Receipt check-ins run as a chain: a
 * location result leads to resultImageScan, then a confirmation dialog, then launchCamera, then
 * the capture result, which stores the image path and opens the animation screen. On each resume
 * it registers the check-in receiver and reads stored push flags, then shows a check-in dialog,
 * opens transaction details, or falls through to the subclass's performResumeAction. State is
 * shared through the "current_user" preferences and through imageUri, which launchCamera sets and
 * the capture result reads.
 */
package com.galberia;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.galberia.application.Analytic;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.constants.Constants;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.models.RedeemableItem;
import com.galberia.requests.CardAccountsRequest;
import com.galberia.requests.CustomVolleyError;
import com.galberia.services.CacheOnApp;
import com.galberia.services.CheckVersionNoteService;
import com.galberia.services.DeviceResourceHandler;
import com.galberia.services.Dialogs;
import com.galberia.services.Serializer;
import com.galberia.utilities.BeaconUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

/**
 * BaseRewardsActivity to handle common functionality for reward activities
 */
public abstract class BaseRewardsActivity extends BaseDrawerActivity {
	/**
	 * Set in onCreate and reSetView from the application, and from the first fetched card in
	 * performCardFetchOperation; showPricePopup reads its minimum check-in amount.
	 */
	protected Card mCurrentCard;
	protected Dialogs customDialog;
	/**
	 * Stays null until checkForBeacon runs from onCreate, and checkIfBluetoothEnabled and the
	 * Bluetooth result both dereference it, so they rely on onCreate having run first.
	 */
	protected BeaconUtility mBeaconUtility = null;
	
	/**
	 * Absolute path of the receipt file, set by launchCamera just before the camera starts and
	 * written to preferences when the capture returns RESULT_OK.
	 */
	private String imageUri;
	private File _file;// This will reference to the file
	/**
	 * Chosen by CreateDirectoryForPictures, either the public Pictures/CameraApp folder or a
	 * folder in the app's external cache.
	 */
	private File _dir;// This will reference to the directory
	
	//-- Below 3 variables are used in checkin animation screen.
	protected Intent serviceintent;
	/**
	 * Filled by checkIfUserAuthorized from the serialized push model in shared preferences;
	 * checkForPendingCheckins reads its payload message for the congratulation dialog.
	 */
	protected CheckinDetails mUserCheckinObj;
	/**
	 * Sent as the "manual" extra by startGalberiaAnimationActivity.
	 */
	protected boolean manual;
	
	//To fetch image from cache or external memory
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//--Check for hockey App updates
		checkForUpdates();
		// Creates mBeaconUtility, which later lifecycle and result callbacks use without a null
		// check.
		checkForBeacon();
		
		customDialog = new Dialogs(this);
		// Snapshot of the application's card, refreshed later by reSetView and card fetches.
		mCurrentCard = GalberiaApplication.getAppliation().getCurrentCard();
	}
	
	//--Use beacon utility class instance to check for beacons updates
	protected void checkForBeacon() {
		mBeaconUtility = new BeaconUtility(this);
		mBeaconUtility.checkIfBeaconCanBeTracked();
	}
	
	/**
	 * This method is called whenever activity come back from some activity
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Redraw or refetch is decided before the Bluetooth check runs.
		checkReDraw();
		
		//--Call Bluetooth enable function to check if bluetooth is enabled or not
		checkIfBluetoothEnabled();
	}
	
	/**
	 * Checks if, bluetooth is enabled or not
	 */
	protected void checkIfBluetoothEnabled() {
		//--Do not ask to enable bluetooth if the user has already declined it
		if(!GalberiaApplication.getAppliation().isBluetoothDisabled()) {
			// The flag is set when the user presses no thanks on the Bluetooth enable screen, so
			// once declined the beacon check is not repeated on restart.
			mBeaconUtility.checkIfBeaconCanBeTracked();
		}
	}

	/**
	 * Override back button click
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	private void checkReDraw() {
		// The flag is cleared before redrawing so the next restart does not redraw again; in this
		// branch no card fetch or version-note service is started.
		if (GalberiaApplication.getAppliation().isMetadataUpdatedInBackground()) {
			GalberiaApplication.getAppliation().setMetadataUpdatedInBackground(false);
			reSetView();
		} else {
			// fetch new card if last updated from previous instance is more than 8
			// hours.
			if (isCardUpdationNeeded())
				performCardFetchOperation();
			// Runs on every restart that has no pending metadata update, whether or not a card
			// fetch was triggered.
			startVersionNoteSevice();
		}
	}

	/**
	 * Elapsed milliseconds since the card's last update are divided by 3,600,000 and truncated to
	 * whole hours. For example, 9.5 hours is 34,200,000 ms, giving 9 and so true, while 8 hours 59
	 * minutes gives 8 and so false; a refetch therefore starts only after 9 full hours.
	 */
	protected boolean isCardUpdationNeeded() {
		// check for more than 8 hours difference from last updated card info before
		// fetch new card.
		int diff = (int) ((Calendar.getInstance().getTime().getTime()
				- GalberiaApplication.getAppliation().getCurrentCard().getCardLastUpdatedOn()) / (60 * 60 * 1000));
		if (diff > 8) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @Description Used to call subclass method to update ui elements
	 */
	protected void reSetView() {
		// Base behaviour only reloads the card from the application; performCardFetchOperation
		// calls this right after it assigns the fetched card.
		mCurrentCard = GalberiaApplication.getAppliation().getCurrentCard();
	}

	/**
	 * Override Activity Forresult This method is used to perform required
	 * operation when activity is getting finished to which we have startedforresult
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes not matched here, such as the scan and login codes, go to the superclass
		// in the default branch.
		switch (requestCode) {
		
			//--Bluetooth enable result
			case Constants.ActivityResultCode_ENABLE_BT: {
				if (resultCode == RESULT_OK) {
					// The user switched Bluetooth on, so beacon tracking is checked again.
					mBeaconUtility.checkIfBeaconCanBeTracked();
				}
				break;
			}
			
			//--Receipt picture taken
			case Constants.ActivityResultCode_CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE: {
				if (resultCode == RESULT_OK) {
					//---Store only path for image
					SharedPreferences.Editor edit = getSharedPreferences("current_user", MODE_PRIVATE).edit();
					edit.putString(getString(R.string.image), imageUri);
					edit.commit();
					
					// Marks this check-in as image-validated on the application state before the
					// animation screen opens.
					mAppState.setValidationType(Card.ValidationType.IMAGE);
					Intent checkinIntent = new Intent(
							getString(R.string.INTENT_GALBERIA_ANIMATION));
					checkinIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					checkinIntent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
					startActivity(checkinIntent);
				} else {
					// A cancelled capture only shows a toast and stores nothing.
					Toast.makeText(this, getString(R.string.PictureNotTaken),Toast.LENGTH_SHORT).show();
				}

				break;
			}
			//--Location selected for receipt or barcode checkin
			case Constants.ActivityResultCode_LAUNCH_LOCATIONBASED_ACTIVITY_REQUEST_CODE_FOR_GALBERIA: {
				if (resultCode == RESULT_OK) {
					// The selected location and validation type are both read back from the
					// "current_user" preferences, not from the result intent.
					String location = getSharedPreferences("current_user",
							MODE_PRIVATE).getString(
							getString(R.string.selectd_location), null);
					String validation_type = getSharedPreferences("current_user",
							MODE_PRIVATE).getString(
							getString(R.string.validation_type), null);
					
					// With a stored location and image validation, a true result from
					// checkForMultiplePunchhes goes straight to the image flow with a null price;
					// otherwise an alert with a single dismissing OK button is shown.
					if (location != null && validation_type.equals(getString(R.string.validation_image))) {
						if(checkForMultiplePunchhes()) {
							resultImageScan(data,null);
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setTitle(getString(R.string.str_rewards));
							builder.setMessage(getString(R.string.galberia_message_MultilpeCheckin));
							builder.setCancelable(true);
							builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							AlertDialog dialog = builder.create();
					    	dialog.show();
						}
					} else if (location != null && validation_type.equals(getString(R.string.bar_code))) {
						// Bar code validation starts a scan whose result code falls through to the
						// superclass handler.
						startScan(
								Card.ValidationType.BAR_CODE,
								Constants.SCAN_REQUEST_CODE);
					}
				}
				break;
			}
			
			//--Location selected for redemption
			case Constants.ActivityResultCode_LAUNCH_LOCATIONBASED_ACTIVITY_REQUEST_CODE_FOR_REDEMPTION: {
				if (resultCode == RESULT_OK) {
					// A missing location id reads as -1 and is passed on as the string "-1".
					int locationId = getSharedPreferences("current_user",
							MODE_PRIVATE).getInt(
							getString(R.string.location_id), -1);
					startRedeemAnimationActivity(Integer.toString(locationId));
				}
				break;
			}
			
			default: {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Called when users selects logout link in drawer.
	 */
	@Override
	protected void processLogoutClick() {
		super.processLogoutClick();
		// After logout, the subclass's resume action runs so the screen reloads for the logged-out
		// state.
		performResumeAction();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Registered here and unregistered in onPause, so check-in broadcasts are handled only
			// while the screen is in the foreground; registration failures are logged and skipped.
			registerReceiver(mReceiverCheckin, new IntentFilter(Constants.RECEIVER_CHECKIN_INTENT_FILTER));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Pending check-ins are checked on every resume, before HockeyApp crash registration.
		checkForPendingCheckins();
		checkForCrashes();
	}
	
	@Override
	protected void onReceiveNotification(Context context, Intent intent) {
		super.onReceiveNotification(context, intent);
		// Every notification handled here forces a fresh fetch through the subclass.
		performFetchOperation(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Pairs with the registration in onResume; an unregister failure is only logged.
			unregisterReceiver(mReceiverCheckin);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected BroadcastReceiver mReceiverCheckin = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A check-in broadcast reruns the same pending check-in logic as onResume.
			checkForPendingCheckins();
		}
	};

	@Override
	protected void checkLogin() {
		// With no logged-in user, cached check-ins are cleared, a forced fetch runs and the badge
		// is updated.
		if (GalberiaApplication.getAppliation().getCurrentUser() == null) {
			clearCheckins();
			performFetchOperation(true);
			setBadgeCounter();
		}
	}

	protected void clearCheckins() {
		// Caching an empty string over the check-ins file clears the stored check-ins.
		CacheOnApp.getInstance().cache("", AppSpecificConstatnts.FILE_User_Checkins);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analytic.setScreenCount(getString(R.string.ga_Screen_Rewards));
	}

	@Override
	protected void onStop() {
		super.onStop();
		// --Used for valdeDex
		Analytic.valdeDexEmitterStop(this);
	}
	
	protected void startLoginActivity() {
		Intent loginActivity = new Intent(getString(R.string.INTENT_LOGIN));
		// The login result comes back with LOGIN_REQUEST_CODE, which this class's switch leaves to
		// the superclass.
		startActivityForResult(loginActivity,Constants.LOGIN_REQUEST_CODE);
	}

	protected void startRedeemAnimationActivity() {
		startRedeemAnimationActivity(null);
	}
	
	protected void startRedeemAnimationActivity(String storeId) {
		Intent checkinIntent = new Intent(getString(R.string.INTENT_REDEEM_ANIMATION));
		// With a null store id no location extra is added, which is what the no-argument overload
		// relies on.
		if (storeId != null)
			checkinIntent.putExtra(getString(R.string.location_id), storeId);
		startActivity(checkinIntent);
	}
	
	protected void startRedeemAnimationActivity(int pointsToRedeem, int id,String redeemvalue, int locationId) {
		Intent redeemIntent = new Intent(getString(R.string.INTENT_REDEEM_ANIMATION));
		redeemIntent.putExtra("PointsToRedeem", pointsToRedeem);
		redeemIntent.putExtra("RedeemableId", id);
		// A null or empty redeem value is left out of the intent; the other three extras are
		// always set.
		if(redeemvalue!=null && !redeemvalue.equals("")){
			redeemIntent.putExtra("RedeemValue", redeemvalue);
		}
		redeemIntent.putExtra("LocationId", locationId);
		startActivity(redeemIntent);
	}

	protected void startGalberiaAnimationActivity() {
		Intent checkinIntent = new Intent(getString(R.string.INTENT_GALBERIA_ANIMATION));
		checkinIntent.putExtra("manual", manual);
		startActivity(checkinIntent);
	}

	protected void checkForPendingCheckins() {
		try {
			// Three gates apply in order: the POS check-in bool resource, a logged-in user, then
			// the push flags; failing any of them runs performResumeAction, while an exception
			// ends the method after logging, without it.
			if (getResources().getBoolean(R.bool.pos_checkin_enabled)) {
				if(GalberiaApplication.getAppliation().getCurrentUser() != null) {
					DeviceResourceHandler mDeviceResourceHandler = new DeviceResourceHandler(this);
					// The flag is tested before checkIfUserAuthorized. That call fills
					// mUserCheckinObj, which the dialog below reads for its message; without a
					// stored check-in no dialog is shown.
					if (mDeviceResourceHandler.getBooleanFromSharedPref(Constants.SHARED_PREF_IS_CHECKIN_PUSH_RECEIVED,false) && checkIfUserAuthorized(mDeviceResourceHandler) && mUserCheckinObj != null) {
						// OK opens the check-in details screen; cancel does nothing.
						new Dialogs(this).showDialog(
								getString(R.string.str_congrats),
								mUserCheckinObj.getPayloadMessage(), false,
								getString(R.string.str_next), "", new Dialogs.DialogListner() {
							
									@Override
									public void onOkListner(String inputValue) {
										startActivity(new Intent(getString(R.string.INTENT_CHECKIN_DETAILS)));
									}
			
									@Override
									public void onCancelListner() {
									}
								});
					} else if (mDeviceResourceHandler.getBooleanFromSharedPref(Constants.SHARED_PREF_IS_TRANSACTION_PUSH_RECEIVED,false) && checkIfUserAuthorized(mDeviceResourceHandler)) {
						// The transaction flag is only tested when the check-in branch did not
						// match, and checkIfUserAuthorized runs again here, refilling
						// mUserCheckinObj.
						startActivity(new Intent(getString(R.string.INTENT_TRANSACTION_DETAILS)));
					} else {
						performResumeAction();
					}
				} else {
					performResumeAction();
				}
			} else {
				performResumeAction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The stored push model is deserialized into mUserCheckinObj, and a match means its user id
	 * equals the current user's. Otherwise the separately stored user id is compared. The current
	 * user must be non-null, which checkForPendingCheckins ensures. mUserCheckinObj keeps its
	 * value even when only the fallback id matched.
	 */
	protected boolean checkIfUserAuthorized(DeviceResourceHandler mDeviceResourceHandler) {
		boolean isValidUserCheckin = false;
		mUserCheckinObj = (CheckinDetails) Serializer.deserialize(mDeviceResourceHandler.getDataFromSharedPref(Constants.SHARED_PREF_CHECKIN_PUSH_MODEL));
		if (mUserCheckinObj != null && GalberiaApplication.getAppliation().getCurrentUser()
				.getUserId().equals(mUserCheckinObj.getUserId())) {
			isValidUserCheckin = true;
		} else {
			//--Fall back to the user id stored with the push
			String userId = mDeviceResourceHandler.getDataFromSharedPref(Constants.SHARED_PREF_USER_ID);
			isValidUserCheckin = GalberiaApplication.getAppliation().getCurrentUser()
					.getUserId().equals(userId);
		}
		return isValidUserCheckin;
	}

	/**
	 * @Description Subclass must override this method in order to perform
	 *              operation on resume Abstract Method.
	 */
	protected abstract void performResumeAction();

	/**
	 * @Description support method for perform background operation in bakground
	 *              to finish too when user logged-out.
	 */
	protected abstract void performFetchOperation(final boolean forceFetch);
	
	/**
	 * Registers the HockeyApp crash manager
	 */
	private void checkForCrashes() {
		// Crash reporting is registered again on every resume.
		CrashManager.register(this, getString(R.string.HOCKEYAPP_ID));
	}

	/**
	 * Registers for HockeyApp updates on non-production builds
	 */
	private void checkForUpdates() {
		String PROD_BASE_API = getString(R.string.BASE_PRODUCTION_API);
		// Update checks are registered only when the configured base API differs from the
		// production API string.
		if (!AppSpecificConstatnts.getBaseApi().equals(PROD_BASE_API)) {
			UpdateManager.register(this,getString(R.string.HOCKEYAPP_ID));
		}
	}
	
	/**
	 * API 11 and later get a Holo light dialog theme, older versions a light no-title theme; OK
	 * runs the caller's listener and Cancel only closes the dialog.
	 */
	protected void confirmUserForImageCapture(DialogInterface.OnClickListener onOkClickListener) {
		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(
					new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
		} else {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
					android.R.style.Theme_Light_NoTitleBar));
		}
		LayoutInflater inflater = LayoutInflater.from(this);
		builder.setView(inflater.inflate(R.layout.dialog_receipt_picture_request, null));
		builder.setCancelable(true);
		builder.setPositiveButton(getString(R.string.str_Ok), onOkClickListener);
		builder.setNegativeButton(getString(R.string.str_Cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * The amount is parsed as a float and compared with the card's minimum, itself parsed from a
	 * string. With a minimum of "5.00", input "4.5" shows the valid-amount toast ending in 5.00,
	 * while "12" dismisses the dialog and calls resultImageScan with "12". Empty, unparsable input
	 * or a null card also shows the toast.
	 */
	protected void showPricePopup(final Intent data) {

		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getString(R.string.enter_amt));
		alert.setMessage(getString(R.string.receipt_amt_popup));

		// Set an EditText view to get user input

		alert.setView(input);

		alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString();

				try {
					if (!value.equals("") && mCurrentCard != null && Float.parseFloat(value) >= Float.parseFloat(mCurrentCard.getMinCheckinAmt())) {
						dialog.dismiss();

						resultImageScan(data, value);
						
						// The field is locked after an accepted amount so it cannot be edited
						// further.
						input.setFocusable(false);
						input.setEnabled(false);
					} else {
						Toast.makeText(mAppState, getString(R.string.valid_amt) + " " + (mCurrentCard != null ? mCurrentCard.getMinCheckinAmt() : ""), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(mAppState, getString(R.string.valid_amt) + " " + (mCurrentCard != null ? mCurrentCard.getMinCheckinAmt() : ""), Toast.LENGTH_SHORT).show();
				}

			}

		});

		alert.setNegativeButton(getString(R.string.str_Cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		alert.show();
	}

	/**
	 * The price, which may be null, is saved before confirmation, so the check-in animation can
	 * read it once the capture finishes; OK in the confirmation dialog opens the camera.
	 */
	public void resultImageScan(Intent data, String price) {
		SharedPreferences.Editor edit = getSharedPreferences("current_user",MODE_PRIVATE).edit();
		edit.putString(getString(R.string.price), price);
		edit.commit();
		confirmUserForImageCapture(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				launchCamera();
			}
		});
	}

	@SuppressLint("NewApi")
	private void launchCamera() {
		// To launch camera on callback method.
		String fileName="receipt.jpg";
		// Sets _dir, which the next line needs.
		CreateDirectoryForPictures();

		// The name is fixed, so each capture reuses the same path; createNewFile leaves an
		// existing file in place.
		_file = new File(_dir, fileName);
        try {
			_file.createNewFile();// It will create a file if it doesn't exits
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
				// On API 9 and later the file is made writable by all users, so another app can
				// write into it; older platforms lacking the method land in the NoSuchMethodError
				// handler.
				_file.setWritable(true, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		
		// Stored before the camera starts, so the capture result can save this path.
		imageUri = _file.getAbsolutePath();

		Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
		// The "output" extra is the camera intent's output location, so the full image is written
		// to _file.
		i.putExtra("output", Uri.fromFile(_file));
		startActivityForResult(i, Constants.ActivityResultCode_CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
	}

	private void CreateDirectoryForPictures() {
		boolean cameraFolderCreated = false;
		// The fallback to the external cache folder is used only when mkdirs failed and the
		// directory still does not exist.
		_dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CameraApp");
		if (!_dir.exists())
			cameraFolderCreated = _dir.mkdirs();
		//--Fall back to the app's external cache directory
		if (!cameraFolderCreated && !_dir.exists()) {
			_dir = new File(getExternalCacheDir(), getString(R.string.receipt_folder));
			_dir.mkdirs();
		}
	}

	protected void startLocationSelectorActivity() {
		// Location selection defaults to the check-in action.
		startLocationSelectorActivity(BaseActivity.CardAction.CHECKIN);
	}
	
	protected CardAccountsRequest<ArrayList<Card>> lCardRequest;
	
	protected void performCardFetchOperation() {
		// The progress dialog is dismissed in both the success and error listeners.
		showProgressDialog(null, getString(R.string.loading_wait_message), false);
		Response.Listener<ArrayList<Card>> onSuccess = new Response.Listener<ArrayList<Card>>() {
			@Override
			public void onResponse(ArrayList<Card> cardList) {
				dismissProgressDialog();
				try {
					// The first card of the response is used; an empty list throws, and the
					// handler only logs it, skipping the image caching and redraw.
					mCurrentCard = cardList.get(0);
					cacheRedeemableImages();
					reSetView();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			private void cacheRedeemableImages() {
				// cache images here
				ArrayList<RedeemableItem> mRedeemables = GalberiaApplication.getAppliation().getCurrentCard()
						.getRedeemables();
				if (mRedeemables != null && mRedeemables.size() > 0) {
					DisplayImageOptions optionsCard = new DisplayImageOptions.Builder().cacheInMemory(true)
							.cacheOnDisc(true).build();
					for (int i = 0; i < mRedeemables.size(); i++) {
						RedeemableItem currentItem = mRedeemables.get(i);
						imageLoader.loadImage(currentItem.getImage(), optionsCard, new ImageLoadingListener() {

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								Log.e(getString(R.string.str_image_loading_error), failReason.toString());
							}

							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}
						});
					}
				}
			}
		};
		Response.ErrorListener onError = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();
				try {
					// For errors other than authorization failures, an alert shows the error
					// message and OK finishes the activity; for authorization failures the
					// activity finishes at once.
					if(!isAuthorizationFailure(error, true)) {
						showAlertDialog(BaseRewardsActivity.this, null, new CustomVolleyError(error).getErrorMessage(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						});
					} else {
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		lCardRequest = Card.getCardBasedOnKey(this, onSuccess, onError, true);
	}
	
	/**
	 * Below method is used to start the services that will show what's new dialog
	 */
	void startVersionNoteSevice() {
        // Starts the version-note service each time this is called from checkReDraw.
        Intent serviceintent = new Intent(this, CheckVersionNoteService.class);
        startService(serviceintent);
    }
}
