/*
 * Holds a signed-in account's profile as fields that Gson fills from the server's JSON keys, plus
 * static helpers that work with the application's current user. Login and profile responses pass
 * through saveUser, which stamps the login type and hands the object to GalberiaApplication. When
 * the favourite-selection flag is on, saveUser then marks the current card's favourite locations
 * and preferred menu items as selected, and resetCardContentOnLogout clears those marks. Profile
 * changes reach the server either through a blocking PUT in updateUser or through queued Volley
 * requests whose callbacks only log. A per-user badge counter lives in private SharedPreferences
 * and is read and written through one synchronized method.
 */
package com.galberia.models;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Base64;
import android.util.Log;
import android.webkit.URLUtil;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.annotations.SerializedName;
import com.galberia.R;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.constants.Constants;
import com.galberia.facebook.FacebookUser;
import com.galberia.requests.CustomVolleyError;
import com.galberia.requests.LogoutRequest;
import com.galberia.requests.UpdateUserForFacebookRequest;
import com.galberia.services.ApiHandler;
import com.galberia.services.HttpServiceInteractor;
import com.galberia.services.JSONParser;
import com.galberia.services.Serializer;
import com.galberia.utilities.Util;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class User extends BusinessObject {
    private static final long serialVersionUID = -5653977660142345896L;
    /**
     * FB, FB_UPGRADED and GALBERIA are written onto the user by saveUser. DEVICE and UPDATE leave
     * the existing type in place.
     */
    public enum LoginType {
        FB, GALBERIA, DEVICE, FB_UPGRADED, UPDATE
    }
    
    /**
     * Boxed Boolean, so it can hold null if set that way. It has no SerializedName, so Gson can
     * only fill it from a JSON key spelled exactly "isLogined".
     */
    private Boolean isLogined = false;
    
    @SerializedName("allow_multiple")
    private boolean allowMultiple;
    
    /**
     * Read from the JSON key "id". It also serves as the SharedPreferences key under which
     * readWriteBadge stores this user's badge count.
     */
    @SerializedName("id")
    private String userId;

    /**
     * Has no SerializedName, so Gson fills it only from a JSON key named "userName".
     */
    private String userName;
    
    /**
     * Stores the token as received. getAuthToken turns it into a Basic authorization value only
     * when it is read, so the stored form may carry the prefix or not.
     */
    @SerializedName("authentication_token")
    private String authToken;
    
    @SerializedName("first_name")
    private String firstName;
    
    @SerializedName("last_name")
    private String lastName;
    
    @SerializedName("email")
    private String emailId;
    
    @SerializedName("preferred_locale")
    private String preferredLocale;
    
    @SerializedName("phone")
    private String phoneNumber;
    
    @SerializedName("title")
    private String title;
    
    /**
     * Boxed, so it stays null when the JSON omits "migrate_status". Callers that unbox the result
     * of isUserMigrated or getHasMigrated must allow for that.
     */
    @SerializedName("migrate_status")
    private Boolean hasMigrated;
    
    /**
     * Filled from JSON, and also overwritten by saveUser for the FB and FB_UPGRADED login types
     * with the id passed in.
     */
    @SerializedName("fb_uid")
    private String fbUserId = null;
    
    @SerializedName("access_token")
    private String accessToken;
    
    /**
     * Kept as a single comma-separated string of numeric location ids, for example "12,15".
     * getFavouriteLocations splits it, and updateSelectedLocations parses each piece as an int.
     */
    @SerializedName("favourite_locations")
    private String favouriteLocations = null;
    
    /**
     * Has no SerializedName. Within this class it is set only by saveUser on the FB_UPGRADED path,
     * or through its setter.
     */
    private String fbAccessToken =  null;
    
    /*** Reward redemption status info ***/
    private RedeemInfo redeemInfo;
    
    
    /**
     * Has no SerializedName. Its setter also writes the whole serialized user to shared
     * preferences.
     */
    private CheckinDetails lastCheckinDetails;
    
    @SerializedName("avatar_remote_url")
    private String profileImageUrl;
    
    @SerializedName("mindbody_client_id")
    private String mindBodyClientId;
    
    @SerializedName("city")
    private String city;
    
    @SerializedName("state")
    private String state;
    
    @SerializedName("facebook_signup")
    private boolean isNewFacebookSignUp;
    
    @SerializedName("email_verified")
    private boolean emailVerified;
    
    @SerializedName("marketing_email_subscription")
    private boolean emailSubscription;
    
    @SerializedName("marketing_pn_subscription")
    private boolean marketingPnSubscription;
    
    @SerializedName("passcode_configured")    
    private boolean isPasscodeConfigured;
    
    @SerializedName("wants_menu_notifications")
    private boolean wantsMenuNotifications;
    
    
    @SerializedName("anniversary")
    private String weddingAnniversary;
    
    @SerializedName("gender")
    private String gender;
    
    @SerializedName("referral_code")
    private String referralCode;

    @SerializedName("referral_path")
    private String referralPath;
    
    @SerializedName("address_line1")
    private String address;
    
    @SerializedName("zip_code")
    private String zipCode;
    
    /**
     * Each entry is looked up as a key in the current card's menu details when selection flags are
     * set or cleared.
     */
    @SerializedName("preferred_menu_items")
    private String[] preferredMenuItems;
    
    @SerializedName("user_code")
    private String userCode;
    
    @SerializedName("membership_program_id")
    private int membershipProgramId;
    
    private HTTPMessenger httpMessanger;
    
    
    @SerializedName("profile_field_answers")
    private HashMap<String, String> profileFieldAnswers;
    
    @SerializedName("user_relations")
    private ArrayList<UserRelation> userRelationList;
    
    /**
     * Has no SerializedName, so a freshly parsed server response leaves it null. saveUser and
     * saveUpdatedUser set it locally.
     */
    private LoginType loginType;
    
    /*additional scanner info*/
    @SerializedName("user_as_barcode")
    private String barcodeValidator;
    
    @SerializedName("user_as_qrcode")
    private String qrcodeValidator;
    
    @SerializedName("birthday")
    private String birthday;
    
    @SerializedName("secondary_email")
    private String secondaryEmail;
    
    
    /**
     * Builds the form parameters for a push-token update and delegates to the general updateUser.
     * The extra gcm_token_readability=1 pair is sent only when the doShowBadges resource flag is
     * true.
     */
    public static boolean updateUser(String updatedPushToken, String authToken) {   

        List<NameValuePair> listPostParams = new ArrayList<NameValuePair>();
        listPostParams.add(new BasicNameValuePair("gcm_token", updatedPushToken));

        if (GalberiaApplication.getAppliation().getResources()
                .getBoolean(R.bool.doShowBadges))
        {
            listPostParams.add(new BasicNameValuePair("gcm_token_readability"
                    , "1"));
        }
        return updateUser(authToken, listPostParams);
    }

    /**
     * Sends listPostParams as a PUT to the user endpoint that ApiHandler supplies, authenticated
     * with authToken exactly as the caller passes it. The body is read on the calling thread, so
     * the call blocks until the response arrives or the request gives up.
     */
    public static boolean updateUser(String authToken,
            List<NameValuePair> listPostParams) {
        boolean isUpdatedSuccessFully = false;

        String url = ApiHandler.getInstance().getApiAsyncUser();

        HttpServiceInteractor fetchFeedInteractor = new HttpServiceInteractor();

        HttpURLConnection httpURLConnection = fetchFeedInteractor
                .retrieveFeedsViaPut(url, listPostParams, authToken, 60*1000);
        String jsonData = Util
                .readInputStreamToString(httpURLConnection);
        // Success depends only on a body having been read. Its content is never inspected, so any
        // body read from the connection counts as an update.
        if (jsonData != null) {
            isUpdatedSuccessFully = true;
        }
        return isUpdatedSuccessFully;

    }
    
    /**
     * Queues a Volley request that links the Facebook identity (email, access token, user id) to
     * the current account. It reads the auth token from the application's current user, so a
     * current user must exist before this is called. The server's returned User is only logged and
     * is not saved.
     */
    public static void updateUserForFacebookUser(FacebookUser fbUser, Activity activity) {
        Listener<User> onSuccess = new Listener<User>(){
            @Override
            public void onResponse(User response) {
                Log.v("USER UPDATE", "user updated");
            }
        };
        
        ErrorListener onError = new ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                // Logs only errors that carry a non-empty message. Others are dropped silently.
                if(error.getMessage() != null && error.getMessage().length() > 0) {
                    Log.v("USER UPDATE", error.getMessage());
                }
            }
        };
                
        RequestQueue queue = MyVolley.getRequestQueue();
        UpdateUserForFacebookRequest<User> lRequest = new UpdateUserForFacebookRequest<User>(activity,
                GalberiaApplication.getAppliation().getCurrentUser().getAuthToken(), null, fbUser.getEmail(),
                fbUser.getFbAccessToken(), fbUser.getUserId(), onSuccess, onError);
        
        queue.add(lRequest);
    }
    
    /**
     * Convenience overload: uses UPDATE, which makes saveUser keep the login type copied from the
     * cached user.
     */
    public static void saveUpdatedUser(User user) {
        saveUpdatedUser(user, LoginType.UPDATE);
    }

    /**
     * Saves a user returned by a profile update. Nothing happens unless both the new user and a
     * cached current user exist. Because server responses never set loginType, the cached user's
     * type is carried over first. Example: the cached type is FB_UPGRADED, so the new object gets
     * FB_UPGRADED, and saveUser with UPDATE leaves it unchanged.
     */
    public static void saveUpdatedUser(User user, LoginType loginType) {
        User currentCachedUser = GalberiaApplication.getAppliation().getCurrentUser();
        if (user != null && currentCachedUser != null) {
            User userToSave = user;
            if (currentCachedUser != null) {
                userToSave = user;
                // Without this copy the saved user would have a null login type, and isFbUser,
                // isUpgradedFbUser and isGalberiaUser would all return false.
                LoginType previousLoginType = currentCachedUser.getLoginType();
                userToSave.setLoginType(previousLoginType);
            }
            // The user's own fbUserId is passed back in. For UPDATE and DEVICE the switch in
            // saveUser ignores it. For FB it rewrites the same value.
            saveUser(userToSave, loginType, user.getFbUserId(), null);
        }
    }
    
    /**
     * Parses the server's login JSON and saves it with no Facebook access token. If parsing
     * returns null, the setter calls inside the try blocks fail quietly and null is still handed
     * to initCurrentUser.
     */
    public static User saveUser(String userEntityAsJsonString, LoginType loginType, String fbUserId) {
        User user = JSONParser.getLogindUser(userEntityAsJsonString);
        return saveUser(user, loginType, fbUserId, null);
    }

    /**
     * Only FB, FB_UPGRADED and GALBERIA overwrite the stored login type. DEVICE and UPDATE keep
     * whatever type the user object already carries, which is how saveUpdatedUser preserves the
     * cached type. A null loginType throws on the switch.
     */
    public static User saveUser(User user, LoginType loginType, String fbUserId, String fAccessToken) {
        switch (loginType) {
        case FB:
            try {
                user.setLoginType(LoginType.FB);
                user.setFbUserId(fbUserId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            break;
        case FB_UPGRADED:
            try {
                user.setLoginType(LoginType.FB_UPGRADED);
                user.setFbAccessToken(fAccessToken);
                user.setFbUserId(fbUserId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case GALBERIA:
            try {
                user.setLoginType(LoginType.GALBERIA);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        default:
            break;
        }
        
        // The card sync below reads the application's current user, not the user parameter, so it
        // must run after initCurrentUser.
        GalberiaApplication.getAppliation().initCurrentUser(user, true);
        // Locations are synced before the menu. Both run only when the
        // enableFavroiteMenuItemSelection resource flag is true.
        if(GalberiaApplication.getAppliation().getResources().getBoolean(R.bool.enableFavroiteMenuItemSelection))
        {
            updateSelectedLocations();
            updateSelectedMenu();
        }
        return user;
    }
    
    /**
     * Sets "selected" to "true" on the current card's menu-detail entry for each of the current
     * user's preferred items, then stores the card back. It only adds marks and never clears
     * others. Example: preferred items {"a","b"} with only "a" present in the menu details marks
     * "a" and skips "b".
     */
    public static void updateSelectedMenu() {
        
        try {
            Card currentCard = GalberiaApplication.getAppliation().getCurrentCard();
            if (currentCard != null && GalberiaApplication.getAppliation().getCurrentUser() != null) {
                if (GalberiaApplication.getAppliation().getCurrentUser().getPreferredMenuItems() != null
                        && GalberiaApplication.getAppliation().getCurrentUser().getPreferredMenuItems().length >0) {
                    String soups[] = GalberiaApplication.getAppliation().getCurrentUser().getPreferredMenuItems();
                    for (int i = 0; i < soups.length; i++) {
                        // Each item has its own try, so one failing lookup does not stop the
                        // remaining items from being marked.
                        try{
                        if(currentCard.getMenuDetails().get(soups[i])!= null)
                           currentCard.getMenuDetails().get(soups[i]).put("selected", "true");
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                }
                // Runs even when the user has no preferred items, so the card is written back in
                // every case where both a card and a current user exist.
                GalberiaApplication.getAppliation().setCurrentCard(currentCard);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Clears the selected flag on every business location of the current card, then selects each
     * location whose id matches one of the current user's favourites, and writes the card back.
     * Example: favourites "12,15" select the locations with ids 12 and 15, and all others stay
     * cleared.
     */
    public static void updateSelectedLocations() {
        try {
            Card currentCard = GalberiaApplication.getAppliation().getCurrentCard();
            if(currentCard!=null && GalberiaApplication.getAppliation().getCurrentUser() != null)
            {
                for(int j=0;j<currentCard.getBusinessLocation().size(); j++)
                {
                    currentCard.getBusinessLocation().get(j).setSelected(false);
                }
                if (GalberiaApplication.getAppliation().getCurrentUser().getFavouriteLocations() != null && GalberiaApplication.getAppliation().getCurrentUser().getFavouriteLocations().size()>0) {
                // Compares every favourite against every location. Favourite strings go through
                // Integer.parseInt, so "12, 15" fails on " 15", and an empty string fails on its
                // single "" piece. The outer catch then ends the loop and skips setCurrentCard.
                for (int i = 0; i < GalberiaApplication.getAppliation().getCurrentUser().getFavouriteLocations().size(); i++) { 
                   
                        for(int j=0;j<currentCard.getBusinessLocation().size(); j++)
                        {
                            if(GalberiaApplication.getAppliation().getCurrentCard().getBusinessLocation().get(j).getLocationId() == Integer.parseInt(GalberiaApplication.getAppliation().getCurrentUser().getFavouriteLocations().get(i)))
                            {
                            currentCard.getBusinessLocation().get(j).setSelected(true);
                            }
                        }

                }
                }
                
                GalberiaApplication.getAppliation().setCurrentCard(currentCard);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
   
    /**
     * Undoes the selection marks for logout, only when the favourite-selection flag is on. It
     * reads the current user's preferred items, so it must run while that user is still set. All
     * locations are cleared, and each preferred menu entry gets "selected" set to "false".
     */
    public static void resetCardContentOnLogout() { 
        if(GalberiaApplication.getAppliation().getResources().getBoolean(R.bool.enableFavroiteMenuItemSelection))
        {
            try {               
                Card currentCard = GalberiaApplication.getAppliation().getCurrentCard();
                if(currentCard!=null && GalberiaApplication.getAppliation().getCurrentUser() != null)
                {
                    for(int j=0;j<currentCard.getBusinessLocation().size(); j++)
                    {
                        currentCard.getBusinessLocation().get(j).setSelected(false);
                    }
                    
                    if (GalberiaApplication.getAppliation().getCurrentUser().getPreferredMenuItems() != null
                            && GalberiaApplication.getAppliation().getCurrentUser().getPreferredMenuItems().length >0) {
                        String soups[] = GalberiaApplication.getAppliation().getCurrentUser().getPreferredMenuItems();
                        for (int i = 0; i < soups.length; i++) {
                            // Null items and items missing from the menu details are skipped.
                            // Unlike updateSelectedMenu, one try covers the whole loop here.
                            if(soups[i]!= null && currentCard.getMenuDetails().get(soups[i]) != null)
                            {
                                currentCard.getMenuDetails().get(soups[i]).put("selected", "false");
                            }
                        }

                    }
                    GalberiaApplication.getAppliation().setCurrentCard(currentCard);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }
        
    }
    
    /**
     * Queues a Volley logout request and returns at once without waiting for the result. authToken
     * is sent as given, so the caller decides whether to pass the raw or the Basic-encoded form.
     * Both callbacks only log.
     */
    public static void notifyServerForLogout(Context context,String authToken) {
        try {
            Listener<String> onSuccess = new Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("RESPONSE", "Logout Success:" + response);
                }
            };

            ErrorListener onError = new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("RESPONSE", "Logout Error:" + new CustomVolleyError(error).getErrorMessage());
                }
            };

            RequestQueue queue = MyVolley.getRequestQueue();
            LogoutRequest request = new LogoutRequest(context, authToken, onSuccess, onError);
            queue.add(request);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns the primary email unless it contains the configured Facebook email domain; otherwise
     * it falls back to the secondary email. Example: a primary email containing that domain with
     * no secondary email gives null. A null primary email also falls through to the secondary.
     */
    public static String getPresentableEmail(User user) {
        String returnEmail = null;
        if (user.getEmailId()!=null && !user.getEmailId().contains(GalberiaApplication.getAppliation().getString(R.string.facebook_email_domain))) {
            returnEmail = user.getEmailId();
        } else if (user.getSecondaryEmail() !=null) {
            returnEmail = user.getSecondaryEmail();
        }
        
        return returnEmail;
    }
    /**
     * Joins the trimmed first and last names with one space. Example: " Ann " and "Lee " give "Ann
     * Lee". Only a last name gives "Lee", and neither name gives null. An empty first name gives "
     * Lee".
     */
    public static String getCompleteUsername(User user) {
        String username = null;
        if(user.getFirstName() != null) {
            username = user.getFirstName().trim();
        }
        if(user.getLastName() != null) {
            username = (username != null ? username + " " : "") + user.getLastName().trim();
        }
        return username;
    }

    /**
     * Writes count as the badge value for userId. A null userId falls back to the current user's
     * id inside readWriteBadge.
     */
    public static void saveBadgeCount(Context context, int count, String userId) {
        readWriteBadge(context, false, count,userId);
    }
    
    /**
     * Single synchronized entry point for the badge store, with toOpen choosing between read and
     * write. A read returns the stored value, defaulting to 0, only when doShowBadges is true;
     * otherwise it returns 0. A write stores count with commit, which saves synchronously, and
     * returns 0.
     */
    private static synchronized int readWriteBadge(Context context, boolean toOpen, int count, String userId) {
        int badgeCount = 0;
        SharedPreferences mPref = context.getSharedPreferences(Constants.SHARED_PREF_BADGERECORD, context.MODE_PRIVATE);
        if(toOpen){
            if (context.getResources().getBoolean(R.bool.doShowBadges))
                badgeCount = mPref.getInt(userId, 0);
        }else{
            // Only the fallback assignment depends on this condition. Despite the indentation, the
            // edit and commit below run on every write.
            if(userId == null && GalberiaApplication.getAppliation().getCurrentUser() != null)
                userId = GalberiaApplication.getAppliation().getCurrentUser().getUserId();
                Editor mEditor = mPref.edit();
                mEditor.putInt(userId, count);
                mEditor.commit();
        }
        return badgeCount;
        
    }
    
    /**
     * Returns 0 when there is no current user. Otherwise it reads the badge count stored under the
     * current user's id.
     */
    public static int fetchBadgeCount(Context context) {
        int badgeCount = 0;
        String userId;
        if(GalberiaApplication.getAppliation().getCurrentUser() != null){
            userId = GalberiaApplication.getAppliation().getCurrentUser().getUserId();
             badgeCount = readWriteBadge(context, true,badgeCount,userId);
        }
        return badgeCount;
    }

    /**
     * Decrements the current user's stored badge count by one through a separate read and write.
     * Example: 3 becomes 2. There is no floor, so 0 becomes -1, and with doShowBadges false the
     * read returns 0 and -1 is written.
     */
    public static void updateBadgeCountForRewardRedemption(Context context) {
        User currentUser = GalberiaApplication.getAppliation().getCurrentUser();
        if (currentUser != null && currentUser.getUserId() != null) {

            int badgeCount = fetchBadgeCount(context);
            saveBadgeCount(context, badgeCount - 1
                    , currentUser.getUserId());
        }

    }
    
    /**
     * @return the userId
     */
    public String getUserId() {
        return userId;
    }
    /**
     * @param userId the userId to set
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }
    /**
     * @return the userName
     */
    public String getUserName() {
        return userName;
    }
    /**
     * @param userName the userName to set
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }
    /**
     * @return the emailId
     */
    public String getEmailId() {
        return emailId;
    }
    /**
     * @param emailId the emailId to set
     */
    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }
    /**
     * @return the firstName
     */
    public String getFirstName() {
        return firstName;
    }
    /**
     * @param firstName the firstName to set
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }
    /**
     * @return the lastName
     */
    public String getLastName() {
        return lastName;
    }
    /**
     * @param lastName the lastName to set
     */
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
    /**
     * @return the authToken
     */
    public String getAuthToken() {
        // A value that already starts with "Basic " is returned as is, so passing the result back
        // into setAuthToken is stable. Otherwise token + ":X" is Base64-encoded in URL-safe form
        // without line breaks. Example: "abc" becomes "abc:X", which becomes "Basic YWJjOlg=". A
        // null stored token throws here.
        String convertedEncodedToken;
        
        if(authToken.startsWith("Basic ")) {
            convertedEncodedToken = authToken;
        } else {
            String convertedToken = authToken+ ":X";
            convertedEncodedToken = "Basic "+ Base64.encodeToString(convertedToken.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
        }
        
        return convertedEncodedToken;
    }
    /**
     * @param authToken the authToken to set
     */
    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
    /**
     * @return the hasMigrated
     */

    public Boolean isUserMigrated() {
        // Reads the same field as getHasMigrated, and both setters write it, so the two pairs are
        // interchangeable.
        return hasMigrated;
    }

    /**
     * @param hasMigrated the hasMigrated to set
     */
    public void setMigrationStatus(Boolean hasMigrated) {
        this.hasMigrated = hasMigrated;
    }
    /**
     * @return the isLogined
     */
    public Boolean getLoginStatus() {
        return isLogined;
    }
    /**
     * @param isLogined the isLogined to set
     */
    public void setLoginStatus(Boolean isLogined) {
        this.isLogined = isLogined;
    }
    
    
    

    public LoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }
    
    public boolean isFbUser() {
        // FB and FB_UPGRADED both count as Facebook users. A null loginType makes this and the two
        // checks below return false.
        return loginType == LoginType.FB || loginType == LoginType.FB_UPGRADED;
    }

    public boolean isUpgradedFbUser() {
        return loginType == LoginType.FB_UPGRADED;
    }
    
    public boolean isGalberiaUser() {
        return loginType == LoginType.GALBERIA;
    }

    public RedeemInfo getRedeemInfo() {
        return redeemInfo;
    }

    public void setRedeemInfo(RedeemInfo redeemInfo) {
        this.redeemInfo = redeemInfo;
    }
    
    public CheckinDetails getLastCheckinDetails() {
        return lastCheckinDetails;
    }

    public void setLastCheckinDetails(CheckinDetails lastCheckinDetails) {
        this.lastCheckinDetails = lastCheckinDetails;
        // Each call also serializes this whole user into shared preferences under "current_user",
        // so updating the check-in details persists every other field as well.
        GalberiaApplication.getAppliation().getDeviceResourceHandler().addToSharedPref("current_user", Serializer.serialize(this));
        
    }

    /**
     * @return the profileImage
     */

    public String getProfileImageUrl() {
        return profileImageUrl;
    }
    /**
     * @param profileImage the profileImage to set
     */
    public void setProfileImageUrl(String profileImage) {
        this.profileImageUrl = profileImage;
    }
    /**
     * @return the fbAccessToken
     */
    public String getFbAccessToken() {
        return fbAccessToken;
    }
    /**
     * @param fbAccessToken the fbAccessToken to set
     */
    public void setFbAccessToken(String fbAccessToken) {
        this.fbAccessToken = fbAccessToken;
    }
    /**
     * @return the fbUserId
     */
    public String getFbUserId() {
        return fbUserId;
    }
    /**
     * @param fbUserId the fbUserId to set
     */
    public void setFbUserId(String fbUserId) {
        this.fbUserId = fbUserId;
    }
    /**
     * @return the mindBodyClientId
     */
    public String getMindBodyClientId() {
        return mindBodyClientId;
    }
    /**
     * @param mindBodyClientId the mindBodyClientId to set
     */
    public void setMindBodyClientId(String mindBodyClientId) {
        this.mindBodyClientId = mindBodyClientId;
    }
    /**
     * @return the city
     */
    public String getCity() {
        return city;
    }
    /**
     * @param city the city to set
     */
    public void setCity(String city) {
        this.city = city;
    }
    /**
     * @return the state
     */
    public String getUserState() {
        return state;
    }
    /**
     * @param state the state to set
     */
    public void setUserState(String state) {
        this.state = state;
    }
    
    public boolean isNewFacebookSignUp() {
        return isNewFacebookSignUp;
    }

    public void setNewFacebookSignUp(boolean isNewFacebookSignUp) {
        this.isNewFacebookSignUp = isNewFacebookSignUp;
    }

    /**
     * @return the barcodeValidator
     */
    public String getBarcodeValidator() {
        return barcodeValidator;
    }

    /**
     * @param barcodeValidator the barcodeValidator to set
     */
    public void setBarcodeValidator(String barcodeValidator) {
        this.barcodeValidator = barcodeValidator;
    }

    /**
     * @return the qrcodeValidator
     */
    public String getQrcodeValidator() {
        return qrcodeValidator;
    }

    /**
     * @param qrcodeValidator the qrcodeValidator to set
     */
    public void setQrcodeValidator(String qrcodeValidator) {
        this.qrcodeValidator = qrcodeValidator;
    }

    /**
     * @return the phoneNumber
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * @param phoneNumber the phoneNumber to set
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the hasMigrated
     */
    public Boolean getHasMigrated() {
        return hasMigrated;
    }

    /**
     * @param hasMigrated the hasMigrated to set
     */
    public void setHasMigrated(Boolean hasMigrated) {
        this.hasMigrated = hasMigrated;
    }

    /**
     * @return the favouriteLocations
     */
    public List<String> getFavouriteLocations() {
        // Splits the raw string on commas on every call and returns a fixed-size list backed by
        // the split array, so add and remove throw. Returns null when the field is null, and [""]
        // when the field is empty.
        return this.favouriteLocations != null ? Arrays.asList(this.favouriteLocations.split(",")) : null;
    }

    /**
     * @param favouriteLocations the favouriteLocations to set
     */
    public void setFavouriteLocations(String favouriteLocations) {
        this.favouriteLocations = favouriteLocations;
    }

    public boolean isMarketingPnSubscription() {
        return marketingPnSubscription;
    }

    public void setMarketingPnSubscription(boolean marketingPnSubscription) {
        this.marketingPnSubscription = marketingPnSubscription;
    }

    /**
     * Returns the unsplit comma-separated string, for example "12,15".
     */
    public String getRawFavouriteLocations() {
        return favouriteLocations;
    }

    public boolean isWantsMenuNotifications() {
        return wantsMenuNotifications;
    }

    public void setWantsMenuNotifications(boolean wantsMenuNotifications) {
        this.wantsMenuNotifications = wantsMenuNotifications;
    }

    public String getWeddingAnniversary() {
        return weddingAnniversary;
    }

    public void setWeddingAnniversary(String weddingAnniversary) {
        this.weddingAnniversary = weddingAnniversary;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public String getReferralPath() {
        // Relative paths get the app's resource prefix, for example "/r/abc" becomes the prefix
        // followed by "/r/abc". Values that URLUtil treats as network URLs, and null, are returned
        // unchanged.
        if (referralPath != null
                && !URLUtil.isNetworkUrl(referralPath)) {
            return AppSpecificConstatnts.getResourcePrefix()
                    + referralPath;

        }
        return referralPath;
    }

    public void setReferralPath(String referralPath) {
        this.referralPath = referralPath;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isPasscodeConfigured() {
        return isPasscodeConfigured;
    }

    public void setIsPasscodeConfigured(boolean isPassCodeConfigured) {
        this.isPasscodeConfigured = isPassCodeConfigured;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String[] getPreferredMenuItems() {
        return preferredMenuItems;
    }

    public void setPreferredMenuItems(String[] preferredMenuItems) {
        this.preferredMenuItems = preferredMenuItems;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public HTTPMessenger getHttpMessanger() {
        return httpMessanger;
    }

    public void setHttpMessanger(HTTPMessenger httpMessanger) {
        this.httpMessanger = httpMessanger;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSecondaryEmail() {
        return secondaryEmail;
    }

    public void setSecondaryEmail(String secondaryEmail) {
        this.secondaryEmail = secondaryEmail;
    }

    /**
     * A primitive int, so it reads 0 when the JSON has no "membership_program_id".
     */
    public int getMembershipProgramId() {
        return membershipProgramId;
    }

    public void setMembershipProgramId(int membershiProgramId) {
        this.membershipProgramId = membershiProgramId;
    }

    /**
     * @return the preferredLocale
     */
    public String getPreferredLocale() {
        return preferredLocale;
    }

    /**
     * @param preferredLocale the preferredLocale to set
     */
    public void setPreferredLocale(String preferredLocale) {
        this.preferredLocale = preferredLocale;
    }

    /**
     * @return the accessToken
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * @param accessToken the accessToken to set
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * @return the profileFieldAnswers
     */
    public HashMap<String, String> getProfileFieldAnswers() {
        // Returns the stored map itself, so a caller's changes to it alter this user's answers.
        return profileFieldAnswers;
    }

    /**
     * @param profileFieldAnswers the profileFieldAnswers to set
     */
    public void setProfileFieldAnswers(HashMap<String, String> profileFieldAnswers) {
        this.profileFieldAnswers = profileFieldAnswers;
    }

    /**
     * @return the userRelationList
     */
    public ArrayList<UserRelation> getUserRelationList() {
        return userRelationList;
    }

    /**
     * @param userRelationList the userRelationList to set
     */
    public void setUserRelationList(ArrayList<UserRelation> userRelationList) {
        this.userRelationList = userRelationList;
    }

    /**
     * @return the emailVerified
     */
    public boolean isEmailVerified() {
        return emailVerified;
    }

    /**
     * @param emailVerified the emailVerified to set
     */
    public void setEmailVerified(boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    /**
     * @return the emailSubscription
     */
    public boolean isEmailSubscription() {
        return emailSubscription;
    }

    /**
     * @param emailSubscription the emailSubscription to set
     */
    public void setEmailSubscription(boolean emailSubscription) {
        this.emailSubscription = emailSubscription;
    }

    /**
     * @return the allowMultiple
     */
    public boolean isAllowMultiple() {
        return allowMultiple;
    }

    /**
     * @param allowMultiple the allowMultiple to set
     */
    public void setAllowMultiple(boolean allowMultiple) {
        this.allowMultiple = allowMultiple;
    }
}
