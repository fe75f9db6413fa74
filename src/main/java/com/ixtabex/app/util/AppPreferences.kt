/*
 * Typed wrapper over the default SharedPreferences: each flag has a fixed key and reads as false
 * when unset, and setters write asynchronously with apply. Version checks turn a dotted version
 * into an integer by dropping the dots, so "2.4.1" becomes 241, and isNewerThanStoredVersion
 * compares that with the value saved by storeClearDevicesVersion, which starts at 0.
 */
package com.ixtabex.app.util

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

class AppPreferences(private val context: Context) {

    private val brokenConfigAlertKey = "broken_config_alert"
    private val needClearDevicesKey = "needClearDevices"
    private val needRealmCopyKey = "needRealmCopy"
    private val needRealmCopyDefault = false
    private val whatsNewFirstRunKey = "pref_whats_new_dialog_first_running"
    private val locationAlertShownKey = "pref_location_alert_shown"
    private val privacyPolicyAcceptedKey = "privacy_policy_accepted"

    /**
     * The getter reads preferences only when called, after construction, so declaring it above the
     * preferences field is fine.
     */
    var isPrivacyPolicyAccepted: Boolean
        get() = preferences.getBoolean(privacyPolicyAcceptedKey, false)
        set(value) = preferences.edit().putBoolean(privacyPolicyAcceptedKey, value).apply()

    private val preferences: SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    var isBrokenConfigAlert: Boolean
        get() =  preferences.getBoolean(brokenConfigAlertKey, false)
        set(value) = preferences.edit().putBoolean(brokenConfigAlertKey, value).apply()

    var isWhatsNewFirstRun: Boolean
        get() = preferences.getBoolean(whatsNewFirstRunKey, false)
        set(value) = preferences.edit().putBoolean(whatsNewFirstRunKey, value).apply()

    /**
     * Read-only here; clearNeedRealmCopy is the only writer in this class.
     */
    val isNeedRealmCopy: Boolean
        get() = preferences.getBoolean(needRealmCopyKey, needRealmCopyDefault)

    fun setLocationAlertShown(value: Boolean) =
        preferences.edit().putBoolean(locationAlertShownKey, value).apply()

    fun clearNeedRealmCopy() =
        preferences.edit().putBoolean(needRealmCopyKey, false).apply()

    fun isNewerThanStoredVersion(appVersion: String): Boolean {
        // Any non-digit part, such as "2.4.1-beta", makes this null and the result false.
        val version = appVersion.replace(".", "").toIntOrNull()
        return if (version != null) {
            val currentStoredVersion = preferences.getInt(needClearDevicesKey, 0)
            version > currentStoredVersion
        } else {
            false
        }
    }

    fun storeClearDevicesVersion(appVersion: String) {
        // An unparseable version leaves the stored value unchanged.
        val version = appVersion.replace(".", "").toIntOrNull()?: return
        preferences.edit().putInt(needClearDevicesKey, version).apply()
    }
}
