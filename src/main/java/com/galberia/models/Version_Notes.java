/*
 * Carries the server's version notes: whether an upgrade is forced, a note text and a notification
 * style, each filled by Gson from its annotated JSON key. getServerVersion enqueues a
 * high-priority VersionRequest on the shared MyVolley queue, passing this class so the response is
 * parsed into this type. It returns the request so the caller can cancel it.
 */
package com.galberia.models;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;
import com.galberia.application.MyVolley;
import com.galberia.requests.VersionRequest;

import java.io.Serializable;

public class Version_Notes implements Serializable
{
    /**
     * Fixed id for Java serialization; changing it makes instances serialized under the old id
     * fail to deserialize.
     */
    private static final long serialVersionUID = 1733938274974231539L;

    public boolean isForceUpgrade() {
        return forceUpgrade;
    }

    public void setForceUpgrade(boolean forceUpgrade) {
        this.forceUpgrade = forceUpgrade;
    }

    @SerializedName("force_upgrade")
    private boolean forceUpgrade;

    public static VersionRequest<Version_Notes> getServerVersion(Context con,Response.Listener<Version_Notes> onSuccess, Response.ErrorListener onError)
    {
        RequestQueue queue = MyVolley.getRequestQueue();
        VersionRequest<Version_Notes> lRequest =  new VersionRequest<Version_Notes>(con, Version_Notes.class, onSuccess, onError, Request.Priority.HIGH);
        queue.add(lRequest);
        return lRequest;
    }

    public String getVersionNote() {
        return versionNote;
    }

    public void setVersionNote(String note) {
        this.versionNote = note;
    }

    @SerializedName("note")
    private String versionNote;

    public String getNotificationStyle() {
        return notificationStyle;
    }

    public void setNotificationStyle(String notificationStyle) {
        this.notificationStyle = notificationStyle;
    }

    @SerializedName("notification_style")
    private String notificationStyle;
}
