/*
 * Signs a user up by connecting a Facebook account: posts the caller's parameter map, then on
 * Volley's network thread saves the returned user, passes the GCM token stored in shared
 * preferences to updateGcmTokenOnGalberiaServer and calls trackIbeacon before delivering the User
 * as T. The inherited fields context, params, fbUserId and onSuccess carry the state that these
 * inherited helpers share.
 */
package com.galberia.requests;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.User;
import com.galberia.services.ApiHandler;
import com.galberia.services.DeviceResourceHandler;

import java.util.HashMap;
import java.util.Map;

public class SignUpGalberiaFacebookRequest<T> extends BaseLoginSignupRequest<T> {

    public static final String Param_FIRST_NAME = "first_name";
    public static final String Param_LAST_NAME = "last_name";
    public static final String Param_CARD_NUMBER = "card_number";
    public static final String Param_FB_UID = "fb_uid";
    public static final String Param_FB_ACCESS_TOKEN = "access_token";
    public static final String Param_EMAIL_ID = "email";
    public static final String Param_EXCLUDE_ROOT = "exclude_root";
    public static final String PARAM_PREFERRED_LOCALE = "preferred_locale";
    public static final String PARAM_PHONE = "phone";
    public static final String Param_GCM_TOKEN = "gcm_token";
    public static final String Param_GCM_TOKEN_READABILITY = "gcm_token_readability";
    public static final String Param_BIRTHDAY = "birthday";
    /**
     * Kept from the params so parseNetworkResponse can tell whether a card number was supplied.
     */
    protected String cardNumber = null;

    public SignUpGalberiaFacebookRequest(Context context,
                                       Map<String, String> params,
                                       Response.Listener<T> listener, Response.ErrorListener errorListener) {

        super(Method.POST, ApiHandler.getInstance()
                .getApiUserConnectWithFacebook(), errorListener);

        this.context = context;
        this.params = params;

        // A null map is allowed here; getParams replaces it with an empty one before adding its
        // fixed fields.
        if (this.params != null) {
            this.fbUserId = this.params.get(Param_FB_UID);
            this.cardNumber = this.params.get(Param_CARD_NUMBER);
        }

        this.onSuccess = listener;

        this.setRetryPolicy(new DefaultRetryPolicy(
                GalberiaApplication.getAppliation().getResources().getInteger(R.integer.api_timeout),
                GalberiaApplication.getAppliation().getResources().getInteger(R.integer.api_max_retries),
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        // params is the caller's own map, so these entries are added to it too; repeated calls
        // only rewrite the same keys with "1".
        params.put(Param_EXCLUDE_ROOT, "1");
        // gcm_token_readability is sent only when the doShowBadges boolean resource is true.
        if (GalberiaApplication.getAppliation().getResources().getBoolean(R.bool.doShowBadges)) {
            params.put(Param_GCM_TOKEN_READABILITY, "1");
        }
        return params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {

        Response<T> returnResponse;
        try {
            String data = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            // A non-blank card number sets FLAG_MIGRATION_DONE to 1 before the user is saved, so
            // the flag is written even if saveUser then throws. Example: "   " is blank after trim
            // and sets nothing.
            if ((cardNumber != null) && (cardNumber.trim().length() != 0)) {
                new DeviceResourceHandler(context).addToSharedPref("FLAG_MIGRATION_DONE", Integer.valueOf(1));
            }

            User user = saveUser(data, User.LoginType.FB);
            // The token comes from shared preferences here, not from the request parameters.
            String gcmRegId = new DeviceResourceHandler(context)
                    .getDataFromSharedPref("GCM_TOKEN");
            updateGcmTokenOnGalberiaServer(gcmRegId, user);
            trackIbeacon();
            // The cast is unchecked; the delivered object is always a User.
            returnResponse = Response.success((T) user,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            returnResponse = Response.error(new ParseError(e));
        }
        return returnResponse;
    }

}
