/*
 * Runs check-in and reward-redemption requests on a background task through AsyncHandler, then
 * reports the outcome to caller-supplied listeners and shows dialogs for failures. The public
 * start methods first store the listener and request values in fields and then call createCheckins
 * or redeemCard. The background step writes mCheckinDetails or mRedeemInfo, and onPostExecute
 * reads that field afterwards, so the post step relies on the background step having assigned it.
 * Check-in failures branch on the HTTP response code: 406, 412 and 422 each get their own dialog
 * or flow, and other codes fall back to a generic dialog or to finishing the screen. Several paths
 * cast mContext to Activity, so those paths need the context to be an Activity.
 */
package com.galberia.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galberia.R;
import com.galberia.application.Analytic;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.CheckinDetails;
import com.galberia.models.RedeemInfo;
import com.galberia.models.User;
import com.galberia.services.AsyncHandler;
import com.galberia.services.AsyncHandler.AsyncListner;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Contains methods for checkin and checkout. Can also be called externally.
 */
public class CardGalberiaUtility {
	/**
	 * Set by the start methods before a check-in runs; every callback through it is guarded by a
	 * null check, so a null listener only skips notification.
	 */
	protected OnCheckinCompleted iOnCheckinCompleted;
	protected OnRedeemCompleted iOnRedeemCompleted;
	protected Context mContext;
	protected ProgressDialog mProgressDialog;
	/**
	 * The redemption inputs are kept in fields because the anonymous listener in redeemCard reads
	 * them later, on the background step.
	 */
	protected double mPointsToRedeem = 0.00;
	protected int mRedeemableId = 0;
	protected int mRewardId = 0;
	/**
	 * When true and the redemption succeeds, the background step also updates the reward badge
	 * count.
	 */
	protected boolean isReward;
	/**
	 * Written by redeemCard's background step and read in its onPostExecute.
	 */
	protected RedeemInfo mRedeemInfo = null;
	protected ICardGalberiaUtility iCardGalberiaUtility = null;
	protected Location location = null;


	/**
	 * In the code shown, hasCheckinFailed is only called with 406, and only after the user taps OK
	 * on the error dialog.
	 */
	public interface OnCheckinCompleted {
		void hasCheckinSucceded(CheckinDetails checkinDetails);

		void hasCheckinFailed(int responseCode);
	}

	/**
	 * Failure callers pass either the server's message with braces stripped, a generic redeem
	 * error string when the message is empty, or HTTP 500 with the raw message when reading the
	 * response code throws.
	 */
	public interface OnRedeemCompleted {
		void hasRedeemSucceeded(RedeemInfo redeemInfo);

		/**
		 * @param responseCode response code of failure that is got from server.
		 * @param errorMgs     error messages that modified.
		 */
		void hasRedeemFailed(int responseCode, String errorMgs);
	}

	public interface ICardGalberiaUtility {
		/**
		 * @return  user location or null.
		 */
		Location onLocationUpdate();
	}

	/**
	 * This is a mandatory constructor for a class that enables checkin and checkout(rewards redemption).
	 */
	public CardGalberiaUtility(Context currentContext) {
		mContext = currentContext;
	}

	/**
	 * Constructor for a class that enables checkin and checkout(rewards redemption) with an {@link ICardGalberiaUtility}.
	 * @param iCardGalberiaUtility pass this class refrence that has callback event to notify on location of user available.
	 */
	public CardGalberiaUtility(Context currentContext, ICardGalberiaUtility iCardGalberiaUtility) {
		this.mContext = currentContext;
		this.iCardGalberiaUtility = iCardGalberiaUtility;
	}

	/**
	 * Passes a null receipt amount, so this is the barcode or manual path rather than the receipt
	 * path.
	 */
	public void startGalberiaProcess(final Boolean manual, final CardGalberiaUtility.OnCheckinCompleted checkinCompleted) {
		this.iOnCheckinCompleted = checkinCompleted;
		createCheckins(null, manual);
	}

