package com.ixtabex.app.flow.files2.content

import com.ixtabex.app.flow.files2.content.adapter.FolderItem

/**
 * Callbacks from the file list to its host: new data, load failure, refresh and cancellation.
 */
interface FileListCallbacks {
    fun showFiles(dataset: List<FolderItem>)
    fun onLoadFailed()
    fun onRefresh()
    fun onLoadCancelled()
}
