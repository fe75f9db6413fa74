/*
 * Background loader that builds a disk image cache over the app cache directory and passes it,
 * with a service from ApiService.createService(), to the zipper. It returns RemoteResult(true,
 * null) once zipDeviceImages returns, without inspecting what the zipper did.
 */
package com.ixtabex.app.flow.developer

import android.content.Context
import com.ixtabex.app.catalog.cache.DiskImageCache
import com.ixtabex.app.device.image.DeviceImageZipper
import com.ixtabex.app.flow.livestream.CachedAsyncLoader
import com.ixtabex.app.net.ApiService
import com.ixtabex.app.net.RemoteResult

/**
 * Runs the device image zipper over the cache directory
 */
class CacheClearTask(context: Context) : CachedAsyncLoader<RemoteResult<Boolean>>(context) {

    override fun loadInBackground(): RemoteResult<Boolean> {
        val diskCache = DiskImageCache(context.cacheDir)
        val zipper = DeviceImageZipper(ApiService.createService())
        zipper.zipDeviceImages(diskCache, context.cacheDir)
        return RemoteResult(true, null)
    }
}
