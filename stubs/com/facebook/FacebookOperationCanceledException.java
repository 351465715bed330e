// Stand-in for the Facebook SDK 3.x FacebookOperationCanceledException: the person cancelled the
// stand-in's sign-in or permission screen, or its request dialog.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
