/*
 * Describes typed key-value storage. Each getter takes a fallback value, objects are read back by
 * a reflective Type or a Class, and clear empties the whole store.
 */
package com.ixtabex.app.settings.api

import java.lang.reflect.Type

interface KeyValueStore {
    fun putInt(key: String, value: Int)

    fun getInt(key: String, defaultValue: Int): Int

    fun putBoolean(key: String, value: Boolean)

    fun getBoolean(key: String, defaultValue: Boolean): Boolean

    fun getString(key: String, defaultValue: String): String

    fun putString(key: String, value: String)

    fun <T> getObject(key: String, type: Type, o: T): T

    fun putObject(key: String, o: Any)

    fun <T> getObject(key: String, clazz: Class<T>, o: T): T

    fun clear()
}
