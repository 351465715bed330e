/*
 * Updates the signed-in user's profile with a blocking PUT and returns a User that describes the
 * outcome. Each non-null argument becomes a form field. Preferred menu items share one array key,
 * and favourite locations are joined into a comma list. On a 200 or 201 response the returned JSON
 * is saved as the updated user and the check-in state is refreshed. Any other status, an
 * IOException or no network gives a User with creation status false and an error message, so
 * callers check that status instead of catching exceptions.
 */
package com.galberia.requests;

import android.content.Context;

import com.google.gson.Gson;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.models.User;
import com.galberia.services.CacheOnApp;
import com.galberia.services.HttpServiceInteractor;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdateUserHttpRequest {

  public static final String UpdateUserHttpRequest_Param_email = "email";
  public static final String UpdateUserHttpRequest_Param_email_unsubscribe = "marketing_email_subscription";
  public static final String UpdateUserHttpRequest_Param_allow_push_notifications = "marketing_pn_subscription";
  public static final String UpdateUserHttpRequest_Param_unsubscribed = "unsubscribed";
  public static final String UpdateUserHttpRequest_Param_First_name = "first_name";
  public static final String UpdateUserHttpRequest_Param_Last_name = "last_name";
  public static final String UpdateUserHttpRequest_Param_wants_menu_notifications = "wants_menu_notifications";
  public static final String UpdateUserHttpRequest_Param_preferred_menu_items = "preferred_menu_items[]";
  public static final String UpdateUserHttpRequest_Param_phone = "phone";
  public static final String UpdateUserHttpRequest_Param_favourite_locations = "favourite_locations";
  public static final String UpdateUserHttpRequest_Param_Android_token = "gcm_token";
  /**
   * Sent only together with gcm_token.
   */
  private static final String UpdateUserHttpRequest_Param_GCM_TOKEN_READABILITY = "gcm_token_readability";

  public static User updateuser(Context ctx, String gcm_token, String firstName, String lastName,
                                String email, String phone, ArrayList<String> PreferredMenuItems,
                                ArrayList<Integer> FavouriteLocations, Boolean wants_menu_notifications,
                                Boolean email_unsubscribe, Boolean notification_unsubscribe, Boolean unsubscribed) {
    String URI = AppSpecificConstatnts.getBaseApi() + ctx.getString(R.string.API_User);
    final List<NameValuePair> listPostParams = new ArrayList<NameValuePair>();

    if (gcm_token != null) {
      listPostParams.add(new BasicNameValuePair(UpdateUserHttpRequest_Param_Android_token,
          gcm_token));
      // gcm_token_readability "1" is sent only when a token is present and the doShowBadges
      // boolean resource is true.
      if (GalberiaApplication.getAppliation().getResources()
          .getBoolean(R.bool.doShowBadges))
      listPostParams.add(new BasicNameValuePair(UpdateUserHttpRequest_Param_GCM_TOKEN_READABILITY,
              "1"));
    }

    if (firstName != null)
      listPostParams.add(new BasicNameValuePair(UpdateUserHttpRequest_Param_First_name,
          firstName));

    if (lastName != null)
      listPostParams.add(new BasicNameValuePair(UpdateUserHttpRequest_Param_Last_name,
          lastName));

    if (email != null)
      listPostParams.add(new BasicNameValuePair(UpdateUserHttpRequest_Param_email, email));

    if (phone != null)
      listPostParams.add(new BasicNameValuePair(UpdateUserHttpRequest_Param_phone, phone));

    if (PreferredMenuItems != null) {
      // Each non-null item is added under the same "preferred_menu_items[]" key: ["a", null, "b"]
      // gives two pairs, and an empty list sends nothing.
      for (int index = 0; index < PreferredMenuItems.size(); index++) {
        if (!(PreferredMenuItems.get(index) == null)) {
          listPostParams.add(new BasicNameValuePair(
              UpdateUserHttpRequest_Param_preferred_menu_items,
              PreferredMenuItems.get(index)));
        }

      }
    }
    // A non-null list must hold at least one element, because getFavLocationsArray reads the first
    // entry unconditionally.
    if (FavouriteLocations != null) {
      listPostParams.add(new BasicNameValuePair(
          UpdateUserHttpRequest_Param_favourite_locations, getFavLocationsArray(FavouriteLocations)));

    }
    // Booleans go out as "true" or "false" through toString, and null leaves the key out.
    if (wants_menu_notifications != null) {
      listPostParams.add(new BasicNameValuePair(
          UpdateUserHttpRequest_Param_wants_menu_notifications,
          wants_menu_notifications.toString()));
    }

    if (email_unsubscribe != null) {
      listPostParams.add(new BasicNameValuePair(
          UpdateUserHttpRequest_Param_email_unsubscribe,
              email_unsubscribe.toString()));
    }
    if (notification_unsubscribe != null) {
      listPostParams.add(new BasicNameValuePair(
          UpdateUserHttpRequest_Param_allow_push_notifications,
              notification_unsubscribe.toString()));
    }
    if (unsubscribed != null) {
      listPostParams.add(new BasicNameValuePair(
          UpdateUserHttpRequest_Param_unsubscribed,
              unsubscribed.toString()));
    }

    User user = null;

    HttpURLConnection httpURLConnection;
    if (com.galberia.utilities.Util.hasInternetAccess(ctx)) {
      // The token is read through the application context, so that context must be a
      // GalberiaApplication. The timeout is 60000 ms.
      httpURLConnection = new HttpServiceInteractor().retrieveFeedsViaPut(ctx, URI,
          listPostParams,
          ((GalberiaApplication) ctx.getApplicationContext()).getAuthToken(),
          60000);

      try {

        // Only 200 and 201 count as success; for any other status the response body text becomes
        // the user's error message.
        if (httpURLConnection.getResponseCode() != 200
            && httpURLConnection.getResponseCode() != 201)
        {
          user = new User();
          user.setCreationStatus(false);
          user.setErrorMsg(com.galberia.utilities.Util
              .readInputStreamToString(httpURLConnection));
          user.setHttpMessanger(null);

        }
        else
        {
          // Before parsing, success records the check-in time in CacheOnApp and sets the
          // application's check-in dirty flag.
          CacheOnApp.getInstance().cacheCheckinTime();
          ((GalberiaApplication) ctx.getApplicationContext()).setCheckinDirty(true);
          Gson gson = new Gson();

          String json = com.galberia.utilities.Util.readInputStreamToString(httpURLConnection);

          user = gson.fromJson(json, User.class);

          User.saveUpdatedUser(user);
        }

      } catch (IOException e) {
        e.printStackTrace();

        // An IOException, including one from reading the status code, maps to the generic
        // server-down message.
        user = new User();
        user.setCreationStatus(false);
        user.setErrorMsg(ctx.getString(R.string.generic_server_down));
        user.setHttpMessanger(null);
      }

    }
    else {
      // no network access

      user = new User();
      // With no connectivity no request is made, and the returned User carries the no-network
      // message.
      user.setCreationStatus(false);
      user.setErrorMsg(ctx.getString(R.string.no_network_access));
      user.setHttpMessanger(null);

    }
    return user;
  }

  /**
   * Joins ids with commas and no spaces, so [3, 7, 12] gives "3,7,12" and a single id gives just
   * that number.
   */
  private static String getFavLocationsArray(ArrayList<Integer> fav_loc) {
    String arr = fav_loc.get(0).toString();
    for (int i = 1; i < fav_loc.size(); i++) {
      arr = arr + "," + String.valueOf(fav_loc.get(i));
    }
    return arr;
  }

}
