package com.ixtabex.app.flow.files2.foundation

import com.ixtabex.app.flow.files2.content.adapter.FileModel

/**
 * Persistence for the download queue. save() receives the full list each time.
 */
interface QueueStore {
    fun save(files: MutableList<FileModel>)
    fun clear()
}
