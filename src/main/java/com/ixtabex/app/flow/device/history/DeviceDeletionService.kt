/*
 * Runs in the background to finish device deletions: it reads the history entries flagged as
 * deleted, clears their local files and then drops them from the history.
 */
package com.ixtabex.app.flow.device.history

import android.app.IntentService
import android.content.Context
import android.content.Intent
import com.ixtabex.app.flow.files2.content.LocalFileStore

class DeviceDeletionService : IntentService("DeviceDeletionService") {

    init {
        // If the process dies before onHandleIntent returns, the intent is delivered again, so the
        // pending deletion is retried.
        setIntentRedelivery(true)
    }

    override fun onHandleIntent(intent: Intent?) {
        val history = DevicesHistory.getInstance(this)
        val toDelete = history.getItemsToDelete()
        // Files are cleared before the entries are removed; if this step is interrupted, the items
        // stay flagged and are found again on the next run.
        toDelete.forEach { LocalFileStore(this, it).clearAll() }
        history.delete(toDelete)
    }

    companion object {
        fun start(context: Context) {
            context.startService(Intent(context, DeviceDeletionService::class.java))
        }
    }

}
