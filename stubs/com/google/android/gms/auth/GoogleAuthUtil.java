// Stand-in for Play services' com.google.android.gms.auth.GoogleAuthUtil (play-services-auth), as
// the Google API client's GoogleAccountCredential calls it: no real sign-in. An account known to
// the phone's AccountManager (type com.google) gets a token "stand-in:<account name>" for any
// scope; an unknown account is refused. invalidateToken forgets nothing (tokens are not stored).
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    public static final String TOKEN_PREFIX = "stand-in:";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (account.name.equals(accountName)) return TOKEN_PREFIX + accountName;
        }
        throw new GoogleAuthException("BadUsername");
    }

    public static void invalidateToken(Context context, String token) {
    }
}
