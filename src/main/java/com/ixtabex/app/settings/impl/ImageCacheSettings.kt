/*
 * Reads and writes two image-cache settings through a KeyValueStore: a cache size that defaults to
 * 100 and a needed flag that defaults to false.
 */
package com.ixtabex.app.settings.impl

import com.ixtabex.app.settings.api.KeyValueStore

class ImageCacheSettings(private val store: KeyValueStore) {

    private val cacheSizeKey = "key_cache"
    private val neededKey = "key_is_needed"

    fun getCacheSize() = store.getInt(cacheSizeKey, 100)

    fun setCacheSize(value: Int) = store.putInt(cacheSizeKey, value)

    fun isNeeded() = store.getBoolean(neededKey, false)

    fun setNeeded(value: Boolean) = store.putBoolean(neededKey, value)
}
