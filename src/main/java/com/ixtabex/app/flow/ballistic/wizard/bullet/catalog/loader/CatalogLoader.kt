/*
 * Base loader that keeps the last catalog list and replays it on restart instead of reading again;
 * subclasses supply only the background read.
 */
package com.ixtabex.app.flow.ballistic.wizard.bullet.catalog.loader

import android.content.Context
import androidx.loader.content.AsyncTaskLoader
import com.ixtabex.app.flow.ballistic.model.BulletInfo

abstract class CatalogLoader(context: Context) : AsyncTaskLoader<List<BulletInfo>>(context) {

    private var pendingItems: List<BulletInfo>? = null

    override fun deliverResult(data: List<BulletInfo>?) {
        // Stored even while stopped, so onStartLoading can deliver it later.
        pendingItems = data
        if (isStarted) {
            super.deliverResult(data)
        }
    }

    override fun onStartLoading() {
        if (pendingItems != null) {
            deliverResult(pendingItems)
        } else {
            // A new read starts only when nothing is cached, including after a null result.
            forceLoad()
        }
    }
}
