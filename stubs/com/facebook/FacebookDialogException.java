// Stand-in for the Facebook SDK 3.x FacebookDialogException: a WebDialog that could not complete.
package com.facebook;

public class FacebookDialogException extends FacebookException {

    public FacebookDialogException(String message) {
        super(message);
    }
}
