/*
 * Declares a store of folder entries that can be read, replaced wholesale or cleared, or extended
 * with single files, optionally paired with a cached local copy.
 */
package com.ixtabex.app.flow.files2.content

import com.ixtabex.app.flow.files2.content.adapter.FileModel
import com.ixtabex.app.flow.files2.content.adapter.FolderItem
import java.io.File

interface FileEntryStore {
    fun getFileEntries(): List<FolderItem>
    fun addFile(file: FileModel)
    fun addCachedFile(file: FileModel, cachedFile: File)
    fun setFileEntries(entries: List<FolderItem>)
    fun clear()
}
