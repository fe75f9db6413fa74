package com.ixtabex.app.flow.files2.content

import com.ixtabex.app.flow.device.api2.model.RemoteFile
import com.ixtabex.app.flow.device.api2.model.RemoteFolder
import com.ixtabex.app.flow.files2.content.filtration.FileOrigin

/**
 * Access to a device's remote folders and files, including where each file came from, and their deletion.
 */
interface RemoteFileSource {
    fun getFolders(): List<RemoteFolder>
    fun getFiles(folder: RemoteFolder): List<RemoteFile>
    fun deleteFile(folder: RemoteFolder, file: RemoteFile): Boolean
    fun getFileOrigin(folder: RemoteFolder, file: RemoteFile): FileOrigin
    fun deleteFolder(folder: RemoteFolder): Boolean
}
