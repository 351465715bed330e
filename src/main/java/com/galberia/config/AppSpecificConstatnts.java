/*
 * Loads app-wide settings once at startup and publishes them as static fields. setGalberiaConfigs
 * reads two ids from resources and lets setEnvironment choose the server base. It then records the
 * storage location and the installed version code, and copies each endpoint path and cache file
 * name from string resources. setEnvironment stores the chosen server in CacheOnApp behind a saved
 * flag, so after the first run the cached base wins over the resources. Every reader depends on
 * setGalberiaConfigs having run first, and getBaseApi and getResourcePrefix both return the same
 * base.
 */
package com.galberia.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.galberia.R;
import com.galberia.services.CacheOnApp;
import com.galberia.utilities.Util;

/**
 * Class to store app specific constants
 *
 */
public class AppSpecificConstatnts {

    /**
     * Each public field here keeps its initializer until setGalberiaConfigs(Context) runs, so read
     * them only after that call.
     */
    public static String PUSH_SENDER_ID = "";
    public static String FB_APP_ID = "";

    /**
     * Null until setEnvironment runs, so getBaseApi() and getResourcePrefix() return null before
     * setGalberiaConfigs has been called.
     */
    private static String BASE_API = null;

    /**
     * Filled by Util.getStorageLocation(context) in setGalberiaConfigs, right after the server
     * base is chosen.
     */
    public static String SERVER_CACHE_DIRECTORY = "";

    /**
     * Holds the installed versionCode as text, so a versionCode of 42 is stored as "42"; it stays
     * "" if the package lookup fails.
     */
    public static String APP_VERSION_CODE = "";

    /**
     * Filled from R.string.API_GetVersion, a different resource from the one behind API_Version,
     * so the two can hold different paths.
     */
    public static String API_Get_Version = "";

    /**
     * Each API_ field holds only its resource string; setGalberiaConfigs never joins it with
     * BASE_API.
     */
    public static String API_Card_Metadata = "";

    public static String API_User = "";
    public static String API_User_ConnectWithFacebook = "";
    public static String API_User_SignIn = "";
    public static String API_User_SignIn_Update = "";
    public static String API_User_SignUp = "";
    public static String API_User_ForgotPassword = "";
    public static String API_User_Checkins = "";
    public static String API_User_Balance = "";
    public static String API_Locations_list = "";
    public static String API_User_Notifications = "";
    public static String API_User_Notifications_And_Rewards = "";
    public static String API_Redemptions_create = "";
    public static String API_Refferal_friends = "";
    public static String API_Feedback = "";
    public static String API_Version = "";
    /**
     * The three survey fields read resources named API_Surveys, API_Surveys_Response and
     * API_Surveys_Details, so search the resources by those names rather than by the field names.
     */
    public static String API_Survey = "";
    public static String API_survey_response = "";
    public static String API_Survey_Details = "";
    public static String API_Migration = "";
    public static String API_Migration_Update_Account = "";
    /**
     * Read from R.string.API_Gaming_Achievements.
     */
    public static String API_GameAchievement = "";

    public static String API_User_Profile_Lookup = "";
    public static String API_User_Migration_Lookup = "";

    public static String API_Braintree_Token = "";
    public static String API_Payment_Nonce = "";
    public static String API_Migration_Lookup = "";

    /**
     * Read from R.string.API_List_Gift_Cards_Of_User.
     */
    public static String API_List_Of_Gift_Cards = "";
    public static String API_Purchase_Gift_Card = "";

    public static String API_Add_Existing_Card = "";
    public static String API_Reload_A_Card = "";
    public static String API_Share_A_Card = "";
    public static String API_Transfer_A_Card = "";
    public static String API_Revoke_Sharing_Of_A_Card = "";
    public static String API_Card_History = "";
    public static String API_Gift_A_Gift_Card = "";
    public static String API_Balance_Gift_Card = "";
    public static String API_Add_Payeezy_Card = "";

    public static String API_Passcode_Generate = "";
    public static String API_Passcode_Forgot = "";

    public static String API_Coupon_Code = "";

    public static String API_Async_User = "";
    public static String API_Fetch_Account_Balance = "";

    /**
     * The FILE_ fields are read from FILE_ string resources in the last step of
     * setGalberiaConfigs.
     */
    public static String FILE_Card_Metadata = "";

    public static String FILE_User_Checkins = "";
    public static String FILE_Locations_list = "";
    public static String FILE_User_Notifications = "";
    public static String FILE_Redemptions_create = "";

