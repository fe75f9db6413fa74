// Stand-in for Play services' com.google.android.gms.auth.GoogleAuthException (play-services-auth),
// thrown by GoogleAuthUtil and wrapped by the Google API client's GoogleAuthIOException.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
