// Stand-in for the Facebook SDK's LoginResult (plain stand-in for Facebook sign-in; the app reads nothing from it).
package com.facebook.login;

public final class LoginResult {
}
