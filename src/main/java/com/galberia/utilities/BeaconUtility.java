package com.galberia.utilities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.fentenia.sdk.BeaconManager;
import com.galberia.R;
import com.galberia.constants.Constants;
import com.galberia.services.BeaconDetactorService;

/**
 * Starts and stops BeaconDetactorService depending on whether the device has Bluetooth and it is
 * enabled.
 */
public class BeaconUtility {
	private Context context = null;
	private Activity activity = null;
	private BeaconManager beaconManager = null;
	
	public BeaconUtility(Activity activity) {
		this.activity = activity;
		this.context = activity;
		beaconManager = new BeaconManager(this.context);
	}
	
	/**
	 * With this constructor activity stays null, so checkIfBeaconCanBeTracked never shows a
	 * Bluetooth prompt and leaves the service stopped while Bluetooth is off.
	 */
	public BeaconUtility(Context context) {
		this.context = context;
		beaconManager = new BeaconManager(this.context);
	}
	
	
	
	/**
	 * Stops the Beacon background service and starts it again if the device has Bluetooth, instead of requesting to enable Bluetooth like {@link #checkIfBeaconCanBeTracked()}
	 */
	public void checkOnBackgroundIfBeaconCanBeTracked() {
		try {
			// The service is always stopped first, so a device without Bluetooth ends with it
			// stopped. Here it restarts on any device that has Bluetooth, even when Bluetooth is
			// off.
			processBeaconDetectionService(false);
			if (beaconManager.hasBluetooth()) {
				processBeaconDetectionService(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true if beacon service is running and vice-versa.
	 */
	public boolean isIbeaconServiceRunning(Context context){
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Passing Integer.MAX_VALUE asks for every running service so the match by class name
		// cannot miss it.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (BeaconDetactorService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks if Bluetooth is enabled then starts or stops Beacon background service, otherwise it will request to enable bluetooth.
	 */
	public void checkIfBeaconCanBeTracked() {
		try {
			// When this flag is false nothing happens: a running service is neither stopped nor
			// started.
			if (context.getResources().getBoolean(R.bool.doTrackBeaconsForCampaign)) {
				processBeaconDetectionService(false);
				// While Bluetooth is off the service stays stopped. The else branch also restarts
				// it on devices with no Bluetooth at all.
				if (beaconManager.hasBluetooth() && !beaconManager.isBluetoothEnabled()) {
					if (activity != null) {
						if (context.getResources().getBoolean(R.bool.showSeperateScreenForBluetooth)) {
							Intent enableBtNewClassIntent = new Intent(context.getString(R.string.INTENT_ENABLE_BLUETOOTH));
							// The request codes 1009 and 1008 tell the activity's onActivityResult
							// which prompt returned.
							activity.startActivityForResult(enableBtNewClassIntent, Constants.ActivityRequestCode_ENABLE_BT);
						}
						else {
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setTitle(context.getString(R.string.str_Title_BluetoothDeative));
							builder.setMessage(context.getString(R.string.str_Body_BluetoothDeative));
							builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
									activity.startActivityForResult(enableBtIntent, Constants.ActivityResultCode_ENABLE_BT);
								}
							});
							builder.setNegativeButton(android.R.string.cancel, null);
							builder.show();
						}
					}
				}
				else {
					processBeaconDetectionService(true);
				}
			}
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Starts or stops the Beacon Detection Service based on the value of the boolean parameter.
	 * @param startOrStopBeaconService true means start service and false means stop service.
	 */
	public void processBeaconDetectionService(boolean startOrStopBeaconService) {
		try {
			Intent serviceIntent = new Intent(context, BeaconDetactorService.class);
			if (startOrStopBeaconService) {
				context.startService(serviceIntent);
			} else {
				context.stopService(serviceIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
