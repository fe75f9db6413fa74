package com.ixtabex.app.flow.files2.foundation

import com.ixtabex.app.flow.files2.content.adapter.FileModel

/**
 * Persistence for the download queue. save() receives the full list each time, with the SKU of
 * the device it comes from; load() and loadDeviceSku() give them back after a restart.
 */
interface QueueStore {
    fun save(files: MutableList<FileModel>, deviceSku: String = "")
    fun load(): List<FileModel>
    fun loadDeviceSku(): String
    fun clear()
}
