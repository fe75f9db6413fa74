/*
 * Request codes for activity results and permission callbacks; 1003 is also written directly into
 * AccountPicker's annotation.
 */
package com.ixtabex.app.flow.livestream.youtube.account

enum class RequestCode(val code: Int) {
    REQUEST_ACCOUNT_PICKER(1000),
    REQUEST_AUTHORIZATION(1001),
    REQUEST_GOOGLE_PLAY_SERVICES(1002),
    REQUEST_PERMISSION_GET_ACCOUNTS(1003),
    REQUEST_AUTHORIZATION_ADDITIONAL(1004);
}