    /**
     * Must run before any field here is read, with a Context whose resources define every id used;
     * calling it again re-reads the same resources, and setEnvironment then takes its cached
     * branch.
     */
    public static void setGalberiaConfigs(Context context) {
        Resources res = context.getResources();
        FB_APP_ID = res.getString(R.string.fb_app_id);
        PUSH_SENDER_ID = res.getString(R.string.push_sender_id);
        // Runs before the endpoint fields are filled and relies on CacheOnApp.getInstance() being
        // usable at this point.
        setEnvironment(context);
        SERVER_CACHE_DIRECTORY = new Util().getStorageLocation(context);
        try {
            // String concatenation turns the int versionCode into text.
            APP_VERSION_CODE = "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // On failure only the trace is printed: APP_VERSION_CODE keeps its prior value ("" on
            // a first call) and the remaining assignments below still run.
            e.printStackTrace();
        }


        // From here on each line is an independent resource read that doesn't depend on the
        // others, so their order doesn't matter.
        API_Card_Metadata = context.getString(R.string.API_Card_Metadata);

        API_User = context.getString(R.string.API_User);
        API_User_ConnectWithFacebook = context.getString(R.string.API_User_ConnectWithFacebook);
        API_User_SignIn = context.getString(R.string.API_User_SignIn);
        API_User_SignIn_Update = context.getString(R.string.API_User_SignIn_Update);
        API_User_SignUp = context.getString(R.string.API_User_SignUp);
        API_User_ForgotPassword = context.getString(R.string.API_User_ForgotPassword);
        API_User_Checkins = context.getString(R.string.API_User_Checkins);
        API_User_Balance = context.getString(R.string.API_User_Balance);
        API_Locations_list = context.getString(R.string.API_Locations_list);
        API_User_Notifications = context.getString(R.string.API_User_Notifications);
        API_User_Notifications_And_Rewards = context.getString(R.string.API_User_Notifications_And_Rewards);
        API_Redemptions_create = context.getString(R.string.API_Redemptions_create);
        API_Refferal_friends = context.getString(R.string.API_Refferal_friends);
        API_Feedback = context.getString(R.string.API_Feedback);
        API_Version = context.getString(R.string.API_Version);
        API_Get_Version = context.getString(R.string.API_GetVersion);
        API_Survey = context.getString(R.string.API_Surveys);
        API_survey_response = context.getString(R.string.API_Surveys_Response);
        API_Survey_Details = context.getString(R.string.API_Surveys_Details);
        API_Migration = context.getString(R.string.API_Migration);
        API_Migration_Update_Account = context.getString(R.string.API_Migration_Update_Account);
        API_GameAchievement = context.getString(R.string.API_Gaming_Achievements);

        API_User_Profile_Lookup = context.getString(R.string.API_User_Profile_Lookup);
        API_User_Migration_Lookup = context.getString(R.string.API_User_Migration_Lookup);

        API_Braintree_Token = context.getString(R.string.API_Braintree_ClientToken);
        API_Payment_Nonce = context.getString(R.string.API_Payment_Nonce);
        API_Migration_Lookup = context.getString(R.string.API_Migration_Lookup);

        API_List_Of_Gift_Cards = context.getString(R.string.API_List_Gift_Cards_Of_User);
        API_Purchase_Gift_Card = context.getString(R.string.API_Purchase_Gift_Card);

        API_Add_Existing_Card = context.getString(R.string.API_Add_Existing_Card);
        API_Reload_A_Card = context.getString(R.string.API_Reload_A_Card);
        API_Share_A_Card = context.getString(R.string.API_Share_A_Card);
        API_Transfer_A_Card = context.getString(R.string.API_Transfer_A_Card);
        API_Revoke_Sharing_Of_A_Card = context.getString(R.string.API_Revoke_Sharing_Of_A_Card);
        API_Card_History = context.getString(R.string.API_Card_History);
        API_Gift_A_Gift_Card = context.getString(R.string.API_Gift_A_Gift_Card);
        API_Balance_Gift_Card = context.getString(R.string.API_Balance_Gift_Card);
        API_Add_Payeezy_Card = context.getString(R.string.API_Add_Payeezy_Card);

        API_Passcode_Generate = context.getString(R.string.API_Passcode_Generate);
        API_Passcode_Forgot = context.getString(R.string.API_Passcode_Forgot);

        API_Async_User = context.getString(R.string.API_Async_User);
        API_Fetch_Account_Balance = context.getString(R.string.API_Fetch_Account_Balance);
        API_Coupon_Code = context.getString(R.string.API_Coupon_Code);

        FILE_Card_Metadata = context.getString(R.string.FILE_Card_Metadata);

        FILE_User_Checkins = context.getString(R.string.FILE_User_Checkins);
        FILE_Locations_list = context.getString(R.string.FILE_Locations_list);
        FILE_User_Notifications = context.getString(R.string.FILE_User_Notifications);
        FILE_Redemptions_create = context.getString(R.string.FILE_Redemptions_create);
    }

    /**
     * Uses the cached server if one was saved, otherwise picks the
     * development or production server and caches it.
     */
    private static void setEnvironment(Context context) {


        // The result is a boxed Boolean and may be null; the check below tests null first, so the
        // comparison with false never unboxes a null.
        Boolean bln = CacheOnApp.getInstance().fetchBoolean("SP_CACHE_IS_SERVER_SAVED");

        if (bln == null || bln == false) {
            // The isTesting boolean resource picks between the development and production base
            // strings.
            if (context.getResources().getBoolean(R.bool.isTesting)) {
                BASE_API = context.getString(R.string.BASE_DEVELOPMENT_API);
            } else {
                BASE_API = context.getString(R.string.BASE_PRODUCTION_API);
            }
            // The server string is cached before the saved flag, so the flag turns true only after
            // the value it guards has been written.
            CacheOnApp.getInstance().cache(BASE_API, "SP_CACHE_SERVER");
            CacheOnApp.getInstance().cache(true, "SP_CACHE_IS_SERVER_SAVED");
        } else {
            // Once the flag is true, later calls take this branch, so changing isTesting or the
            // base resources has no effect until the SP_CACHE_IS_SERVER_SAVED entry is cleared.
            BASE_API = CacheOnApp.getInstance().fetch("SP_CACHE_SERVER");
        }
    }

    /**
     * @return base api
     */
    public static String getBaseApi() {
        // Null if setGalberiaConfigs hasn't run yet.
        return BASE_API;
    }

    /**
     * @return resource prefix
     */
    public static String getResourcePrefix() {
        // Same value as getBaseApi(); no path is appended.
        return getBaseApi();
    }
}
