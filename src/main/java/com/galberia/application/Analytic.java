/*
 * Sends the app's analytics through one shared Google Analytics tracker and, depending on the
 * current card's provider setting, through R1Emitter and MMConversionTracking. initGa fills the
 * static mGa and mTracker, and setScreenCount, sendEvent and checkForCampaigns all read mTracker,
 * so initGa must run first. Called earlier, those sends throw a NullPointerException that their
 * catch block prints and swallows. The provider checks, the tracking ID and the external API key
 * all come from the card cached in GalberiaApplication. The init and send methods catch and print
 * any Exception, so their failures do not reach callers.
 */
package com.galberia.application;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.millennialmedia.conversiontracking.MMConversionTracking;
import com.galberia.R;
import com.galberia.models.Card;
import com.valdedex.emitter.R1Emitter;

import java.util.Map;

public class Analytic {
    /**
     * Shared by every static method; stays null until initGa gets past getInstance and newTracker.
     */
    private static GoogleAnalytics mGa;
    private static Tracker mTracker;

    /**
     * Hit parameter keys, applied with HitBuilders set in getReferrerMapFromUri.
     */
    public static final String CAMPAIGN_SOURCE = "&cs";
    public static final String CAMPAIGN_MEDIUM = "&cm";
    private static final String CAMPAIGN_SOURCE_PARAM = "utm_source";

