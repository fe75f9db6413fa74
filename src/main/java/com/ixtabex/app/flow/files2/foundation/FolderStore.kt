/*
 * Stores the folder list as one object under a single key and always reads and writes it whole.
 * Each update method loads the full list, replaces matching entries in place inside the folders'
 * files lists, then writes everything back. Entries that match nothing are left alone, and nothing
 * is ever added.
 */
package com.ixtabex.app.flow.files2.foundation

import com.google.gson.reflect.TypeToken
import com.ixtabex.app.flow.device.api2.model.RemoteFile
import com.ixtabex.app.flow.files2.content.FileEntryStore
import com.ixtabex.app.flow.files2.content.adapter.FileModel
import com.ixtabex.app.flow.files2.content.adapter.FolderItem
import com.ixtabex.app.settings.api.KeyValueStore
import java.io.File

class FolderStore(private val store: KeyValueStore) : FileEntryStore {

    private val storageKey = "key_folders"

    override fun getFileEntries(): MutableList<FolderItem> {
        // The TypeToken carries the full generic type, so the elements come back as FolderItem.
        return store.getObject(storageKey, FolderListType().type, mutableListOf())
    }

    override fun setFileEntries(folders: List<FolderItem>) {
        store.putObject(storageKey, folders)
    }

    /**
     * Matches by FileModel equality and rewrites the entry as .mp4, with the local file's
     * modification time and length, so "a.avi" becomes "a.mp4".
     */
    override fun addCachedFile(file: FileModel, rawFile: File) {
        val folders = getFileEntries()

        folders.forEach { folder ->
            val index = folder.files.indexOf(file)
            // This skips only the current folder.
            if (index == -1) return@forEach

            val oldFile = folder.files[index]
            val mp4Name = "${oldFile.file.name.removeExtension()}.mp4"

            val newRemote = RemoteFile(mp4Name, rawFile.lastModified(), rawFile.length())
            val newFile = FileModel(newRemote, oldFile.fileOrigin, oldFile.folder)

            folder.files[index] = newFile
        }

        setFileEntries(folders)
    }

    override fun addFile(fileToUpdate: FileModel) {
        val folders = getFileEntries()
        folders.forEach {
            // Matches on the RemoteFile alone, so an entry whose origin or folder differ is still
            // replaced.
            val index = it.files.indexOfFirst { file -> file.file == fileToUpdate.file }
            if (index != -1) {
                it.files[index] = fileToUpdate
            }
        }
        setFileEntries(folders)
    }

    override fun clear() {
        store.clear()
    }

    private class FolderListType : TypeToken<MutableList<FolderItem>>()
}
