/*
 * Builds a Volley PUT to the user endpoint, with form fields taken from a map the caller supplies;
 * putParamInMap helps fill that map with the public key constants. The Authorization header
 * carries the application's stored token when there is one. The response JSON is parsed into a
 * User, which is saved as the updated user during parsing. Delivery sets IS_SERVER_UPDATED in
 * CacheOnApp and then calls the listener. Priority starts at LOW and can be changed before
 * queueing.
 */
package com.galberia.requests;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.models.User;
import com.galberia.services.CacheOnApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UpdateUserRequest<T> extends Request<T> {

    private Priority priority = Priority.LOW;
    public static final String UpdateUser_Param_email = "email";
    public static final String UpdateUser_Param_birthday = "birthday";
    public static final String UpdateUser_Param_anniversary = "anniversary";
    public static final String UpdateUser_Param_confirmPassword = "password_confirmation";
    public static final String UpdateUser_Param_currentPassword = "current_password";
    public static final String UpdateUser_Param_newPassword = "password";
    public static final String UpdateUser_Param_First_name = "first_name";
    public static final String UpdateUser_Param_Last_name = "last_name";
    public static final String UpdateUser_Param_wants_menu_notifications = "wants_menu_notifications";
    public static final String UpdateUser_Param_Authorization = "Authorization";
    public static final String UpdateUser_Param_Android_token = "gcm_token";
    public static final String UpdateUser_Param_GCM_TOKEN_READABILITY = "gcm_token_readability";
    public static final String UpdateUser_Param_gender = "gender";
    public static final String UpdateUser_Param_address = "address_line1";
    public static final String UpdateUser_Param_phone = "phone";
    public static final String UpdateUser_Param_CITY = "city";
    public static final String UpdateUser_Param_STATE = "state";
    public static final String UpdateUser_Param_card_number = "card_number";
    public static final String UpdateUser_Param_email_subscription = "marketing_email_subscription";
    public static final String UpdateUser_Param_pn_subscription = "marketing_pn_subscription";
    public static final String UpdateUser_Param_work_zip_code = "work_zipcode";
    public static final String UpdateUser_Param_zip_code = "zip_code";
    public static final String UpdateUser_Param_promo_code = "invite_code";
    public static final String UpdateUser_Param_preferred_menu_items = "preferred_menu_items";
    public static final String UpdateUser_Param_Param_preferred_menu_items = "preferred_menu_items[]";
    public static final String UpdateUser_Param_Preferred_Locale = "preferred_locale";
    public static final String UpdateUser_Param_favourite_locations = "favourite_locations";
    public static final String UpdateUser_Param_Secondary_email = "secondary_email";
    public static final String UpdateUser_Param_Profile_Field_Answer = "profile_field_answers";
    protected Context context = null;
    private Response.Listener<T> listener;
    /**
     * The caller's map is held by reference, and getParams returns that same map, so entries the
     * caller adds before Volley builds the body are sent.
     */
    protected Map<String, String> params = null;

    public UpdateUserRequest(Context context, Map<String, String> params, Response.Listener<T> successListerner,
                             Response.ErrorListener eListener) {

        // The URL is the base API plus the user path from the string resource, with no query
        // parameters.
        super(Method.PUT, AppSpecificConstatnts.getBaseApi() + context.getString(R.string.API_User), eListener);
        this.context = context;
        this.params = params;
        this.listener = successListerner;
        setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(
                R.integer.api_timeout), context.getResources().getInteger(
                R.integer.api_max_retries), 1.0f));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        final Map<String, String> header = com.galberia.utilities.Util
                .addAnalyticHeader(null);
        // The header is left out only when the token is null; an empty token is still sent.
        if (GalberiaApplication.getAppliation().getAuthToken() != null) {
            header.put(UpdateUser_Param_Authorization, GalberiaApplication.getAppliation()
                    .getAuthToken());
        }

        return header;
    }

    /**
     * Same comma join, so [5, 9] gives "5,9". The first element is read outside the try, so an
     * empty list throws IndexOutOfBoundsException to the caller, while a failure inside the loop
     * is only printed.
     */
    public static String getFavLocationsArray(ArrayList<Integer> fav_loc) {

        String arr = fav_loc.get(0).toString();
        try {

            for (int i = 1; i < fav_loc.size(); i++) {
                arr = arr + "," + String.valueOf(fav_loc.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arr;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // A null map is replaced with an empty one, so the PUT goes out with an empty form body
        // instead of failing.
        if (params == null)
            params = new HashMap<String, String>();
        return params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        Response<T> result;
        try {
            parsed = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            Gson gson = new Gson();
            User user = gson.fromJson(parsed, User.class);
            // The user is saved before success is returned, so an exception during the save also
            // becomes a ParseError.
            User.saveUpdatedUser(user);
            // Unchecked cast; listeners receive the parsed User typed as T.
            result = Response.success((T) user, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected void deliverResponse(T response) {
        // The flag is cached before the listener runs, and it is cached even when no listener was
        // given.
        CacheOnApp.getInstance().cache(true, "IS_SERVER_UPDATED");
        if (listener != null)
            listener.onResponse(response);
    }

    /**
     * Null values are skipped so optional fields stay out of the body, but an empty string is
     * still added.
     */
    public static void putParamInMap(String key, String value, Map<String, String> params) {
        if (value != null)
            params.put(key, value);
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }
}
