package com.galberia;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.support.v7.app.AppCompatActivity;

import com.galberia.application.GalberiaApplication;
import com.galberia.location.LocationServiceErrorMessages;
import com.galberia.location.LocationUtils;

/**
 * Root of the app's screens. Between startLocationUpdates and stopLocationUpdates it listens to the
 * framework's GPS and network providers while the screen is in the foreground, keeps the best fix
 * (also stored on GalberiaApplication) and passes each new fix to onLocationChanged and then to the
 * onLocationUpdate hook. Without a location permission it asks for it and listens once it is
 * granted; until then getLocation stays null.
 */
public abstract class BaseLocationDetectorActivity extends AppCompatActivity implements LocationListener {

    /**
     * A fix this much newer than the kept one replaces it even when it is less accurate.
     */
    private static final long SIGNIFICANTLY_NEWER_MILLIS = 2 * 60 * 1000;

    /**
     * Error code 1 of LocationServiceErrorMessages: the location service is missing.
     */
    private static final int ERROR_SERVICE_MISSING = 1;

    private static final int REQUEST_LOCATION_PERMISSION = 7101;

    private LocationManager mLocationManager;
    private Location mCurrentLocation;
    private boolean mUpdatesRequested = false;
    private boolean mListening = false;
    private boolean mShowErrorDialogForGooglePlayService = true;

    @Override
    protected void onResume() {
        super.onResume();
        // Updates requested before a pause start again when the screen returns.
        if (mUpdatesRequested) {
            requestUpdates();
        }
    }

    @Override
    protected void onPause() {
        // Listening stops in the background; the request itself is kept for onResume.
        removeUpdates();
        super.onPause();
    }

    /**
     * Whether a missing location service is reported in a dialog when updates start. The splash
     * screen turns it off.
     */
    public void setShowErrorDialogForGooglePlayService(boolean show) {
        mShowErrorDialogForGooglePlayService = show;
    }

    public void startLocationUpdates() {
        mUpdatesRequested = true;
        if (locationManager() == null) {
            if (mShowErrorDialogForGooglePlayService && !isFinishing()) {
                new AlertDialog.Builder(this)
                        .setMessage(LocationServiceErrorMessages.getErrorString(this, ERROR_SERVICE_MISSING))
                        .setPositiveButton(getString(R.string.ok), null)
                        .show();
            }
            return;
        }
        if (!hasLocationPermission()) {
            requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            return;
        }
        // The last known fix is taken at once, so getLocation has a value before the first update.
        getLocation();
        requestUpdates();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_PERMISSION && mUpdatesRequested && hasLocationPermission()) {
            getLocation();
            requestUpdates();
        }
    }

    public void stopLocationUpdates() {
        mUpdatesRequested = false;
        removeUpdates();
    }

    /**
     * The best fix so far, or the best last known fix of the providers when no update has come
     * yet. Returns null without a fix or without a location permission.
     */
    public Location getLocation() {
        if (mCurrentLocation == null && locationManager() != null && hasLocationPermission()) {
            try {
                for (String provider : mLocationManager.getProviders(true)) {
                    Location lastKnown = mLocationManager.getLastKnownLocation(provider);
                    if (lastKnown != null && isBetterLocation(lastKnown)) {
                        mCurrentLocation = lastKnown;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mCurrentLocation != null) {
                GalberiaApplication.getAppliation().setLocation(mCurrentLocation);
            }
        }
        return mCurrentLocation;
    }

    /**
     * True when GPS is on and a fix can be had, so getLocation gives a location.
     */
    public boolean isGpsEnabled() {
        try {
            return getLocation() != null && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null && isBetterLocation(location)) {
            mCurrentLocation = location;
            GalberiaApplication.getAppliation().setLocation(location);
        }
        onLocationUpdate();
    }

    /**
     * Called after every location change, once the best fix is updated.
     */
    public void onLocationUpdate() {
    }

    private LocationManager locationManager() {
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
        return mLocationManager;
    }

    private boolean hasLocationPermission() {
        return checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestUpdates() {
        if (mListening || locationManager() == null || !hasLocationPermission()) {
            return;
        }
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            try {
                if (mLocationManager.isProviderEnabled(provider)) {
                    mLocationManager.requestLocationUpdates(provider, LocationUtils.UPDATE_INTERVAL_IN_MILLISECONDS, 0, this);
                    mListening = true;
                }
            } catch (Exception e) {
                // A provider the device lacks or a permission withdrawn meanwhile is skipped.
                e.printStackTrace();
            }
        }
    }

    private void removeUpdates() {
        if (mListening && mLocationManager != null) {
            try {
                mLocationManager.removeUpdates(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mListening = false;
    }

    /**
     * A fix replaces the kept one when there is none or when it is significantly newer. Within two
     * minutes either way it must be at least as accurate.
     */
    private boolean isBetterLocation(Location location) {
        if (mCurrentLocation == null) {
            return true;
        }
        long timeDelta = location.getTime() - mCurrentLocation.getTime();
        if (timeDelta > SIGNIFICANTLY_NEWER_MILLIS) {
            return true;
        }
        if (timeDelta < -SIGNIFICANTLY_NEWER_MILLIS) {
            return false;
        }
        return location.getAccuracy() <= mCurrentLocation.getAccuracy();
    }
}
