package com.ixtabex.app.flow.files2.content

import com.ixtabex.app.flow.files2.content.adapter.FolderItem

/**
 * Callbacks from the file list to its host: new data, selection change, refresh and empty result.
 */
interface FileListCallbacks {
    fun showFiles(dataset: List<FolderItem>)
    fun onSelectionChanged()
    fun onRefresh()
    fun onEmpty()
}
