/*
 * Finds the device location through Android's LocationManager and reports it to one
 * IOnLocationChanged callback, also storing each reported fix in the application object. A single
 * shared instance is used. initLocation must run first because it obtains the LocationManager; it
 * then either answers from the last known fix or registers GPS and network listeners. Each
 * listener stops itself after its first fix under 100 meters of accuracy, and
 * isSignificantAccurate keeps mcurrentBestLocation as the running best fix. Running flags keep the
 * same listener from being registered twice.
 */
package com.galberia.services;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.galberia.application.GalberiaApplication;

@Deprecated
public class LocationDetetor {
    /**
     * This field is static, so the Context from the first getInstance call stays in use for the
     * singleton's whole life.
     */
    private static Context mContext = null;
    private LocationManager lm;
    private static LocationDetetor mInstance = null;
    private IOnLocationChanged iOnLocationChanged;
    /**
     * Age gap, in minutes, beyond which a less accurate fix no longer replaces the best one.
     */
    private static int LOCATION_CHANGE_INTERVAL_MINS = 10;//minutes
    /**
     * Maximum age, in minutes, at which a cached fix is reported without requesting updates.
     */
    private static int LOCATION_UPDATE_TIME = 5;//minutes
    /**
     * Makes requestLocationUpdates run at most once per provider until that provider's listener is
     * removed.
     */
    private boolean isGPSServiceRunning = false;
    private boolean isNewtworkServiceRunning = false;
    /**
     * A fix must be strictly better than this many meters to be reported through the listeners or
     * the cache path.
     */
    private float ACCURACY_IN_METERS = 100;
    private Location mcurrentBestLocation = null;

    public boolean hasNetworkDataFound = false;
    public boolean hasGpsDataFound = false;

    /**
     * initLocation sets this to true when a provider is enabled but no last-known fix was found.
     */
    public boolean forceGPSEnabled = false;
    public boolean isGPSEnabled = false;
    public interface IOnLocationChanged {
        public void gotLocation(final Location location);
    }

    /**
     * Creates the singleton on first use. Later calls keep the original Context and only swap the
     * callback.
     */
    public static LocationDetetor getInstance(final Context contex, final IOnLocationChanged onLocationChanged) {
        if (mInstance == null) {
            mInstance = new LocationDetetor(contex, onLocationChanged);
        } else {
            mInstance.iOnLocationChanged = onLocationChanged;
        }

        return mInstance;
    }

