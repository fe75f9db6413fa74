/*
 * Reports an empty file list and returns false for every download and delete; downloadFile never
 * calls the listener.
 */
package com.ixtabex.app.fake.device

import com.ixtabex.app.flow.device.api2.RemoteFileService
import com.ixtabex.app.flow.device.api2.model.RemoteFile

class StubFileList : RemoteFileService {

    override fun listFiles(): List<RemoteFile> = ArrayList()

    override fun downloadFile(remoteFile: RemoteFile, listener: RemoteFileService.StreamReader): Boolean = false

    override fun deleteFile(fileName: String): Boolean = false
}
