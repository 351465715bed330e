/*
 * Extends the ZXing capture screen with a manual-entry button and a location-list button, and adds
 * its own checks on scanned codes. Each button starts another activity for a result. A successful
 * result is passed back to this screen's caller, and the screen then finishes. isValidCode rejects
 * bad codes with a dialog, and rectifyCode may zero-pad a short code first. Connectivity is
 * checked on each resume.
 */
package com.galberia;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.google.zxing.client.android.CaptureActivity;
import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;
import com.galberia.models.BusinessLocation;
import com.galberia.utilities.CroutonUtility;
import com.galberia.utilities.Util;

import java.util.ArrayList;

public class CustomZxingCaptureActivity extends CaptureActivity {
	protected View mBarodeManual=null;
	protected View mShowLocationList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture);
        performDefaultBehaviour();
    }
	protected void performNoConnectionAction(){
		if(!Util.hasInternetAccess(this)){
			CroutonUtility.showCustomCroutonView(this);
		} 
	}
    /**
     * Must run after setContentView, since both views are looked up in the capture layout; an
     * absent view leaves its field null.
     */
    protected void performDefaultBehaviour(){
    	mBarodeManual=this.findViewById(R.id.btnBarcodeManual);
    	mShowLocationList=this.findViewById(R.id.btnShowList);
    	
    	try {
			mBarodeManual.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent manualCheckinIntent = new Intent (getString(R.string.INTENT_MANUAL_BARCODE));
					manualCheckinIntent.putExtra("EXTRA_Intent_From_Zxing", true);
					startActivityForResult(manualCheckinIntent, Constants.SCAN_REQUEST_MANUAL_CODE);
				}
			});
		} catch (Exception e) {
			 e.printStackTrace();
		}
    	if (mShowLocationList!=null){
    	
    	// Runs only when the list view exists, because performForBarcodeUnavailability
    	// dereferences mShowLocationList unguarded.
    	performForBarcodeUnavailability();
    	mShowLocationList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent storeListIntent = new Intent (getString(R.string.INTENT_STORE_LIST));
				storeListIntent.putExtra("EXTRA_Intent_From_Zxing_For_Image_Receipt_Loc", true);
				startActivityForResult(storeListIntent, Constants.ActivityResultCode_LAUNCH_LOCATIONBASED_ACTIVITY_REQUEST_CODE_FOR_GALBERIA);
				
			}
		});
    	
    	}
 }
     /**
      * The button stays visible only if at least one location of the current card has a validation
      * type equal to Constants.IMAGE, ignoring case; an empty location list hides it.
      */
     protected void performForBarcodeUnavailability() {
	     ArrayList<BusinessLocation> mLocationsAll = GalberiaApplication.getAppliation().getCurrentCard().getBusinessLocation();
	     boolean mLocFlag=false;
	     for (int i = 0; i < mLocationsAll.size(); i++) {
	      if (mLocationsAll.get(i).getValidationType()
			.equalsIgnoreCase(Constants.IMAGE))
		 {
		  mLocFlag = true;
		 }
	      }
	    if(mLocFlag==false){
	     mShowLocationList.setVisibility(View.GONE);
	    }	    
     }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Unrecognized request codes fall through to CaptureActivity's own handling.
		switch (requestCode) {
			case Constants.SCAN_REQUEST_MANUAL_CODE:
				if (resultCode == Activity.RESULT_OK) {
					// Reuses the manual-entry activity's result intent, adding manual=true so the
					// caller can tell typed codes from scanned ones. A non-OK result leaves this
					// screen open.
					String contents = intent.getStringExtra("SCAN_RESULT");
					intent.putExtra("SCAN_RESULT", contents);
					intent.putExtra("manual", true);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
				break;
			case Constants.ActivityResultCode_LAUNCH_LOCATIONBASED_ACTIVITY_REQUEST_CODE_FOR_GALBERIA:
			if (resultCode==Activity.RESULT_OK){
				// Only a marker flag is returned; any data the location list sent back is dropped.
				Intent intentReceiptCapture=new Intent();
				intentReceiptCapture.putExtra("EXTRA_Intent_From_Location_List", true);
				setResult(RESULT_OK, intentReceiptCapture);
				finish();
			}
			break;

			default:
				super.onActivityResult(requestCode, resultCode, intent);
				break;
		}
	}

	@Override
	protected boolean isValidCode(String code) {
		if (Util.isValidBarcode(code)) {
			return true;
		} else {
			Util.showAlert(this, getString(R.string.str_Error), getString(R.string.str_invalid_barcode), getString(R.string.str_Rescan_btn_text) , getString(R.string.str_enter_barcode_manually) , new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// start barcode scanning again
					performonPauseAction();
					performResumeAction();
				}
					}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// call barcodemanual activity
					if (mBarodeManual!=null){
					mBarodeManual.performClick();
					}
				}
			}, new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						finish();
					}
					// Returns true for every key, so the dialog consumes all key presses; back
					// also closes this screen.
					return true;
				}
			});
		}
		return false;
	}

	@Override
	protected String rectifyCode(String code) {
		
		// Padding applies only when the launching intent set this extra to true.
		boolean check = getIntent().getBooleanExtra("SCAN_TYPE_BARCODE", false);
		if (check){
			
		// left-pad barcodes of 8 to 12 digits with zeros to 13 digits
		switch (code.length()){
			// Lengths 8 to 12 are padded to 13 characters; for example, "123456789" gets four
			// zeros and becomes "0000123456789". Other lengths are returned unchanged.
			case 12: 
				code = "0"+code;
				break;
			case 11: 
				code = "00"+code;
				break;
			case 10: 
				code = "000"+code;
				break;
			case 9: 
				code = "0000"+code;
				break;
			case 8: 
				code = "00000"+code;
				break;
			}
		}
		return code;
	}
	
	@Override
	protected void onResume() {
		// The connectivity notice is shown before the base class resumes.
		performNoConnectionAction();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Drops any crouton messages still tied to this activity.
		CroutonUtility.clearCroutonsForActivity(this);
		super.onDestroy();
	}  
}
