/*
 * Reports notification status to the server as a form-encoded PUT to the base API plus the
 * status-marker path. The body carries whichever of rewards, user notifications and event type the
 * caller supplied. The constructor stores the three values, and getParams turns the non-null ones
 * into the body when Volley serializes the request. getHeaders adds analytics headers and the
 * current auth token, and the reply reaches the listener as a plain string.
 */
package com.galberia.requests;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.utilities.Util;

import java.util.HashMap;
import java.util.Map;

public class NotificationStatusRequest extends StringRequest {

    private static final String Param_User_notifications = "user_notifications";
    private static final String Param_Rewards = "rewards";
    private static final String Param_Event_Type = "event_type";
    private static final String Param_Authorization = "Authorization";

    private Priority mPriority = Priority.NORMAL;
    private String rewards = null;
    private String userNotifications = null;
    private String eventType = null;

    public NotificationStatusRequest(Context context, String rewards, String userNotifications, String eventType,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {

        // getApi has to be static, because Java allows no instance method call inside the super
        // constructor call.
        super(Request.Method.PUT, getApi(context), listener, errorListener);

        // prepare and save request detail
        this.rewards = rewards;
        this.userNotifications = userNotifications;
        this.eventType = eventType;

        // Five retries with multiplier 2: for timeout t, the attempts wait t, 3t, 9t, 27t, 81t and
        // 243t.
        setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout), 5, 2f));
    }

    private static String getApi(Context ctx) {
        return AppSpecificConstatnts.getBaseApi() + ctx.getString(R.string.API_Notification_StatusMarker);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = Util.addAnalyticHeader(null);
        // Unlike a token captured at construction, this one is fetched from the application each
        // time headers are built.
        headers.put(Param_Authorization, GalberiaApplication.getAppliation().getAuthToken());
        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Null values are left out rather than sent. With only eventType "x" set, the body is just
        // event_type=x. With all three null, the map is empty and Volley sends no body.
        Map<String, String> params = new HashMap<String, String>();
        if (rewards != null)
            params.put(Param_Rewards, rewards);
        if (userNotifications != null)
            params.put(Param_User_notifications, userNotifications);
        if (eventType != null)
            params.put(Param_Event_Type, eventType);
        return params;
    }

    @Override
    public Priority getPriority() {
        return mPriority;
    }

    public void setPriority(Priority priority) {
        mPriority = priority;
    }

}
