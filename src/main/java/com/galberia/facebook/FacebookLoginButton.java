package com.galberia.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A Facebook sign-in button that can also be started from code (login) and that reports, once per
 * opened session, the signed-in user's profile or the failure to get it. It opens the active
 * session with the read permissions set on it; a tap does the same as login.
 */
public class FacebookLoginButton extends Button {

    public interface UserInfoChangedCallback {
        void onUserInfoFetched(GraphUser user);

        void onUserInfoFetcheError();
    }

    private List<String> mReadPermissions = Collections.emptyList();
    private UserInfoChangedCallback mUserInfoChangedCallback;
    /**
     * The session whose profile was last asked for, so each session is asked once.
     */
    private Session mUserInfoSession;

    private final Session.StatusCallback mStatusCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            if (state.isOpened()) {
                fetchUserInfo(session);
            } else if (exception != null || state == SessionState.CLOSED_LOGIN_FAILED) {
                reportError();
            }
        }
    };

    public FacebookLoginButton(Context context) {
        super(context);
        init();
    }

    public FacebookLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FacebookLoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        if (getText() == null || getText().length() == 0) {
            setText("Log in with Facebook");
        }
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        mReadPermissions = permissions == null ? Collections.<String>emptyList() : new ArrayList<String>(permissions);
    }

    public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
        mUserInfoChangedCallback = callback;
    }

    /**
     * Uses the active session when it is open; otherwise opens it for reading with the read
     * permissions, which shows the sign-in screen unless a token is cached.
     */
    public void login() {
        Session session = Session.getActiveSession();
        if (session == null || session.getState() == SessionState.CLOSED
                || session.getState() == SessionState.CLOSED_LOGIN_FAILED) {
            session = new Session(getContext());
            Session.setActiveSession(session);
        }
        if (session.isOpened()) {
            session.addCallback(mStatusCallback);
            fetchUserInfo(session);
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            reportError();
            return;
        }
        session.openForRead(new Session.OpenRequest(activity)
                .setPermissions(mReadPermissions)
                .setCallback(mStatusCallback));
    }

    private void fetchUserInfo(final Session session) {
        if (session == mUserInfoSession) {
            return;
        }
        mUserInfoSession = session;
        Request.newMeRequest(session, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, Response response) {
                if (user != null && response.getError() == null) {
                    if (mUserInfoChangedCallback != null) {
                        mUserInfoChangedCallback.onUserInfoFetched(user);
                    }
                } else {
                    // A later login may ask again.
                    mUserInfoSession = null;
                    reportError();
                }
            }
        }).executeAsync();
    }

    private void reportError() {
        if (mUserInfoChangedCallback != null) {
            mUserInfoChangedCallback.onUserInfoFetcheError();
        }
    }

    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
