/*
 * Holds process-wide state for the app. onCreate first registers the instance in a static field,
 * then sets the locale, configs, Volley, the image loader and analytics. The current user, card
 * and balance details are cached in fields and saved as serialized strings through
 * DeviceResourceHandler. Their getters load from storage while the field is null, and their
 * setters write storage and field together. Check-in history and favourite locations live in the
 * "current_user" preferences file under keys that end in the user ID, so each user has a separate
 * copy. logout stops background services, ends sessions and resets the cached state.
 */
package com.galberia.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.galberia.amazon.AmazonNotificationService;
import com.galberia.amazon.GalberiaBackgroundService;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.models.BalanceDetails;
import com.galberia.models.BusinessLocation;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.models.User;
import com.galberia.models.UserNotificationV2;
import com.galberia.services.BackgroundServiceUpdateUser;
import com.galberia.services.DeviceResourceHandler;
import com.galberia.services.GcmPushNotification;
import com.galberia.services.Serializer;
import com.galberia.utilities.GalberiaLogin;

import java.util.ArrayList;
import java.util.Locale;

public class GalberiaApplication extends MultiDexApplication {
    public static final String LOCALE_ENGLISH = "en";

    /**
     * Set in onCreate; getAppliation returns null before then.
     */
    private static GalberiaApplication galberiaApplication = null;

    /**
     * Kept in memory only and lost when the process ends.
     */
    private Card.ValidationType mValidationType;

    // caching currentUser for speed
    private User currentUser;

    /**
     * null means not loaded yet; getBalanceDetails then reads "SP_BALANCE_DETAIL" from storage.
     */
    private BalanceDetails balanceDetails = null;
    private String mBarCode = "";

    /**
     * Starts true, and logout sets it back to true.
     */
    private boolean isCheckinDirty = true;
    private boolean metadataUpdatedInBackground = false;

    private boolean isIBeaconInrange = false;

    // caching current card for speed.
    private Card currentCard = null;

    private DeviceResourceHandler deviceResourceHandler = null;

    private Location location = null;

    private boolean isBluetoothDisabled = false;

    /**
     * Starts as an empty list, is never saved, and the setter replaces the reference.
     */
    private ArrayList<UserNotificationV2> userNotifications = new ArrayList<UserNotificationV2>();

    private String subject;
    private String message;
    protected String checkinId = "";
    public String serverDate = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first: Analytic.initGa and the provider checks reach the card through
        // getAppliation, which would otherwise be null.
        setAppliation(this);

        // to initiate the locale in English
        setLocale(LOCALE_ENGLISH);

        // to initiate App specific constants
        AppSpecificConstatnts.setGalberiaConfigs(this);

        // to Initialise Volley and Image Loader
        MyVolley.init(this);
        MyImageLoader.init(this);

