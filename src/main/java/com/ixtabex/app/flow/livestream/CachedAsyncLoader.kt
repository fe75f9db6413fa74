/*
 * Keeps the last delivered loader result and replays it on each start, so the background load runs
 * only while nothing has been cached.
 */
package com.ixtabex.app.flow.livestream

import android.content.Context
import androidx.loader.content.AsyncTaskLoader

abstract class CachedAsyncLoader<T>(context: Context) : AsyncTaskLoader<T>(context) {

    private var cachedResult: T? = null

    override fun deliverResult(data: T?) {
        cachedResult = data

        if (isStarted) {
            super.deliverResult(data)
        }
    }

    override fun onStartLoading() {
        cachedResult?.run {
            deliverResult(this)
        }
            ?: forceLoad()
    }
}
