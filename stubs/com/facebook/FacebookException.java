// Stand-in for the Facebook SDK 3.x FacebookException: the base of the stand-in's errors.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
