// Stand-in for the Facebook SDK 3.x WebDialog (sign-in service: plain stand-in). Instead of a web
// page it is an AlertDialog that shows what the dialog action would send (its message and
// recipients): Send (button1) completes with the request id and recipients, Cancel (button2) or a
// cancel completes with FacebookOperationCanceledException. Without an open session Send completes
// with FacebookDialogException.
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookDialogException;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends AlertDialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class Builder {
        private final Context context;
        private final Session session;
        private final String action;
        private final Bundle parameters;
        private OnCompleteListener listener;

        public Builder(Context context, Session session, String action, Bundle parameters) {
            this.context = context;
            this.session = session;
            this.action = action;
            this.parameters = parameters == null ? new Bundle() : parameters;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(this);
        }
    }

    private final Builder builder;
    private boolean completed;

    private WebDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        setTitle("Facebook");
        String message = builder.parameters.getString("message");
        String to = builder.parameters.getString("to");
        setMessage((message == null ? builder.action : message) + (TextUtils.isEmpty(to) ? "" : "\nTo: " + to));
        setButton(BUTTON_POSITIVE, "Send", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                send();
            }
        });
        setButton(BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                complete(null, new FacebookOperationCanceledException("the dialog was cancelled"));
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                complete(null, new FacebookOperationCanceledException("the dialog was cancelled"));
            }
        });
    }

    private void send() {
        if (builder.session == null || !builder.session.isOpened()) {
            complete(null, new FacebookDialogException("an open session is needed for " + builder.action));
            return;
        }
        Bundle values = new Bundle();
        values.putString("request", String.valueOf(System.currentTimeMillis()));
        String to = builder.parameters.getString("to");
        if (!TextUtils.isEmpty(to)) {
            String[] ids = to.split(",");
            for (int i = 0; i < ids.length; i++) {
                values.putString("to[" + i + "]", ids[i]);
            }
        }
        complete(values, null);
    }

    private void complete(Bundle values, FacebookException error) {
        if (!completed) {
            completed = true;
            if (builder.listener != null) {
                builder.listener.onComplete(values, error);
            }
        }
    }
}
