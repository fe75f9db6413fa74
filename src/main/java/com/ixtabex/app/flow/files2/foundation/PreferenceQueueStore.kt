package com.ixtabex.app.flow.files2.foundation

import com.ixtabex.app.flow.files2.content.adapter.FileModel
import com.ixtabex.app.settings.api.KeyValueStore

/**
 * Stores the whole queue as one object under a single key.
 */
class PreferenceQueueStore(private val store: KeyValueStore) : QueueStore {

    private val queueKey = "key_queue"

    override fun save(files: MutableList<FileModel>) {
        // Overwrites any previously saved queue.
        saveQueue(files)
    }

    override fun clear() {
        store.clear2()
    }

    private fun saveQueue(queue: MutableList<FileModel>) {
        store.putObject(queueKey, queue)
    }
}