        // GA starts before the external providers. With no stored card, GA uses the default
        // tracking ID and isExternalAnalyticsEnable returns false, so neither external SDK starts.
        Analytic.initGa(this);
        try {
            // The two provider checks are independent; each one that matches starts its own SDK.
            if (Analytic.isExternalAnalyticsEnable()) {
                if (Analytic.isExternalAnalyticsValdeDexEnable()) {
                    Analytic.initValdeDexAnalytics(this);
                }
                if (Analytic.isExternalAnalyticsMillennialMediaEnable()) {
                    Analytic.initMillennialMediaAnalytics(this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getCheckinId() {
        return checkinId;
    }

    public void setCheckinId(String checkinId) {
        this.checkinId = checkinId;
    }

    public String getCreateFeedbackId() {
        return checkinId;
    }

    public void setCreateFeedbackId(String feedbackId) {
        this.checkinId = feedbackId;
    }

    public void setLocale(String defaultlocale) {
        // Sets both the JVM default locale and the base context's resource configuration, so
        // formatting and resource lookup agree.
        Locale.setDefault(new Locale(defaultlocale));
        Configuration configuration = new Configuration();
        configuration.locale = new Locale(defaultlocale);
        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
        // Reads the result back through getAppliation, which works only because onCreate has
        // already called setAppliation.
        Locale appLocale = getAppliation().getApplicationContext().getResources().getConfiguration().locale;
        Log.e("appLocale : ", "" + appLocale);
    }

    /**
     * Returns null when nothing is stored, when there is no current user (the null dereference is
     * caught), or when deserialization fails.
     */
    public ArrayList<CheckinDetails> getCheckinDetails() {
        ArrayList<CheckinDetails> checkinDetails = null;
        SharedPreferences mPref = getSharedPreferences("current_user", MODE_PRIVATE);
        try {
            String checkinData = mPref.getString("CheckinsArray"+getCurrentUser().getUserId(), null);

            if (checkinData != null)
                checkinDetails = (ArrayList<CheckinDetails>) Serializer.deserialize(checkinData);
        }catch (Exception e){
            e.printStackTrace();
        }
        return checkinDetails;
    }

    /**
     * With no user or user ID, the list is silently not saved. commit writes synchronously.
     */
    public void setCheckinDetails(ArrayList<CheckinDetails> arrayList) {

        try {
            if (getCurrentUser() != null && getCurrentUser().getUserId()!= null) {
                SharedPreferences.Editor edit = getSharedPreferences("current_user", MODE_PRIVATE).edit();
                edit.putString("CheckinsArray"+getCurrentUser().getUserId(), Serializer.serialize(arrayList));
                edit.commit();
            }
        } catch (Exception e) {
          e.printStackTrace();
        }
    }

    /**
     * Removing and then adding moves the location to the end, so it appears once and the newest
     * entry is last. For example, [A, B] plus A gives [B, A].
     */
    public void setCheckinLocation(String location) {

        ArrayList<String> list = getCheckinLocations();
        if (list == null) {
            list = new ArrayList<String>();
        }

        list.remove(location);
        list.add(location);
        try {
            SharedPreferences.Editor edit = getSharedPreferences("current_user", MODE_PRIVATE).edit();
            // With no current user this line throws, the catch prints it, and nothing is saved.
            edit.putString("CURRENT_USER_FAV_LOCATIONS"+getCurrentUser().getUserId(), Serializer.serialize(list));
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<String> getCheckinLocations() {
        ArrayList<String> checkinDetails = null;
        SharedPreferences mPref = getSharedPreferences("current_user", MODE_PRIVATE);
        try {
            String checkinData = mPref.getString("CURRENT_USER_FAV_LOCATIONS"+getCurrentUser().getUserId(), null);

            if (checkinData != null)
                checkinDetails = (ArrayList<String>) Serializer.deserialize(checkinData);
        }catch (Exception e){
            e.printStackTrace();
        }
        return checkinDetails;
    }

    public Card getCurrentCard() {
        // Reads and writes both pass through the synchronized actionOnCard, so threads cannot
        // interleave updates to the field and its stored copy.
        return actionOnCard(null, false);
    }

    public void setCurrentCard(Card aCard) {
        actionOnCard(aCard, true);
    }

    public String getServerDate() {
        return serverDate;
    }

    public void setServerDate(String serverDate) {
        this.serverDate = serverDate;
    }


    /**
     * On a write, the card is saved under "current_card" and then cached. On a read, storage is
     * consulted only while the field is null. Once a card is cached, later reads skip storage;
     * with nothing stored, null is returned and the next read tries again.
     */
    public synchronized Card actionOnCard(Card aCard, boolean write) {
        if (write) {
            getDeviceResourceHandler().addToSharedPref("current_card",
                Serializer.serialize(aCard));
            currentCard = aCard;
        } else {
            if (currentCard == null) {
                String data =
                    getDeviceResourceHandler().getDataFromSharedPref(
                        "current_card");
                if (data != null) {
                    currentCard = (Card) Serializer.deserialize(data);
                }
            }
        }
        return currentCard;
    }

    public String getBarCode() {
        return mBarCode;
    }

    public void setBarCode(String mBarCode) {
        this.mBarCode = mBarCode;
    }

    public Card.ValidationType getValidationType() {
        return mValidationType;
    }

    public void setValidationType(Card.ValidationType mValidationType) {
        this.mValidationType = mValidationType;
    }

    /**
     * Lazy load like the card, but not synchronized; any deserialization error is printed and the
     * current field, possibly null, is returned.
     */
    public User getCurrentUser() {
        try {
            if (currentUser == null) {
                String data =
                    getDeviceResourceHandler().getDataFromSharedPref(
                        "current_user");
                if (data != null) {
                    currentUser = (User) Serializer.deserialize(data);
                }
            }
        } catch (Exception e) {
      e.printStackTrace();
        }
        return currentUser;
    }

    public void initCurrentUser(User aUser) {
        initCurrentUser(aUser, false);
    }

    /**
     * Without override, storage is written only when no user is stored yet, but the field is set
     * to aUser in every case.
     */
    public void initCurrentUser(User aUser, boolean override) {
        // If current user not present even on disk
        // or override is requested then replace it
        if (getDeviceResourceHandler().getDataFromSharedPref("current_user") == null
            || override) {
            // Clearing before adding leaves exactly one stored value under "current_user".
            getDeviceResourceHandler().clearSharedPref("current_user");
            getDeviceResourceHandler().addToSharedPref("current_user",
                Serializer.serialize(aUser));
        }
        currentUser = aUser;
    }

    /**
     * Order matters here. The server logout uses the auth token of the still-cached user, so it
     * must run before initCurrentUser(null, true) clears that user. Services are stopped first,
     * and the login session is cleared only when an Activity is given.
     */
    public void logout(Activity act) {
        try {
            if (isServiceRunning(BackgroundServiceUpdateUser.class)) {
                stopService(new Intent(getApplicationContext(), BackgroundServiceUpdateUser.class));
            }

            if (isServiceRunning(GalberiaBackgroundService.class)) {
                stopService(new Intent(getApplicationContext(), GalberiaBackgroundService.class));
            }

            if (isServiceRunning(AmazonNotificationService.class)) {
                // Sends a cancel broadcast before stopping this service.
                Intent cancelUploadIntent = new Intent();
                cancelUploadIntent.setAction("AmazonUploadCancelReceiver");
                sendBroadcast(cancelUploadIntent);

                stopService(new Intent(getApplicationContext(), AmazonNotificationService.class));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        if (act != null) {
            GalberiaLogin.clearFBSession(act);
        }

        new GcmPushNotification().disablePushNotification(getBaseContext());

        if (getCurrentUser() != null) {
            try {
                User.notifyServerForLogout(act, getCurrentUser().getAuthToken());
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        // clearing balance details before cleaning shared pref
        setBalanceDetails(null);
        // override true forces the stored user to be replaced even though one exists.
        initCurrentUser(null, true);
        setCheckinDirty(true);
        // Clears favourites on the cached card's location objects only; the card is not saved
        // again, so storage keeps the old flags.
        resetBusinessLocationFavouriteCache();
    }

    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Integer.MAX_VALUE as the limit asks for every running service; a match on the full class
        // name returns true.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void resetBusinessLocationFavouriteCache() {
        try {
            // A missing card or location list throws here and is caught, leaving nothing changed.
            for (BusinessLocation aBLoc : getCurrentCard().getBusinessLocation()) {
                if (aBLoc != null) {
                    aBLoc.setFav(false);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * null when no user is cached or stored.
     */
    public String getAuthToken() {
        return getCurrentUser() != null ? getCurrentUser().getAuthToken() : null;
    }

    public boolean isCheckinDirty() {
        return isCheckinDirty;
    }

    public void setCheckinDirty(boolean flag) {
        isCheckinDirty = flag;
    }

    /**
     * Created on first use; not synchronized.
     */
    public DeviceResourceHandler getDeviceResourceHandler() {
        if (deviceResourceHandler == null) {
            deviceResourceHandler = new DeviceResourceHandler(
                    GalberiaApplication.this);
        }
        return deviceResourceHandler;
    }

    public static GalberiaApplication getAppliation() {
        return galberiaApplication;
    }

    private static void setAppliation(GalberiaApplication context) {
        galberiaApplication = context;
    }

    public BalanceDetails getBalanceDetails() {
        String data = null;
        if (balanceDetails == null) {
            data = getDeviceResourceHandler().getDataFromSharedPref(
                    "SP_BALANCE_DETAIL");
            if (data != null) {
                balanceDetails = (BalanceDetails) Serializer.deserialize(data);
            }
        }
        return balanceDetails;
    }

    /**
     * Saves first and then caches; logout passes null through here to reset the balance.
     */
    public void setBalanceDetails(BalanceDetails details) {
        getDeviceResourceHandler().addToSharedPref("SP_BALANCE_DETAIL",
                Serializer.serialize(details));
        balanceDetails = details;
    }

    public void setFBMessage(String message) {
        getDeviceResourceHandler().addToSharedPref("FB_MESSANGER_MESSAGE",
                Serializer.serialize(message));
        this.message = message;
    }

    /**
     * Reads storage on every call instead of the cached message field.
     */
    public String getFBMessage() {
        String fbMessage = null;
        String data = getDeviceResourceHandler().getDataFromSharedPref(
                "FB_MESSANGER_MESSAGE");
        if (data != null) {
            fbMessage = (String) Serializer.deserialize(data);
        }
        return fbMessage;
    }

    /**
     * Like getFBMessage, reads storage on every call.
     */
    public String getFBSubject() {
        String fbSubject = null;
        String data = getDeviceResourceHandler().getDataFromSharedPref(
                "FB_MESSANGER_SUBJECT");
        if (data != null) {
            fbSubject = (String) Serializer.deserialize(data);
        }
        return fbSubject;
    }

    public void setFBSubject(String subject) {
        getDeviceResourceHandler().addToSharedPref("FB_MESSANGER_SUBJECT",
                Serializer.serialize(subject));
        this.subject = subject;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public boolean isBluetoothDisabled() {
        return isBluetoothDisabled;
    }

    public void setBluetoothDisabled(boolean isBluetoothDisabled) {
        this.isBluetoothDisabled = isBluetoothDisabled;
    }

    public boolean isMetadataUpdatedInBackground() {
        return metadataUpdatedInBackground;
    }

    public void setMetadataUpdatedInBackground(
            boolean metadataUpdatedInBackground) {
        this.metadataUpdatedInBackground = metadataUpdatedInBackground;
    }

    public ArrayList<UserNotificationV2> getUserNotifications() {
        // Returns the live list, so a caller's changes alter the shared state.
        return userNotifications;
    }

    public void setUserNotifications(ArrayList<UserNotificationV2> userNotifications) {
        this.userNotifications = userNotifications;
    }

    public boolean isIBeaconInrange() {
        return isIBeaconInrange;
    }

    public void setIBeaconInrange(boolean isIBeaconInrange) {
        this.isIBeaconInrange = isIBeaconInrange;
    }

}
