package com.ixtabex.app.flow.files2.content

import com.ixtabex.app.flow.device.api2.model.RemoteFile
import com.ixtabex.app.flow.device.api2.model.RemoteFolder
import com.ixtabex.app.flow.files2.content.filtration.FileOrigin

/**
 * Read access to a device's remote folders and files, including where each file came from.
 */
interface RemoteFileSource {
    fun getFolders(): List<RemoteFolder>
    fun getFiles(folder: RemoteFolder): List<RemoteFile>
    fun hasFile(folder: RemoteFolder, file: RemoteFile): Boolean
    fun getFileOrigin(folder: RemoteFolder, file: RemoteFile): FileOrigin
    fun hasFolder(folder: RemoteFolder): Boolean
}
