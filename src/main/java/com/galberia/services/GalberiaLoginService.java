/*
 * Builds form parameter maps for email login, sign-up, Facebook sign-up and password-reset calls,
 * wraps each map in a Volley request and adds it to the shared queue from MyVolley. Every public
 * method is static and returns as soon as the request is queued, so results reach the caller only
 * through the given listeners. The field-based methods pass values through putParamInMap, which
 * leaves null arguments out of the body instead of sending them. Most of them also attach the
 * device locale as a preferred-locale key. That locale is read from the application context in a
 * guarded block that never stops the request from being queued.
 */
package com.galberia.services;

import android.content.Context;
import android.content.res.Configuration;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.User;
import com.galberia.requests.ForgotPasswordRequest;
import com.galberia.requests.LoginGalberiaRequest;
import com.galberia.requests.LoginGalberiaRequestRefersh;
import com.galberia.requests.SignUpGalberiaFacebookRequest;
import com.galberia.requests.SignUpGalberiaRequest;
import com.galberia.utilities.Util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GalberiaLoginService {

    /**
     * Queues a request that takes no credentials from the caller; what it sends is decided inside
     * LoginGalberiaRequestRefersh from the context and the login type.
     */
    public static void performCustomerLoginRefersh(Context context,
                                                   Response.Listener<User> onSuccess,
                                                   Response.ErrorListener onError,User.LoginType loginType) {

        RequestQueue queue = MyVolley.getRequestQueue();

        Request<User> lRequest = new LoginGalberiaRequestRefersh<>(context, onSuccess, onError,loginType);

        queue.add(lRequest);
    }

    /**
     * Email and password login; on success the listener receives the User produced by
     * LoginGalberiaRequest.
     */
    public static void performCustomerLogin(Context context, String email, String password,
                                             String gcmRegId, // Could be null
                                             Response.Listener<User> onSuccess,
                                             Response.ErrorListener onError) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user[email]", email);
        params.put("user[password]", password);
        // This uses params.put directly rather than putParamInMap, so the map holds this key with
        // a null value when gcmRegId is null; how that is serialized is up to
        // LoginGalberiaRequest.
        params.put("user[gcm_token]", gcmRegId);
        /**
         * Sends the user's language preference along with the login
         */
        try {
            // The locale is read from the application-wide context, not the caller's context. Any
            // exception here, including a null application instance, is printed, and the login is
            // still queued without user[preferred_locale].
            if (GalberiaApplication.getAppliation().getApplicationContext() != null) {
                Configuration config = GalberiaApplication.getAppliation().getApplicationContext().getResources().getConfiguration();
                Locale locale = config.locale;
                // With a country, the value is language-country; for example, language en with
                // country US gives "en-US". Without a country it falls back to Locale.toString(),
                // which gives just "en".
                if (!Util.isEmptyString(locale.getCountry())) {
                    String currentLocale = locale.getLanguage() + "-" + locale.getCountry();
                    params.put("user[preferred_locale]", currentLocale);
                } else {
                    params.put("user[preferred_locale]", locale + "");
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        RequestQueue queue = MyVolley.getRequestQueue();

        Request<User> lRequest = new LoginGalberiaRequest<>(context, params, onSuccess, onError);

        queue.add(lRequest);
    }

    /**
     * Minimal sign-up that passes null for every optional profile field and for the card number,
     * so those keys are omitted. It goes through the overload that always sets
     * marketing_email_subscription to "1".
     */
    public static void performCustomerSignUp(Context context, String firstName, String lastName,
                                             String email, String password,
                                             String gcmRegId, // Could be null
                                             Response.Listener<User> onSuccess,
                                             Response.ErrorListener onError) {
        performCustomerSignUp(context, firstName, lastName, email, password, null, null, null, null ,
                              null, null, gcmRegId, null, onSuccess, onError);
    }

    /**
     * Full-form sign-up with the marketing subscription fixed to opt-in; the overload below takes
     * a caller-chosen value instead. Only non-null arguments become keys.
     */
    public static void performCustomerSignUp(Context context, String firstName, String lastName, String email,
                                             String password, String birthday, String anniversary,
                                             String phoneNumber, String adddress, String zip, String gender,
                                             String gcmRegId, // Could be null
                                             String cardNumber, // Could be null
                                             Response.Listener<User> onSuccess,
                                             Response.ErrorListener onError) {
        Map<String, String> params = new HashMap<String, String>();
        putParamInMap("user[first_name]", firstName, params);
        putParamInMap("user[last_name]", lastName, params);
        putParamInMap("user[email]", email, params);
        putParamInMap("user[password]", password, params);
        // The single password argument is also sent as the confirmation field, so callers supply
        // it once.
        putParamInMap("user[password_confirmation]", password, params);
        putParamInMap("user[birthday]", birthday, params);
        putParamInMap("user[anniversary]", anniversary, params);
        putParamInMap("user[phone]", phoneNumber, params);
        putParamInMap("user[address_line1]", adddress, params);
        putParamInMap("user[zip_code]", zip, params);
        putParamInMap("user[gender]", gender, params);
        // Fixed "1" means every sign-up through this overload, including the minimal one above, is
        // sent as subscribed to marketing email.
        putParamInMap("user[marketing_email_subscription]", "1", params);
        // A blank token is skipped as well as a null one; for example, "  " has a trimmed length
        // of 0 and is left out. A non-blank token is sent untrimmed.
        if (gcmRegId != null && gcmRegId.trim().length() != 0) {
            putParamInMap("user[gcm_token]", gcmRegId, params);
        }
        putParamInMap("user[card_number]", cardNumber, params);

        /**
         * Sends the user's language preference along with the sign up
         */
        try {
            // Any failure while reading the locale is printed and swallowed, so the sign-up is
            // still queued and only the preferred-locale key is missing.
            if (GalberiaApplication.getAppliation().getApplicationContext() != null) {
                Configuration config = GalberiaApplication.getAppliation().getApplicationContext().getResources().getConfiguration();
                Locale locale = config.locale;
                if (!Util.isEmptyString(locale.getCountry())) {
                    String currentLocale = locale.getLanguage() + "-" + locale.getCountry();
                    putParamInMap("user[preferred_locale]", currentLocale, params);
                } else {
                    putParamInMap("user[preferred_locale]", locale + "", params);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        RequestQueue queue = MyVolley.getRequestQueue();

        Request<User> lRequest = new SignUpGalberiaRequest<>(context, params, onSuccess, onError);

        queue.add(lRequest);
    }

    /**
     * Identical to the overload above except that marketing_email_subscription comes from
     * emailSubscribed. Passing null omits that key entirely instead of sending a default.
     */
    public static void performCustomerSignUp(Context context, String firstName, String lastName, String email,
                                             String password, String birthday, String anniversary,
                                             String phoneNumber, String adddress, String zip, String gender,
                                             String gcmRegId, // Could be null
                                             String cardNumber, // Could be null
                                             String emailSubscribed,
                                             Response.Listener<User> onSuccess,
                                             Response.ErrorListener onError) {
        Map<String, String> params = new HashMap<String, String>();
        putParamInMap("user[first_name]", firstName, params);
        putParamInMap("user[last_name]", lastName, params);
        putParamInMap("user[email]", email, params);
        putParamInMap("user[password]", password, params);
        putParamInMap("user[password_confirmation]", password, params);
        putParamInMap("user[birthday]", birthday, params);
        putParamInMap("user[anniversary]", anniversary, params);
        putParamInMap("user[phone]", phoneNumber, params);
        putParamInMap("user[address_line1]", adddress, params);
        putParamInMap("user[zip_code]", zip, params);
        putParamInMap("user[gender]", gender, params);
        putParamInMap("user[marketing_email_subscription]", emailSubscribed, params);
        if (gcmRegId != null && gcmRegId.trim().length() != 0) {
            putParamInMap("user[gcm_token]", gcmRegId, params);
        }
        putParamInMap("user[card_number]", cardNumber, params);

        /**
         * Sends the user's language preference along with the sign up
         */
        try {
            if (GalberiaApplication.getAppliation().getApplicationContext() != null) {
                Configuration config = GalberiaApplication.getAppliation().getApplicationContext().getResources().getConfiguration();
                Locale locale = config.locale;
                if (!Util.isEmptyString(locale.getCountry())) {
                    String currentLocale = locale.getLanguage() + "-" + locale.getCountry();
                    putParamInMap("user[preferred_locale]", currentLocale, params);
                } else {
                    putParamInMap("user[preferred_locale]", locale + "", params);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        RequestQueue queue = MyVolley.getRequestQueue();

        Request<User> lRequest = new SignUpGalberiaRequest<>(context, params, onSuccess, onError);

        queue.add(lRequest);
    }

    /**
     * Sends a caller-built map as is, with no null filtering, no locale and no key naming applied.
     * The map must already hold every key the request needs, in the naming it needs.
     */
    public static void performCustomerSignUp(Context context, Map<String, String> params,
                                              Response.Listener<User> onSuccess,
                                              Response.ErrorListener onError) {
        RequestQueue queue = MyVolley.getRequestQueue();

        Request<User> lRequest = new SignUpGalberiaRequest<>(context, params, onSuccess, onError);
        queue.add(lRequest);
    }

    /**
     * Facebook sign-up uses flat keys without the user[...] wrapper and is sent as a
     * SignUpGalberiaFacebookRequest instead of a SignUpGalberiaRequest.
     */
    public static void performFacebookSignUp(Context context, String firstName, String lastName,
                                             String email, String birthday, String fbAccessToken,
                                             String fbUserId,
                                             String gcmRegId, // Could be null
                                             String cardNumber, // Could be null
                                             Response.Listener<User> onSuccess,
                                             Response.ErrorListener onError) {
        Map<String, String> params = new HashMap<String, String>();
        // Null names become empty strings, so first_name and last_name are always present. Email,
        // birthday, uid, token and card number are dropped when null.
        String secondName = (lastName == null) ? "" : lastName;
        String toPutFirstName = (firstName == null) ? "" : firstName;
        putParamInMap("first_name", toPutFirstName, params);
        putParamInMap("last_name", secondName, params);
        // Same blank-or-null token rule as the sign-up overloads.
        if (gcmRegId != null && gcmRegId.trim().length() != 0) {
            putParamInMap("gcm_token", gcmRegId, params);
        }
        putParamInMap("email", email, params);
        putParamInMap("fb_uid", fbUserId, params);
        putParamInMap("access_token", fbAccessToken, params);
        putParamInMap("birthday", birthday, params);
        putParamInMap("card_number", cardNumber, params);

        /**
         * Sends the user's language preference along with the sign up
         */
        try {
            // The locale goes under the flat preferred_locale key here, matching the other
            // Facebook keys.
            if (GalberiaApplication.getAppliation().getApplicationContext() != null) {
                Configuration config = GalberiaApplication.getAppliation().getApplicationContext().getResources().getConfiguration();
                Locale locale = config.locale;
                if (!Util.isEmptyString(locale.getCountry())) {
                    String currentLocale = locale.getLanguage() + "-" + locale.getCountry();
                    putParamInMap("preferred_locale", currentLocale, params);
                } else {
                    putParamInMap("preferred_locale", locale + "", params);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        RequestQueue queue = MyVolley.getRequestQueue();
        Request<User> lRequest = new SignUpGalberiaFacebookRequest<>(context, params, onSuccess, onError);

        queue.add(lRequest);
    }

    /**
     * Variant that also accepts a phone number but, unlike the overload above, never adds
     * preferred_locale.
     */
    public static void performFacebookSignUp(Context context, String firstName, String lastName,
                                             String email, String birthday, String fbAccessToken,
                                             String fbUserId,
                                             String gcmRegId, // Could be null
                                             String cardNumber, // Could be null
                                             String phoneNumber, // Could be null
                                             Response.Listener<User> onSuccess,
                                             Response.ErrorListener onError) {
        Map<String, String> params = new HashMap<String, String>();
        String secondName = (lastName == null) ? "" : lastName;
        String toPutFirstName = (firstName == null) ? "" : firstName;
        putParamInMap("first_name", toPutFirstName, params);
        putParamInMap("last_name", secondName, params);
        if (gcmRegId != null && gcmRegId.trim().length() != 0) {
            putParamInMap("gcm_token", gcmRegId, params);
        }
        putParamInMap("email", email, params);
        putParamInMap("fb_uid", fbUserId, params);
        putParamInMap("access_token", fbAccessToken, params);
        putParamInMap("birthday", birthday, params);
        putParamInMap("card_number", cardNumber, params);
        // Repeats putParamInMap's own null check; either way, phone is omitted when null.
        if(phoneNumber != null) {
            putParamInMap("phone", phoneNumber, params);
        }
        RequestQueue queue = MyVolley.getRequestQueue();
        Request<User> lRequest = new SignUpGalberiaFacebookRequest<>(context, params, onSuccess, onError);

        queue.add(lRequest);
    }

    /**
     * Shared null filter: a null value leaves the key out entirely, while an empty string is still
     * put. A repeated key overwrites the earlier value, as with any Map.put.
     */
    private static void putParamInMap(String key, String value, Map<String, String> params) {
        if (value != null) {
            params.put(key, value);
        }
    }

    /**
     * Needs only the email and no Context; the success listener receives the raw response as a
     * String rather than a User.
     */
    public static void sendPassword(String email,
                                    Response.Listener<String> onSuccess,
                                    Response.ErrorListener onError) {
        RequestQueue queue = MyVolley.getRequestQueue();

        Request<String> lRequest = new ForgotPasswordRequest<>(email, onSuccess, onError);

        queue.add(lRequest);
    }
}
