/*
 * Presents the LocalFileStore cache as a RemoteFileSource, so cached folders and files take part
 * in merging and deletion like any other source; every call delegates straight to the store.
 */
package com.ixtabex.app.flow.files2.content

import com.ixtabex.app.flow.device.api2.model.RemoteFile
import com.ixtabex.app.flow.device.api2.model.RemoteFolder
import com.ixtabex.app.flow.files2.content.filtration.FileOrigin

class LocalFileSource(private val cacheManager: LocalFileStore) : RemoteFileSource {

    override fun getFolders(): List<RemoteFolder> = cacheManager.listFolders()

    override fun getFiles(folder: RemoteFolder): List<RemoteFile> = cacheManager.listFiles2(folder)

    /**
     * Never reports REMOTE: a file the store holds is LOCAL, anything else is NONE.
     */
    override fun getFileOrigin(folder: RemoteFolder, file: RemoteFile): FileOrigin =
        when (cacheManager.hasFile(folder, file)) {
            true -> FileOrigin.LOCAL
            else -> FileOrigin.NONE
        }

    override fun deleteFile(folder: RemoteFolder, file: RemoteFile): Boolean = cacheManager.deleteFile(folder, file)

    override fun deleteFolder(folder: RemoteFolder): Boolean = cacheManager.deleteFolder(folder)
}