	public void startGalberiaProcessViaBeacon(Intent beaconIntent, final CardGalberiaUtility.OnCheckinCompleted checkinCompleted, String uuid, String major, String minor, String accuracy) {
		this.iOnCheckinCompleted = checkinCompleted;
		// Beacon values come only from the intent extras under these fixed keys; a missing major
		// or minor becomes 0, and a missing accuracy becomes 0.0.
		createCheckins(beaconIntent.getStringExtra("EXTRA_BeaconDetector_UUID"), beaconIntent.getIntExtra("EXTRA_BeaconDetector_Major", 0), beaconIntent.getIntExtra("EXTRA_BeaconDetector_Minor", 0), beaconIntent.getDoubleExtra("EXTRA_BeaconDetector_Accuracy", 0));
	}

	/**
	 * All values must be stored before redeemCard runs, because its background step reads them
	 * from the fields.
	 */
	public void startRedeemProcess(double pointsToRedeem, int redeemableId, int rewardId, boolean isReward, CardGalberiaUtility.OnRedeemCompleted redemptionCompleted) {
		mPointsToRedeem = pointsToRedeem;
		mRedeemableId  = redeemableId;
		mRewardId = rewardId;
		this.isReward = isReward;
		this.iOnRedeemCompleted = redemptionCompleted;
		redeemCard();
	}

	protected void redeemCard() {
		AsyncHandler mAsyncHandler = new AsyncHandler(mContext, mContext.getString(R.string.redeeming), new AsyncListner() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute() {
				// This dereferences mRedeemInfo without a null check, so it depends on
				// RedeemInfo.redeemCard having returned an object.
				if (mRedeemInfo.getCreationStatus()) {
					if (iOnRedeemCompleted != null) {
						iOnRedeemCompleted.hasRedeemSucceeded(mRedeemInfo);
					}

					Analytic.sendEvent(mContext.getString(R.string.ga_Screen_CardRedeemAnimation), mContext.getString(R.string.ga_event_Redemption), mContext.getString(R.string.ga_event_Redemption), mContext.getString(R.string.ga_action_RedumptionSucess), null);
				}

				else {
					String errorMsgAsItIs = mRedeemInfo.getErrorMsg();

					if (iOnRedeemCompleted != null) {
						try {
							// An empty or null server message is replaced by the generic redeem
							// error so the listener always gets some text.
							if (!TextUtils.isEmpty(errorMsgAsItIs)) {
								iOnRedeemCompleted.hasRedeemFailed(mRedeemInfo.getHttpURLConnection().getResponseCode(), Util.removeMessageBraces(errorMsgAsItIs));
							}

							else {
								iOnRedeemCompleted.hasRedeemFailed(mRedeemInfo.getHttpURLConnection().getResponseCode(), mContext.getString(R.string.str_redeem_generic_error));
							}

						} catch (IOException e) {
							// If the response code can't be read, the failure is still reported,
							// with 500 standing in for the server's code.
							e.printStackTrace();
							iOnRedeemCompleted.hasRedeemFailed(HttpURLConnection.HTTP_INTERNAL_ERROR, errorMsgAsItIs);
						}
					}

					Analytic.sendEvent(mContext.getString(R.string.ga_Screen_CardRedeemAnimation), mContext.getString(R.string.ga_event_Redemption), mContext.getString(R.string.ga_event_Redemption), mContext.getString(R.string.ga_action_RedemptionFailure), null);

				}

			}

			@Override
			public void doBackgroundTask(Object[] url) {
				// Location is taken from the application object at the moment the background step
				// runs, not from the location field.
				mRedeemInfo = RedeemInfo.redeemCard(mContext, 0, GalberiaApplication.getAppliation().getLocation(), mPointsToRedeem, mRedeemableId, mRewardId);

				// The badge count changes only for rewards, and only after a successful
				// redemption.
				if (isReward && mRedeemInfo.getCreationStatus()) {
					User.updateBadgeCountForRewardRedemption(mContext);
				}
			}
		});

