/*
 * Keeps the download queue and its device SKU under two separate keys in a KeyValueStore. save()
 * writes both, while load() and loadDeviceSku() read them back independently, passing an empty
 * list and an empty string as their defaults.
 */
package com.ixtabex.app.flow.files2.foundation

import com.google.gson.reflect.TypeToken
import com.ixtabex.app.flow.files2.content.adapter.FileModel
import com.ixtabex.app.settings.api.KeyValueStore

class PreferenceQueueStore(private val store: KeyValueStore) : QueueStore {

    private val queueKey = "key_queue"
    private val skuKey = "key_device_sku"

    override fun save(files: MutableList<FileModel>, deviceSku: String) {
        saveQueue(files)
        store.putString(skuKey, deviceSku)
    }

    override fun load(): List<FileModel> {
        // The TypeToken keeps List<FileModel>, so the elements deserialize as FileModel.
        return store.getObject(queueKey, QueueType().type, emptyList<FileModel>())
    }

    override fun loadDeviceSku(): String {
        return store.getString(skuKey, "")
    }

    override fun clear() {
        store.clear()
    }

    private fun saveQueue(queue: MutableList<FileModel>) {
        store.putObject(queueKey, queue)
    }

    private class QueueType : TypeToken<List<FileModel>>()
}
