/*
 * Routes file access and deletion for one device between a LocalFileStore cache and, when built by
 * create, a remote device file system source. Paths, Files and content Uris always come from the
 * LocalFileStore, while deletions go to the source registered for the requested FileOrigin. The
 * private constructor leaves the companion factories to decide which sources exist, and
 * newFileList hands all of them to a MergedFileList.
 */
package com.ixtabex.app.flow.files2.content

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import com.ixtabex.app.flow.device.api2.Device
import com.ixtabex.app.flow.device.api2.DeviceEssential
import com.ixtabex.app.flow.files2.content.adapter.FileModel
import com.ixtabex.app.flow.files2.content.adapter.FolderItem
import com.ixtabex.app.flow.files2.content.filtration.FileOrigin
import java.io.File

class FileSourceRouter private constructor(
    private val cacheManager: LocalFileStore,
    private val sourcesByOrigin: Map<FileOrigin, RemoteFileSource>
) {

    fun newFileList(callbacks: FileListCallbacks) = MergedFileList(sourcesByOrigin.values, callbacks)

    fun getFileUri(context: Context, fileModel: FileModel): Uri = Uri.parse("file://" + cacheManager.getFilePath(fileModel))

    fun getFile(fileModel: FileModel): File = cacheManager.getModelFile(fileModel)

    /**
     * FileProvider only resolves this authority if the manifest declares a provider named with the
     * package name plus ".provider" whose paths cover the cached file.
     */
    fun getProviderUri(context: Context, fileModel: FileModel): Uri = FileProvider.getUriForFile(
        context,
        context.applicationContext.packageName + ".provider",
        cacheManager.getModelFile(fileModel)
    )

    /**
     * BOTH deletes locally first and stops if that fails, so the remote copy is kept after a
     * failed local delete; an origin with no registered source, such as REMOTE on a
     * createLocalOnly router, counts as success.
     */
    fun deleteFile(file: FileModel, fileOrigin: FileOrigin): Boolean =
        if (fileOrigin == FileOrigin.BOTH) deleteFile(file, FileOrigin.LOCAL) && deleteFile(file, FileOrigin.REMOTE)
        else sourcesByOrigin[fileOrigin]?.deleteFile(file.folder, file.file) ?: true

    /**
     * Same BOTH and missing-source rules as deleteFile.
     */
    fun deleteFolder(folder: FolderItem, fileOrigin: FileOrigin): Boolean =
        if (fileOrigin == FileOrigin.BOTH) deleteFolder(folder, FileOrigin.LOCAL) && deleteFolder(folder, FileOrigin.REMOTE)
        else sourcesByOrigin[fileOrigin]?.deleteFolder(folder.folder) ?: true

    companion object {
        fun create(context: Context, device: Device): FileSourceRouter {
            val cacheManager = LocalFileStore.create(context, device)
            val sources = mapOf(
                FileOrigin.REMOTE to RemoteFileSource2(device.fileSystem),
                FileOrigin.LOCAL to LocalFileSource(cacheManager)
            )

            return FileSourceRouter(cacheManager, sources)
        }

        fun createLocalOnly(context: Context, deviceEssential: DeviceEssential): FileSourceRouter {
            val cacheManager = LocalFileStore.create(context, deviceEssential)
            val sources = mapOf(FileOrigin.LOCAL to LocalFileSource(cacheManager))

            return FileSourceRouter(cacheManager, sources)
        }
    }
}
