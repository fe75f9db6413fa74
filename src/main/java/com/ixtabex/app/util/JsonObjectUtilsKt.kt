/*
 * Gson JsonObject getters that log every lookup at error level and return -1, -1 or "" when the
 * key is absent.
 */
package com.ixtabex.app.util

import android.util.Log
import com.google.gson.JsonElement
import com.google.gson.JsonObject

fun JsonObject.getInt(key: String): Int = informativeGet(key)?.asInt?: -1

fun JsonObject.getLong(key: String): Long = informativeGet(key)?.asLong?: -1

fun JsonObject.getString(key: String): String = informativeGet(key)?.asString?: ""

// Logcat helper
private fun JsonObject.informativeGet(key: String): JsonElement? {
    val element = get(key)
    Log.e("Element", "informativeGet: key $key; element $element")
    return element
}
