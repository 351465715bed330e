// Stand-in for the Facebook SDK 3.x FacebookAuthorizationException: a sign-in that was refused.
// The stand-in's own screen reports a cancel as FacebookOperationCanceledException instead.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {

    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
