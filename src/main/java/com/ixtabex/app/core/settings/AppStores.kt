/*
 * Opens named SharedPreferences files in private mode and wraps each in a typed store. Instance
 * methods use the Context held by AppStores, while the queue store is built from a Context passed
 * in, so no instance is needed.
 */
package com.ixtabex.app.core.settings

import android.content.Context
import com.ixtabex.app.settings.api.ImageCacheState
import com.ixtabex.app.settings.impl.DefaultImageCacheState
import com.ixtabex.app.settings.impl.ImageCacheSettings
import com.ixtabex.app.settings.impl.SharedPrefsKeyValueStore
import com.ixtabex.app.flow.files2.foundation.FolderStore
import com.ixtabex.app.flow.files2.foundation.PreferenceQueueStore

/**
 * Provides the repository of global app stores/caches
 */
class AppStores(private val context: Context) {

    companion object {
        /**
         * Lives in the companion so a queue store can be built from any Context without creating
         * AppStores.
         */
        fun createQueueStore(context: Context): PreferenceQueueStore {
            val queueStore = openPreferences(context, "queue_store.store")
            return PreferenceQueueStore(queueStore)
        }

        /**
         * Every store goes through here. MODE_PRIVATE keeps the named file readable only by this
         * app, and the file is wrapped in a SharedPrefsKeyValueStore.
         */
        private fun openPreferences(context: Context, name: String): SharedPrefsKeyValueStore {
            val mode = Context.MODE_PRIVATE
            return SharedPrefsKeyValueStore(context.getSharedPreferences(name, mode))
        }
    }

    fun createDevicesStore(): ImageCacheState {
        return DefaultImageCacheState(openPreferences(context, "devices.store"))
    }

    fun createDeveloperStore(): ImageCacheSettings {
        return ImageCacheSettings(openPreferences(context, "developer.store"))
    }

    fun createRatingStore(): RatingStore {
        return RatingStore(openPreferences(context, "developer.store"))
    }

    fun createFilesCacheStore(): FolderStore {
        return FolderStore(openPreferences(context, "files_cache_store.store"))
    }

}
