package com.galberia;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;

/**
 * Back is disabled, so the screen closes only through the two buttons, each of which sets a result
 * explicitly.
 */
public class BluetoothEnableActivity extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		perfromDefaultAction();
	}
	
	/**
	 * Override Activity Forresult 
	 * This method is used to perform required operation when activity is 
	 * getting finished to which we have started for result
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			//--Bluetooth enable result
			case Constants.ActivityResultCode_ENABLE_BT: {
				if (resultCode == RESULT_OK) {
					setResult(RESULT_OK);
				}
				else {
					setResult(RESULT_CANCELED);
				}
				// The Bluetooth prompt's result is passed back unchanged to the caller, which
				// handles it as request 1008, and then this screen closes.
				finish();
				break;
			}
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void perfromDefaultAction() {
		setContentView(R.layout.activity_bluetooth_enable);
		
		findViewById(R.id.Bluetooth_btn_no_thanks).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// This application-wide flag stops BaseRewardsActivity.checkIfBluetoothEnabled
				// from asking again.
				GalberiaApplication.getAppliation().setBluetoothDisabled(true);
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		findViewById(R.id.Bluetooth_btn_enable).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				//--Start activity for result method because the user may decline the activation
				startActivityForResult(enableBtIntent, Constants.ActivityResultCode_ENABLE_BT);
			}
		});
	}

	//--Disable back button
	@Override
	public void onBackPressed() {
	}
}