    private LocationDetetor(final Context context, final IOnLocationChanged onLocationChanged) {
        mContext = context;
        this.iOnLocationChanged = onLocationChanged;
    }
    /**
     * Asks for the best fine-accuracy provider, whether enabled or not. It falls back to the
     * network provider when no provider is named or that provider's last fix is null. It relies on
     * lm having been set by initLocation. The result, null included, is also stored in the
     * application object.
     */
    public Location getLastBestLocation() {
        final Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        String bestProvider = lm.getBestProvider(criteria, false);
        if (bestProvider == null)
            bestProvider = LocationManager.NETWORK_PROVIDER;

        mcurrentBestLocation = lm.getLastKnownLocation(bestProvider);
        if (mcurrentBestLocation == null) {
            mcurrentBestLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        GalberiaApplication.getAppliation().setLocation(mcurrentBestLocation);
        return mcurrentBestLocation;
    }

    public boolean initLocation(Boolean isImediateAction) {
        // Clears any listeners from an earlier call, which also resets both running flags.
        removeLocationProviders();
        boolean isNetworkEnabled = false;
        isGPSEnabled = false;
        if (lm == null) {
            lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        }
        try {
            isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
        }
        try {
            isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        }
        // forceGPSEnabled keeps its old value when both providers are disabled.
        if( isGPSEnabled ||  isNetworkEnabled) {
            mcurrentBestLocation = getLastBestLocation();
            if(mcurrentBestLocation==null){
                forceGPSEnabled=true;
            }
            else{
                forceGPSEnabled=false;
            }
        }

        // Immediate mode registers listeners even when a cached fix exists, and it also delivers
        // that cached fix at once.
        if (isImediateAction) {
            if (isGPSEnabled) {
                if(!isGPSServiceRunning) {
                    isGPSServiceRunning = true;
                    // Asks for updates every 3000 ms with no minimum distance.
                    lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0, locationListenerGps);
                }
            }
            if (isNetworkEnabled) {
                if(!isNewtworkServiceRunning) {
                    isNewtworkServiceRunning = true;
                    lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 0, locationListenerNetwork);
                }
            }
            if (((isNetworkEnabled&& isNewtworkServiceRunning) || (isGPSEnabled&&isGPSServiceRunning))
                    && iOnLocationChanged != null && mcurrentBestLocation != null) {
                iOnLocationChanged.gotLocation(mcurrentBestLocation);
            }

        } else {
            try {
                long timeinMinutes =0;
                if(mcurrentBestLocation!=null){
                    // Uses integer division, so a fix 299999 ms old counts as 4 minutes.
                    timeinMinutes = (System.currentTimeMillis() - mcurrentBestLocation.getTime()) / (1000 * 60);
                }
                // Example: a fix 3 minutes old at 40 m is delivered and no listener is registered.
                // A fix 6 minutes old, or one at 120 m, triggers listener registration instead.
                if(mcurrentBestLocation!=null && timeinMinutes <LOCATION_UPDATE_TIME && mcurrentBestLocation.getAccuracy() < ACCURACY_IN_METERS ){
                    if (iOnLocationChanged != null) {
                        iOnLocationChanged.gotLocation(mcurrentBestLocation);
                    }
                }
                else {
                    if (isGPSEnabled) {
                        if(!isGPSServiceRunning) {
                            isGPSServiceRunning = true;
                            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0, locationListenerGps);
                        }
                    }
                    if (isNetworkEnabled) {
                        if(!isNewtworkServiceRunning) {
                            isNewtworkServiceRunning = true;
                            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 0, locationListenerNetwork);
                        }
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        return isGPSEnabled|| isNetworkEnabled;
    }

    /**
     * Only fixes that isSignificantAccurate accepts are stored and delivered, and GPS updates stop
     * after the first of them. Weaker fixes can still update the best fix without being reported.
     */
    LocationListener locationListenerGps = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.e("UserLocation",""+location.getAccuracy());
            if(isSignificantAccurate(location)){
                if (iOnLocationChanged != null&&location!=null) {
                    GalberiaApplication.getAppliation().setLocation(location);
                    iOnLocationChanged.gotLocation(location);
                }
                // Set even when no callback is attached.
                hasGpsDataFound=true;
                removeGPSProvider();
            }

        }


        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    };

    /**
     * Follows the same flow as the GPS listener, for the network provider.
     */
    LocationListener locationListenerNetwork = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.e("UserLocation",""+location.getAccuracy());
            if(isSignificantAccurate(location)){
                if (iOnLocationChanged != null) {
                    GalberiaApplication.getAppliation().setLocation(location);
                    iOnLocationChanged.gotLocation(location);
                }
                hasNetworkDataFound=true;
                removeNetworkProvider();
            }

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    };

    /**
     * The running flag is cleared only when removeUpdates does not throw.
     */
    private void removeGPSProvider() {
        try {
                lm.removeUpdates(locationListenerGps);
                isGPSServiceRunning=false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeNetworkProvider() {
        try {
                lm.removeUpdates(locationListenerNetwork);
                isNewtworkServiceRunning=false;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeLocationProviders() {
        removeGPSProvider();
        removeNetworkProvider();
    }
    /**
     * Returns true only for a fix under 100 m, which then becomes the best fix. Otherwise the new
     * fix replaces the best fix when there is none, when it is less than 10 whole minutes newer,
     * or when it is at least as accurate. Example: with a best fix of 80 m, a new 150 m fix 12
     * minutes later is ignored, while the same fix 4 minutes later replaces it.
     */
    private Boolean isSignificantAccurate(Location newLocation) {
        Boolean flag = false;
        if (newLocation.getAccuracy() < ACCURACY_IN_METERS) {
            mcurrentBestLocation = newLocation;
            flag = true;
        } else if (mcurrentBestLocation == null) {
            mcurrentBestLocation = newLocation;
        } else {
            long timeInMinutes = (newLocation.getTime() - mcurrentBestLocation.getTime()) / (1000 * 60);
            if (!(timeInMinutes >= LOCATION_CHANGE_INTERVAL_MINS)
                    || (newLocation.getAccuracy() <= mcurrentBestLocation
                    .getAccuracy())) {
                mcurrentBestLocation = newLocation;
            }
        }

        return flag;
    }
}