    public static void initGa(Context context) {
        try {
            // The isTesting boolean resource picks the mode: when testing, the property ID is null
            // and the logger runs at INFO; otherwise the ID comes from getGaId and logging is at
            // ERROR.
            boolean isStagingEnvirnment = context.getResources().getBoolean(
                    R.bool.isTesting);
            String GA_PROPERTY_ID = isStagingEnvirnment ? null : getGaId(context);
            mGa = GoogleAnalytics.getInstance(context);
            mTracker = mGa.newTracker(GA_PROPERTY_ID);
            // Turns on advertising ID collection for every hit sent through this tracker.
            mTracker.enableAdvertisingIdCollection(true);
            mGa.getLogger().setLogLevel(isStagingEnvirnment ? Logger.LogLevel.INFO : Logger.LogLevel.ERROR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void initValdeDexAnalytics(Context context) {
        try {
            // A null current card throws here; the catch prints it and connect below is skipped.
            String apiKey = GalberiaApplication.getAppliation().getCurrentCard().getExternalAnalyticsAndroid();
            // The application and user IDs are set only for a non-blank key, and the key is
            // trimmed first, so " k1 " is registered as "k1".
            if (apiKey != null && apiKey.trim().length() > 0) {
                R1Emitter.getInstance().setApplicationId(apiKey.trim());
                if (GalberiaApplication.getAppliation().getCurrentUser() != null && GalberiaApplication.getAppliation().getCurrentUser().getUserId() != null) {
                    R1Emitter.getInstance().setApplicationUserId(GalberiaApplication.getAppliation().getCurrentUser().getUserId());
                }
            }
            // Runs whenever nothing above threw, including when the key is blank and no
            // application ID was set.
            R1Emitter.getInstance().connect(context);
            R1Emitter.getInstance().disableAllAdvertisingIds(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void initMillennialMediaAnalytics(Context context) {
        try {
            String apiKey = GalberiaApplication.getAppliation().getCurrentCard().getExternalAnalyticsAndroid();
            // Requires API 16 or higher. The key is passed untrimmed, unlike the ValdeDex path.
            if (apiKey != null && apiKey.trim().length() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                MMConversionTracking.trackConversion(context, apiKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The literal text "null" counts as no provider, the same as null or "". For example, a
     * provider of "null" gives false.
     */
    public static boolean isExternalAnalyticsEnable() {
        Card card = GalberiaApplication.getAppliation().getCurrentCard();
        return (card != null
                && card.getExternalAnalyticsProvider() != null
                && card.getExternalAnalyticsProvider().length() > 0
                && !card.getExternalAnalyticsProvider().equals("null"));
    }

    /**
     * Adds to the isExternalAnalyticsEnable rule a case-insensitive match against the
     * str_analytics_valdedex string resource.
     */
    public static boolean isExternalAnalyticsValdeDexEnable() {
        Card card = GalberiaApplication.getAppliation().getCurrentCard();
        return (card != null
                && card.getExternalAnalyticsProvider() != null
                && card.getExternalAnalyticsProvider().length() > 0
                && !card.getExternalAnalyticsProvider().equals("null") &&
                card.getExternalAnalyticsProvider().equalsIgnoreCase(GalberiaApplication.getAppliation().getString(R.string.str_analytics_valdedex)));
    }

    /**
     * Same rule as isExternalAnalyticsValdeDexEnable, but matched against str_analytics_millenium.
     */
    public static boolean isExternalAnalyticsMillennialMediaEnable() {
        Card card = GalberiaApplication.getAppliation().getCurrentCard();
        return (card != null
                && card.getExternalAnalyticsProvider() != null
                && card.getExternalAnalyticsProvider().length() > 0
                && !card.getExternalAnalyticsProvider().equals("null") &&
                card.getExternalAnalyticsProvider().equalsIgnoreCase(GalberiaApplication.getAppliation().getString(R.string.str_analytics_millenium)));
    }

    /**
     * The card's GA code wins when it is non-empty and not the text "null"; otherwise, including
     * when there is no card, the ga_trackingId resource is used.
     */
    private static String getGaId(Context context) {
        Card card = GalberiaApplication.getAppliation().getCurrentCard();
        return (card != null && card.getGaCode() != null && card.getGaCode().length() > 0
                && !card.getGaCode().equals("null")) ? card
                .getGaCode() : context.getString(R.string.ga_trackingId);
    }

    public static Tracker getGaTracker() {
        return mTracker;
    }

    public static GoogleAnalytics getGaInstance() {
        return mGa;
    }

    public static void setScreenCount(String screenTag) {
        try {
            // The tracker keeps this screen name for later hits, so events sent afterwards carry
            // it too.
            mTracker.setScreenName(screenTag);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            // The ValdeDex event is emitted only for cards whose provider is ValdeDex, matching
            // the condition checked in valdeDexEmitterStop.
            if (isExternalAnalyticsValdeDexEnable()) {
                valdeDexEmitterStart(GalberiaApplication.getAppliation(), screenTag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null screenTag sends nothing. Category, action and label pass through unchanged, and value
     * is added only when non-null.
     */
    public static void sendEvent(String screenTag, String category, String action, String label, Long value) {
        if (screenTag == null)
            return;

        try {
            mTracker.setScreenName(screenTag);
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label);
            if (value != null)
                eventBuilder.setValue(value);
            mTracker.send(eventBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void checkForCampaigns(Uri intentData) {
        try {
            // A null URI yields an empty map, so a plain screen view hit is still sent.
            HitBuilders.ScreenViewBuilder referrerParamBuilder = new HitBuilders.ScreenViewBuilder().setAll(getReferrerMapFromUri(intentData));
            mTracker.send(referrerParamBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onStart must precede emitEvent; valdeDexEmitterStop later calls onStop for the same
     * provider.
     */
    public static void valdeDexEmitterStart(Context context, String screnName) {
        try {
            R1Emitter.getInstance().onStart(context);
            R1Emitter.getInstance().emitEvent(screnName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void valdeDexEmitterStop(Context context) {
        try {
            if (isExternalAnalyticsValdeDexEnable()) {
                R1Emitter.getInstance().onStop(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For example, a URI carrying utm_source is parsed as a whole for its campaign fields. A URI
     * with no utm_source but authority A gives cm=referral and cs=A. A URI with neither gives an
     * empty map.
     */
    private static Map<String, String> getReferrerMapFromUri(Uri contentUri) throws Exception {
        HitBuilders.ScreenViewBuilder paramsBuilder = new HitBuilders.ScreenViewBuilder();
        // If no data, return an empty Map.
        if (contentUri == null) {
            return paramsBuilder.build();
        }
        // Use the utm_ campaign parameters when present,
        // otherwise record the URI authority as a referral source.
        if (contentUri.getQueryParameter(CAMPAIGN_SOURCE_PARAM) != null) {
            paramsBuilder.setCampaignParamsFromUrl(contentUri.toString());
        } else if (contentUri.getAuthority() != null) {
            paramsBuilder.set(CAMPAIGN_MEDIUM, "referral");
            paramsBuilder.set(CAMPAIGN_SOURCE, contentUri.getAuthority());
        }
        return paramsBuilder.build();
    }
}
