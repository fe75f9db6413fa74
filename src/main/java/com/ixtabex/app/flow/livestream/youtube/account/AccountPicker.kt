/*
 * Checks the GET_ACCOUNTS permission and reads the result of an account picker, reporting both
 * through AccountListener. checkAccountPermission either calls onAccountsPermissionGranted at once
 * or asks EasyPermissions to request the permission under code 1003. Through the matching
 * @AfterPermissionGranted annotation, EasyPermissions can call the method again after a grant.
 * handleResult turns a picker result Intent into a GoogleAccount.
 */
package com.ixtabex.app.flow.livestream.youtube.account

import android.accounts.AccountManager
import android.app.Activity
import android.content.Context
import android.content.Intent

import com.ixtabex.app.R

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class AccountPicker(
    context: Context,
    private val accountListener: AccountListener
) {
    interface AccountListener {
        fun onAccountsPermissionGranted()
        fun onAccountPicked(account: GoogleAccount)
    }

    @AfterPermissionGranted(1003)
    fun checkAccountPermission(activity: Activity) {
        if (EasyPermissions.hasPermissions(activity, android.Manifest.permission.GET_ACCOUNTS)) {
            accountListener.onAccountsPermissionGranted()
        } else {
            EasyPermissions.requestPermissions(
                activity,
                activity.getString(R.string.Restreaming_Preconditions_NeedAccountPermission),
                RequestCode.REQUEST_PERMISSION_GET_ACCOUNTS.code,
                android.Manifest.permission.GET_ACCOUNTS
            )
        }
    }

    /**
     * Nothing is reported when data is null or has no account name extra. Otherwise the picked
     * name becomes a GoogleAccount whose URL and id fields are null.
     */
    fun handleResult(data: Intent?) {
        data?.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)?.let {
            accountListener.onAccountPicked(GoogleAccount(it))
        }
    }
}
