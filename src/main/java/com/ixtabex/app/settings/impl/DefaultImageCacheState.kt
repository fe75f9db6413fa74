/*
 * Persists image-cache state in a KeyValueStore under three fixed keys. The list of images to load
 * is never held in memory: each add or remove reads the stored list, builds a new list and writes
 * it back whole.
 */
package com.ixtabex.app.settings.impl

import com.google.gson.reflect.TypeToken
import com.ixtabex.app.device.image.ImageToLoad
import com.ixtabex.app.settings.api.ImageCacheState
import com.ixtabex.app.settings.api.KeyValueStore

class DefaultImageCacheState(private val store: KeyValueStore) : ImageCacheState {

    private val timestampKey = "keyTimestamp"
    private val updateSetUpKey = "keyIsUpdateSetUp"
    private val notFetchedImagesKey = "keyNotFetchedImages"

    override var timestamp: Int
        get() {
            val timestamp = store.getInt(timestampKey, INIT_TIME_UNIX)
            // a stored 0 falls back to the initial timestamp
            return if (timestamp != 0) timestamp else INIT_TIME_UNIX
        }
        set(value) = store.putInt(timestampKey, value)

    override var isUpdateSetUp: Boolean
        get() = store.getBoolean(updateSetUpKey, false)
        set(value) = store.putBoolean(updateSetUpKey, value)

    override fun removeImageToLoad(imageToLoad: ImageToLoad) {
        // List.minus drops only the first equal element, so each call removes one copy of a
        // duplicated entry.
        saveImagesToLoad(imagesToLoad.minus(imageToLoad))
    }

    override val imagesToLoad: List<ImageToLoad>
        get() {
            // The TypeToken keeps the List's element type, so Gson can rebuild ImageToLoad objects
            // rather than generic maps.
            val clazz = object : TypeToken<List<ImageToLoad>>() {}.type
            return store.getObject(notFetchedImagesKey, clazz, emptyList())
        }

    override fun addImageToLoad(imageToLoad: ImageToLoad) {
        saveImagesToLoad(imagesToLoad.plus(imageToLoad))
    }

    private fun saveImagesToLoad(images: List<ImageToLoad>) {
        store.putObject(notFetchedImagesKey, images)
    }

    companion object {
        private const val INIT_TIME_UNIX = 1588602039
    }
}
