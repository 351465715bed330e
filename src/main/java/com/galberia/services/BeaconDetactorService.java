/*
 * Background service that watches for beacons tied to the current card and reports entering and
 * leaving their range. It first ranges over a wide region built from the card's beacon UUID, with
 * the business id as major. When beacons are found outside a region, it stops ranging and monitors
 * only the first beacon found. An exit from that region stops monitoring and restarts ranging, so
 * the service moves between these two modes, with isInRegion tracking which one is active. Each
 * entry or exit may update app state, send a broadcast and call the server through Volley.
 */
package com.galberia.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentenia.sdk.Beacon;
import com.fentenia.sdk.BeaconManager;
import com.fentenia.sdk.MonitoringListener;
import com.fentenia.sdk.RangingListener;
import com.fentenia.sdk.Region;
import com.fentenia.sdk.ServiceReadyCallback;
import com.fentenia.sdk.Utils;
import com.fentenia.sdk.utils.L;
import com.galberia.R;
import com.galberia.application.Analytic;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;
import com.galberia.requests.BeaconRequest;
import com.galberia.requests.CustomVolleyError;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class BeaconDetactorService extends Service {

	private BeaconManager iBeaconManager;
	private Region ALL_BEACONS_REGION = null;
	/**
	 * True from a monitoring entry until the matching exit. While it is true, ranging results do
	 * not start new monitoring.
	 */
	private boolean isInRegion = false;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Debug logging is on only when the isTesting flag is true.
		L.enableDebugLogging(getResources().getBoolean(R.bool.isTesting)); // Enable
																			// or
																			// disable
																			// logging.

		Integer businessMajor = getBusinessMajor();
		// The service needs a business id of 0 or more and a current card with a beacon UUID.
		// Without these it stops itself and never creates a manager.
		if ((businessMajor != null)
				&& (GalberiaApplication.getAppliation().getCurrentCard() != null)
				&& (GalberiaApplication.getAppliation().getCurrentCard().getBeaconUuid() != null)) {

			setRegionDetectorObject(businessMajor);

			iBeaconManager = new BeaconManager(this);

			// Both scan settings receive 5000 ms and 25000 ms, converted from 5 and 25 seconds.
			iBeaconManager.setBackgroundScanPeriod(
					TimeUnit.SECONDS.toMillis(5), TimeUnit.SECONDS.toMillis(25));
			iBeaconManager.setForegroundScanPeriod(
					TimeUnit.SECONDS.toMillis(5), TimeUnit.SECONDS.toMillis(25));

			iBeaconManager.setRangingListener(new RangingListener() {
				@Override
				public void onBeaconsDiscovered(Region region,
						List<Beacon> beacons) {
					listBeacons(beacons);
					// Moves from ranging to monitoring only once, while not already inside a
					// region and when at least one beacon was found.
					if (!isInRegion && beacons != null && beacons.size() > 0) {
						iBeaconManager.stopRanging(ALL_BEACONS_REGION);
						Beacon beacon = beacons.get(0);

						try {
							// Monitors the exact UUID, major and minor of the first beacon in the
							// list, in the order the SDK returned them.
							iBeaconManager.startMonitoring(new Region(
									"regionId", beacon.getProximityUUID(),
									beacon.getMajor(), beacon.getMinor()));
							Log.d("BEACON Monitoring: ",
									"Beacon:" + beacon.getProximityUUID() + ", "
											+ beacon.getMajor() + ", "
											+ beacon.getMinor());
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			});

			iBeaconManager.setMonitoringListener(new MonitoringListener() {
				@Override
				public void onEnteredRegion(Region region) {
					isInRegion = true;
					sendBeaconNotification(region, true);
					Analytic.sendEvent(
							getString(R.string.ga_Beacon_Service),
							getString(R.string.ga_event_BeaconEntry),
							getString(R.string.ga_event_BeaconEntry),
							getString(R.string.ga_action_BeaconEntrySuccess),
							null);
				}

				@Override
				public void onExitedRegion(Region region) {
					// Switches back from monitoring this specific beacon to ranging over the wide
					// region.
					iBeaconManager.stopMonitoring(region);
					iBeaconManager
							.startRangingAndDiscoverDevice(ALL_BEACONS_REGION);
					isInRegion = false;
					sendBeaconNotification(region, false);
				}
			});

			connectBeaconManager();
		} else {
			stopSelf();
		}
		// START_STICKY asks the system to recreate the service if it is killed. It is returned
		// even on the stopSelf path.
		return START_STICKY;
	}

	private void setRegionDetectorObject(Integer businessMajor) {
		// The wide region matches the card's beacon UUID, uses the business id as major and passes
		// no minor.
		ALL_BEACONS_REGION = new Region("Galberia", GalberiaApplication
				.getAppliation().getCurrentCard().getBeaconUuid(),
				businessMajor, null);
	}

	private void connectBeaconManager() {
		// If the device has no Bluetooth, or it is turned off, nothing connects and ranging never
		// starts.
		if (iBeaconManager.hasBluetooth()
				&& iBeaconManager.isBluetoothEnabled()) {
			iBeaconManager.connect(new ServiceReadyCallback() {
				@Override
				public void onServiceReady() {
					iBeaconManager
							.startRangingAndDiscoverDevice(ALL_BEACONS_REGION);
				}
			});
		}
	}

	private Integer getBusinessMajor() {
		// Stays null when there is no current card, when the business id is below 0, or when any
		// lookup throws.
		Integer businessMajor = null;
		try {
			if (GalberiaApplication.getAppliation().getCurrentCard() != null
					&& GalberiaApplication.getAppliation().getCurrentCard()
							.getBusinessId() > -1) {
				businessMajor = GalberiaApplication.getAppliation()
						.getCurrentCard().getBusinessId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return businessMajor;
	}

	private void listBeacons(final List<Beacon> beacons) {

		for (Beacon b : beacons) {
			Log.d("Beacon Listed", "Beacon:" + b.getProximityUUID() + ", "
					+ b.getMajor() + ", " + b.getMinor() + ", "
					+ Utils.computeAccuracy(b));
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		disconnectBeaconManager();
		super.onDestroy();
	}

	private void disconnectBeaconManager() {
		try {
			// The try also covers the case where onStartCommand took the stopSelf path and
			// iBeaconManager was never created.
			iBeaconManager.stopRanging(ALL_BEACONS_REGION);
			iBeaconManager.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendBeaconNotification(Region iBeacon, boolean isEntry) {
		try {
			// This app-state update and broadcast happen even when the user is logged out.
			if(getResources().getBoolean(R.bool.doTrackBeaconsForCampaign)){
				GalberiaApplication.getAppliation().setIBeaconInrange(isEntry);
				sendBroadcast(new Intent(Constants.RECEIVER_BEACON_DETECTER_INTENT_FILTER));
			}
			// Without an auth token, nothing is sent to the server; only the local steps above
			// run.
			if (GalberiaApplication.getAppliation().getAuthToken() == null) {
				Log.d("Beacon Notification call Rejected", "User notlogged in");
			} else {
				Response.Listener<String> onSuccess = new Response.Listener<String>() {
					@Override
					public void onResponse(String responce) {
						Log.e("Beacon RESPONSE", "Success:" + responce);
					}
				};

				Response.ErrorListener onError = new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("Beacon RESPONSE", "Error:"
								+ new CustomVolleyError(error)
										.getErrorMessage());
					}
				};

				RequestQueue queue = MyVolley.getRequestQueue();
				// The region's major and minor are sent as decimal strings, for example 7 becomes
				// "7".
				BeaconRequest request = new BeaconRequest(getBaseContext(),
						iBeacon.getProximityUUID(),
						Integer.toString(iBeacon.getMajor()),
						Integer.toString(iBeacon.getMinor()), isEntry,
						onSuccess, onError);
				queue.add(request);
				Log.d("CALL BEACON: ", "Entry:" + isEntry + ">>"
						+ iBeacon.getProximityUUID() + ", " + iBeacon.getMajor()
						+ ", " + iBeacon.getMinor());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
