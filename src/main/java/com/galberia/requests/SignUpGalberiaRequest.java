/*
 * Signs a user up with email and password: posts the caller's map of user[...] form fields, then
 * saves the returned user. It then sets the migration flag when a card number was given and passes
 * the GCM token from the parameters to updateGcmTokenOnGalberiaServer. Last it calls trackIbeacon
 * and delivers the User as T. The spouse constants name only index 0 of user_relations_attributes.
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

public class SignUpGalberiaRequest<T> extends BaseLoginSignupRequest<T> {

    public static final String SIGN_UP_FIRST_NAME = "user[first_name]";
    public static final String SIGN_UP_LAST_NAME = "user[last_name]";
    public static final String SIGN_UP_EMAIL_ID = "user[email]";
    public static final String SIGN_UP_PASSWORD = "user[password]";
    public static final String SIGN_UP_PASSWORD_CONFIRM = "user[password_confirmation]";
    public static final String SIGN_UP_CARD_NUMBER = "user[card_number]";
    public static final String SIGN_UP_EXCLUDE_ROOT = "user[exclude_root]";
    public static final String SIGN_UP_PREFERRED_lOCALE = "user[preferred_locale]";
    public static final String SIGN_UP_GCM_TOKEN = "user[gcm_token]";
    public static final String SIGN_UP_GCM_TOKEN_READABILITY = "user[gcm_token_readability]";
    public static final String AVATAR_REMOTE_URL = "user[avatar_remote_url]";
    public static final String SIGN_UP_PHONE = "user[phone]";
    public static final String SIGN_UP_BIRTHDAY = "user[birthday]";
    public static final String SIGN_UP_GENDER = "user[gender]";
    public static final String SIGN_UP_ZIP_CODE = "user[zip_code]";
    public static final String SIGN_UP_EMAIL_SUBSCRIPTION = "user[marketing_email_subscription]";
    public static final String SIGN_UP_CITY = "user[city]";
    public static final String SIGN_UP_STATE = "user[state]";
    public static final String SIGN_UP_ADDRESS = "user[address_line1]";
    public static final String SIGN_UP_WORK_ZIP_CODE = "user[work_zipcode]";
    public static final String SIGN_UP_ANNIVERSARY = "user[anniversary]";
    /**
     * Bracketed keys are plain map keys; Volley URL-encodes them in the form body, brackets
     * included.
     */
    public static final String SIGN_UP_SPOUSE_NAME = "user[user_relations_attributes][0][name]";
    public static final String SIGN_UP_SPOUSE_BDAY = "user[user_relations_attributes][0][birthday]";
    public static final String SIGN_UP_SPOUSE_RELATION = "user[user_relations_attributes][0][relation]";
    /**
     * Both are read once from the params in the constructor; later changes to the map do not
     * update them.
     */
    protected String gcmRegId = null;
    protected String cardNumber = null;

    public SignUpGalberiaRequest(Context context,
                               Map<String, String> params,
                               Response.Listener<T> listener, Response.ErrorListener errorListener) {

        super(Method.POST, ApiHandler.getInstance()
                .getApiUserSighUp(), errorListener);

        this.context = context;
        this.params = params;

        // A null map is accepted; getParams creates an empty one later, and then no token or card
        // number is known.
        if (this.params != null) {

            this.gcmRegId = this.params.get(SIGN_UP_GCM_TOKEN);
            this.cardNumber = this.params.get(SIGN_UP_CARD_NUMBER);
        }

        this.onSuccess = listener;

        this.setRetryPolicy(new DefaultRetryPolicy(
                context.getResources().getInteger(R.integer.api_timeout),
                context.getResources().getInteger(R.integer.api_max_retries),
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        // Changes the caller's map as well; calling getParams again only rewrites the same keys.
        params.put(SIGN_UP_EXCLUDE_ROOT, "1");
        if (GalberiaApplication.getAppliation().getResources().getBoolean(R.bool.doShowBadges)) {
            params.put(SIGN_UP_GCM_TOKEN_READABILITY, "1");
        }
        return params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {

        Response<T> returnResponse;
        try {
            String data = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Here the user is saved before the migration flag, so the flag is set only when
            // saveUser succeeds.
            User user = saveUser(data, User.LoginType.GALBERIA);

            // Example: "1234" sets FLAG_MIGRATION_DONE to 1, while null, "" or "   " leave it
            // untouched.
            if ((cardNumber != null) && (cardNumber.trim().length() != 0)) {
                new DeviceResourceHandler(context).addToSharedPref("FLAG_MIGRATION_DONE", Integer.valueOf(1));
            }

            // gcmRegId is null when the map had no user[gcm_token] entry, and it is passed on as
            // is.
            updateGcmTokenOnGalberiaServer(gcmRegId, user);
            trackIbeacon();

            // Unchecked cast: the value delivered to onSuccess is always a User, whatever T is.
            returnResponse = Response.success((T) user,
                    HttpHeaderParser.parseCacheHeaders(response));

        } catch (Exception e) {
            // Any exception from decoding, saving, the token update or tracking becomes a
            // ParseError, so none of them reaches the listener as success.
            returnResponse = Response.error(new ParseError(e));
        }
        return returnResponse;
    }

}
