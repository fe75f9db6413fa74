// Stand-in for the Facebook SDK's FacebookException (plain stand-in for Facebook sign-in).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
