/*
 * Extension functions on Activity that read and write single values in the default
 * SharedPreferences. Every writer opens an editor and commits through apply().
 */
package app.prefs

import android.app.Activity
import android.content.SharedPreferences
import android.preference.PreferenceManager

private fun Activity.getSharedPrefs(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)

fun Activity.setString(
    key: String,
    value: String
) = getSharedPrefs().edit().putString(key, value).apply()

/**
 * The !! cannot fail on a missing key, because getString then returns defaultValue, which is
 * non-null.
 */
fun Activity.getString2(
    key: String,
    defaultValue: String = ""
): String = getSharedPrefs().getString(key, defaultValue)!!

fun Activity.remove2(
    key: String
) = getSharedPrefs().edit().remove(key).apply()

fun Activity.setInt(
    key: String,
    value: Int
) = getSharedPrefs().edit().putInt(key, value).apply()

/**
 * A missing key yields -1 unless the caller passes another default.
 */
fun Activity.getInt2(
    key: String,
    defaultValue: Int = -1
): Int = getSharedPrefs().getInt(key, defaultValue)
