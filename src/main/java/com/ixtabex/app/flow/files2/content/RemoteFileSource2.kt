package com.ixtabex.app.flow.files2.content

import com.ixtabex.app.flow.device.api2.DeviceFileSystem
import com.ixtabex.app.flow.device.api2.model.RemoteFile
import com.ixtabex.app.flow.device.api2.model.RemoteFolder
import com.ixtabex.app.flow.files2.content.filtration.FileOrigin
import com.ixtabex.app.flow.files2.foundation.removeExtension

class RemoteFileSource2(private val fileManager: DeviceFileSystem) : RemoteFileSource {

    /**
     * Caches each folder's listing, so the device is listed once per folder per instance.
     */
    private val filesMap = HashMap<RemoteFolder, List<RemoteFile>>()

    private val allFolders by lazy {
        fileManager.listFolders()
    }

    override fun getFolders(): List<RemoteFolder> = allFolders

    override fun getFiles(folder: RemoteFolder): List<RemoteFile> = when (filesMap.containsKey(folder)) {
        true -> filesMap[folder]!!
        else -> fileManager.listFiles(folder).also { filesMap[folder] = it }
    }

    /**
     * Returns NONE for any folder that getFiles has not cached yet.
     */
    override fun getFileOrigin(folder: RemoteFolder, file: RemoteFile): FileOrigin =
        when (filesMap[folder]?.contains(file)) {
            true -> FileOrigin.REMOTE
            else -> FileOrigin.NONE
        }

    /**
     * Matches cached files by base name, ignoring extension. Without a match or a cached listing
     * it returns true and never calls the device's deleteFile.
     */
    override fun deleteFile(folder: RemoteFolder, file: RemoteFile): Boolean = when {
        filesMap[folder]?.any {
            it.name.removeExtension() == file.name.removeExtension()
        } == true -> fileManager.deleteFile(folder.name, file.name)
        else -> true
    }

    /**
     * Calls deleteFolder with the folder name only when the folder appears in the one-time listing;
     * otherwise it returns true.
     */
    override fun deleteFolder(folder: RemoteFolder): Boolean = when (allFolders.contains(folder)) {
        true -> fileManager.deleteFolder(folder.name)
        else -> true
    }
}