		// The string passed here is a placeholder; doBackgroundTask ignores its argument and uses
		// the fields.
		mAsyncHandler.execute("");
	}

	protected void createCheckins() {
		createCheckins(null, false);
	}

	/**
	 * Shared check-in flow for barcode, manual and receipt check-ins; receiptAmt is null except on
	 * the receipt path.
	 */
	protected void createCheckins(final String receiptAmt, final Boolean isManual) {
		AsyncHandler asyncHandler = new AsyncHandler(mContext, mContext.getString(R.string.str_Updating), new AsyncListner() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void doBackgroundTask(Object[] url) {
				// Location and barcode are read from the application object; receiptAmt and
				// isManual come from the enclosing call.
				mCheckinDetails = CheckinDetails.addCheckins(mContext, 0, 0, GalberiaApplication.getAppliation().getLocation(), "", GalberiaApplication.getAppliation().getBarCode(), receiptAmt, isManual);
			}

			@Override
			public void onPostExecute() {
				if (mCheckinDetails.getCreationStatus()) {
					if (iOnCheckinCompleted != null) {
						iOnCheckinCompleted.hasCheckinSucceded(mCheckinDetails);
					}

					Analytic.sendEvent(mContext.getString(R.string.ga_Screen_CardGalberiaAnimation), mContext.getString(R.string.ga_event_Checkin), mContext.getString(R.string.ga_event_Checkin), mContext.getString(R.string.ga_action_CheckinSuccess), null);
				}

				else {
					// The failure analytics event is sent before branching, so it fires for every
					// failure path, including the one that throws.
					Analytic.sendEvent(mContext.getString(R.string.ga_Screen_CardGalberiaAnimation), mContext.getString(R.string.ga_event_Checkin), mContext.getString(R.string.ga_event_Checkin), mContext.getString(R.string.ga_action_CheckinFailure), null);

					String errorMsgAsItIs = mCheckinDetails.getErrorMsg();

					try {
						// 406 shows a blocking error dialog; the listener is told about the
						// failure only after the user presses OK.
						if (mCheckinDetails.getHttpURLConnection().getResponseCode() == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
							Builder builder = new Builder(mContext);
							builder.setTitle(mContext.getString(R.string.str_Error));
							builder.setMessage(Util.removeMessageBraces(errorMsgAsItIs));
							builder.setCancelable(false);
							builder.setPositiveButton(mContext.getString(R.string.str_Ok), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									if (iOnCheckinCompleted != null) {
										iOnCheckinCompleted.hasCheckinFailed(HttpURLConnection.HTTP_NOT_ACCEPTABLE);
									}
								}
							});

							builder.setNegativeButton(mContext.getString(R.string.str_need_help), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();

									((Activity) mContext).finish();

									Util.startEmailActivity(mContext);
								}
							});
							// Returning true consumes every key, including Back, so together with
							// setCancelable(false) the user must pick one of the two buttons.
							builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
								
								@Override
								public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
									return true;
								}
							});
							builder.create().show();
						}

						else if (mCheckinDetails.getHttpURLConnection().getResponseCode() == 412) {
							// 412 asks for a receipt amount; submitting it calls
							// createCheckins(amount), which repeats the request with isManual set
							// to true.
							enterReceiptAmountManually();
						}

						else if (mCheckinDetails.getHttpURLConnection().getResponseCode() == 422) {
							// With no server message for 422, the built-in multiple-check-in text
							// is used instead; both branches then show the same validation dialog.
							if (errorMsgAsItIs == null) {
								errorMsgAsItIs = mContext.getString(R.string.galberia_message_MultilpeCheckin);

								showValidationDialog(mContext.getString(R.string.str_Error), Util.removeMessageBraces(errorMsgAsItIs));
							}

							else {
								showValidationDialog(mContext.getString(R.string.str_Error), Util.removeMessageBraces(errorMsgAsItIs));

							}
						}

						else {
							// For any other failure code, a missing message finishes the screen
							// silently, while a present message is shown before going home.
							if (errorMsgAsItIs == null) {
								startRewardsActivity();
							}

							else {
								createInfoDialog(mContext.getString(R.string.str_Error), Util.removeMessageBraces(errorMsgAsItIs));
							}
						}

					} catch (Exception e) {
						// Any exception here, such as failing to read the response code, ends up
						// finishing the current activity.
						startRewardsActivity();
					}

				}
			}
		});

		asyncHandler.execute("");
	}

	/**
	 * called when error occurs on any of the checkin screen like checkin via barcode, manual checkin and receipt checkin.
	 */
	protected void startRewardsActivity() {
		((Activity) mContext).finish();

	}
	
	/**
	 * Receipt check-ins are always sent as manual.
	 */
	protected void createCheckins(final String receiptAmt) {
		createCheckins(receiptAmt, true);
	}
	
	/**
	 * Beacon check-in, with error handling separate from the shared flow: it does not branch on
	 * response codes and always ends in an info dialog on failure.
	 */
	protected void createCheckins(final String beaconUdid, final int beaconMajor, final int beaconMinor, final double beaconAccuracy) {
		AsyncHandler asyncHandler = new AsyncHandler(mContext, mContext.getString(R.string.fetching_details), new AsyncListner() {
			
			@Override
			public void onPreExecute() {
				
			}
			
			@Override
			public void doBackgroundTask(Object[] url) {
				// The numbers are sent as strings, for example major 5 becomes "5" and accuracy
				// 1.5 becomes "1.5".
				mCheckinDetails = CheckinDetails.addCheckins(mContext, 0, 0, beaconUdid, Integer.toString(beaconMajor), Integer.toString(beaconMinor), Double.toString(beaconAccuracy));
			}
			
			@Override
			public void onPostExecute() {
				if (mCheckinDetails.getCreationStatus()) {
					if (iOnCheckinCompleted != null) {
						iOnCheckinCompleted.hasCheckinSucceded(mCheckinDetails);
					}

					Analytic.sendEvent(mContext.getString(R.string.ga_Screen_CardGalberiaAnimation), mContext.getString(R.string.ga_event_Checkin), mContext.getString(R.string.ga_event_Checkin), mContext.getString(R.string.ga_action_CheckinSuccess), null);
				}

				else {
					String errorMsgAsItIs = mCheckinDetails.getErrorMsg();
					
					try {
						// A null server message is shown as a connection failure rather than as an
						// empty dialog.
						if (errorMsgAsItIs == null) {
							createInfoDialog(mContext.getString(R.string.str_Error), mContext.getString(R.string.str_unableToConnect));
						}
						
						else {							
							createInfoDialog(mContext.getString(R.string.str_Error), Util.removeMessageBraces(errorMsgAsItIs));
						}
					}
					
					catch (Exception e) {						
						// A failure while building the message still gets the connection-failure
						// dialog, so the user is always told something.
						e.printStackTrace();
						createInfoDialog(mContext.getString(R.string.str_Error), mContext.getString(R.string.str_unableToConnect));
					}

					Analytic.sendEvent(mContext.getString(R.string.ga_Screen_CardGalberiaAnimation), mContext.getString(R.string.ga_event_Checkin), mContext.getString(R.string.ga_event_Checkin), mContext.getString(R.string.ga_action_CheckinFailure), null);

				}
			}
		});
		
		asyncHandler.execute("");
	}
	
	/**
	 * OK goes to the home screen; the help button finishes the current activity first and then
	 * opens the email screen.
	 */
	private void showValidationDialog(String title, String msg) {
		Builder builder = new Builder(mContext);
	    builder.setTitle(title);
	    builder.setMessage(msg);
	    builder.setCancelable(false);
	    builder.setPositiveButton(mContext.getString(android.R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startHomeActivity();
			}
		});
	    
	    builder.setNegativeButton(mContext.getString(R.string.str_need_help), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				((Activity) mContext).finish();

				Util.startEmailActivity(mContext);
			}
		});
	    
	    AlertDialog dialog = builder.create();
	    dialog.show();
	}
	
	/**
	 * Shows edittext for entering receipt amount,start server call and finish activity.
	 */
	public void enterReceiptAmountManually() {
		// The dialog can't be cancelled by touching outside or by Back, so the user must choose
		// Check in or Cancel.
		final Dialog dialog = new Dialog(mContext);
		dialog.setContentView(R.layout.dialog_enter_receipt_amt);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		Button btnChkIn = (Button) dialog.findViewById(R.id.btnCheckin);
		final EditText editTextBarcode = (EditText) dialog.findViewById(R.id.editTextBarcode);
		btnChkIn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The emptiness check runs on the trimmed text, so whitespace-only input is
				// rejected.
				if (TextUtils.isEmpty(editTextBarcode.getText().toString().trim()))
					Util.showAlert(mContext, mContext.getString(R.string.str_Error), mContext.getString(R.string.str_error_empty_edittext_amt));
				else {
					dialog.dismiss();
					// The trimmed value is sent, for example " 12.50 " becomes "12.50".
					createCheckins(editTextBarcode.getText().toString().trim());
				}
			}
		});

		// Cancel finishes the activity without sending a check-in and without calling the check-in
		// listener.
		dialog.findViewById(R.id.btnCancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				((Activity) mContext).finish();
			}
		});

		dialog.show();
	}

	/**
	 * @deprecated use {@link Util#removeMessageBraces(String)} instead.
	 */
	@Deprecated
	protected String getErrorMsg(String msg) {
		// Returns the first element of a JSON array message, for example ["Bad code"] gives "Bad
		// code"; text that isn't JSON, or an empty array, is returned unchanged.
		try {
			JSONArray errorArr = new JSONArray(msg);
			if (errorArr != null && errorArr.length() > 0) {
				msg = errorArr.get(0).toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * Single-button dialog whose OK always leads to the home screen; it can't be cancelled any
	 * other way.
	 */
	private void createInfoDialog(String title, String msg) {
		Builder builder = new Builder(mContext);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setPositiveButton(mContext.getString(android.R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startHomeActivity();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	protected void startHomeActivity() {
		Intent intent = new Intent(mContext.getString(R.string.INTENT_HOME));
		// CLEAR_TOP removes the activities above an existing home instance instead of stacking a
		// new home screen on top of them.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(intent);
	}

	protected void showProgressDialog (String msg) {
		// The spinner is indeterminate and not cancellable; the trailing tabs pad the message
		// text.
		mProgressDialog = ProgressDialog.show(mContext, "", msg + "\t\t\t\t\t", true,false);
	}
	
	protected void dismissProgressDialog() {
		// Safe to call when no dialog was shown or it is already gone; any exception while
		// dismissing is only printed.
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared by both check-in flows: each background step writes it, and the matching
	 * onPostExecute reads it.
	 */
	private CheckinDetails mCheckinDetails = null;

	/**
	 * Design is done via Xml and only punches are set in java file.
	 * 
	 */
	private void setPunchView(final int punchCount, LinearLayout mParentFirstRow, LinearLayout mParentSecondRow, Context context, final int icon_punched, final int icon_unpunched) {

		/*
		 * clears both rows if either of them already has children.
		 */
		if (( mParentFirstRow.getChildCount() > 0) || ( mParentSecondRow.getChildCount() > 0)) {
			// Clearing both rows before adding views keeps repeated calls from appending a second
			// set of punches.
			mParentFirstRow.removeAllViews();
			mParentSecondRow.removeAllViews();

		}

		mParentFirstRow.setGravity(Gravity.CENTER_HORIZONTAL);
		mParentSecondRow.setGravity(Gravity.CENTER_HORIZONTAL);

		// Creates one slot per required punch; the first getPunchesOnFirstRow slots go in the
		// first row and the rest in the second. For example, with 10 required, 5 on the first row
		// and punchCount 3, the first row shows 3 punched and 2 unpunched, and the second row
		// shows 5 unpunched.
		for (int i = 0; i < GalberiaApplication.getAppliation().getCurrentCard().getRequiredPunches(); i++) {

			View carditem_view = View.inflate(context, R.layout.item_card_row, null);
			ImageView img_card_item = (ImageView) carditem_view.findViewById(R.id.img_card_item);

			if (i < GalberiaApplication.getAppliation().getCurrentCard().getPunchesOnFirstRow()) {
				if (i < punchCount) {
					img_card_item.setImageResource(icon_punched);
					mParentFirstRow.addView(carditem_view);
				}

				else {
					img_card_item.setImageResource(icon_unpunched);
					mParentFirstRow.addView(carditem_view);
				}
			}

			else {
				if (i < punchCount) {
					img_card_item.setImageResource(icon_punched);
					mParentSecondRow.addView(carditem_view);
				}

				else {
					img_card_item.setImageResource(icon_unpunched);
					mParentSecondRow.addView(carditem_view);
				}
			}
		}
	}

}
