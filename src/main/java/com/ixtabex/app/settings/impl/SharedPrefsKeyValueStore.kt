/*
 * Implements KeyValueStore over one SharedPreferences instance and creates a new Gson instance for
 * each object read or write.
 */
package com.ixtabex.app.settings.impl

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.ixtabex.app.settings.api.KeyValueStore
import java.lang.reflect.Type

/**
 * [KeyValueStore] backed by [SharedPreferences]; objects are stored as JSON strings.
 */
class SharedPrefsKeyValueStore(private val preferences: SharedPreferences) : KeyValueStore {

    override fun getInt(key: String, defaultValue: Int): Int {
        return preferences.getInt(key, defaultValue)
    }

    override fun putInt(key: String, value: Int) {
        // apply updates the in-memory preferences at once and writes to disk asynchronously; every
        // put method here and clear do the same.
        preferences.edit().putInt(key, value).apply()
    }

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return preferences.getBoolean(key, defaultValue)
    }

    override fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    override fun getString(key: String, defaultValue: String): String {
        return preferences.getString(key, defaultValue)
    }

    override fun putString(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    override fun putObject(key: String, o: Any) {
        preferences.edit()
                .putString(key, Gson().toJson(o))
                .apply()
    }

    override fun <T> getObject(key: String, type: Type, o: T): T {
        var result = o
        // Without the key, Gson is never called and the given default o is returned as is.
        if (preferences.contains(key)) {
            try {
                val string = preferences.getString(key, null)
                result = Gson().fromJson(string, type)
            } catch (ignore: JsonSyntaxException) {
                // unparsable value: the given default is returned
            }
        }
        return result
    }

    override fun <T> getObject(key: String, clazz: Class<T>, o: T): T {
        // Unlike the Type overload, this one does not catch a JsonSyntaxException from Gson, so
        // the exception reaches the caller.
        return if (preferences.contains(key)) {
            Gson().fromJson(preferences.getString(key, null), clazz)
        } else o
    }

    override fun clear() {
        // Removes every key in the preferences instance in a single edit.
        preferences.edit().clear().apply()
    }
}
