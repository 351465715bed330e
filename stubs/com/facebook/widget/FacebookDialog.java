// Stand-in for the Facebook SDK 3.x FacebookDialog (sign-in service: plain stand-in). A message
// dialog hands its name, description, link and picture to the Messenger app as a plain text share,
// so it can be presented only when an app with Messenger's package takes ACTION_SEND; the share
// dialog likewise needs the Facebook app. The answer comes back through
// UiLifecycleHelper.onActivityResult to the Callback.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.List;

public class FacebookDialog {

    private static final int REQUEST_CODE = 4018;
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static final String MESSENGER_PACKAGE = "com.facebook.orca";

    public interface Callback {
        void onComplete(PendingCall pendingCall, Bundle data);

        void onError(PendingCall pendingCall, Exception error, Bundle data);
    }

    /** A dialog that was presented and has not answered yet. */
    public static class PendingCall {
        PendingCall() {
        }
    }

    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    public static class MessageDialogBuilder {
        private final Activity activity;
        private String name;
        private String picture;
        private String description;
        private String link;

        public MessageDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public MessageDialogBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public MessageDialogBuilder setPicture(String picture) {
            this.picture = picture;
            return this;
        }

        public MessageDialogBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public MessageDialogBuilder setLink(String link) {
            this.link = link;
            return this;
        }

        public boolean canPresent() {
            return canShareTo(activity, MESSENGER_PACKAGE);
        }

        public FacebookDialog build() {
            List<String> lines = new ArrayList<String>();
            for (String line : new String[] {description, link, picture}) {
                if (!TextUtils.isEmpty(line)) {
                    lines.add(line);
                }
            }
            Intent share = shareIntent(MESSENGER_PACKAGE);
            share.putExtra(Intent.EXTRA_SUBJECT, name);
            share.putExtra(Intent.EXTRA_TEXT, TextUtils.join("\n", lines));
            return new FacebookDialog(activity, share);
        }
    }

    private final Activity activity;
    private final Intent intent;

    private FacebookDialog(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        return canShareTo(context, FACEBOOK_PACKAGE);
    }

    public PendingCall present() {
        activity.startActivityForResult(intent, REQUEST_CODE);
        return new PendingCall();
    }

    /** Hands a presented dialog's answer to the callback; false for other request codes. */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data, Callback callback) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        Bundle extras = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
        if (callback != null) {
            PendingCall call = new PendingCall();
            if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
                callback.onComplete(call, extras);
            } else {
                callback.onError(call, new FacebookException("the dialog ended with result " + resultCode), extras);
            }
        }
        return true;
    }

    private static Intent shareIntent(String packageName) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.setPackage(packageName);
        return share;
    }

    private static boolean canShareTo(Context context, String packageName) {
        return !context.getPackageManager().queryIntentActivities(shareIntent(packageName), 0).isEmpty();
    }
}
