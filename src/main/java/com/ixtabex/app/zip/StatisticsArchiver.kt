/*
 * Copies two named statistics files from a device into the local cache and zips them into one
 * timestamped archive. Once zipping succeeds it deletes the copies both locally and on the device.
 * All work runs on a background thread started by archiveFiles, and collectFile fills the list
 * that the zip step reads.
 */
package com.ixtabex.app.zip

import android.content.Context
import com.ixtabex.app.flow.device.api2.Device
import com.ixtabex.app.flow.device.api2.model.RemoteFile
import com.ixtabex.app.flow.files2.content.LocalFileStore
import org.jetbrains.anko.doAsync
import java.io.File

class StatisticsArchiver(context: Context, val device: Device) {

    private val fileCache: LocalFileStore = LocalFileStore.create(context, device)

    fun archiveFiles() {
        // archiveFiles returns before any of this work finishes.
        doAsync {
            val remoteFiles = device.settings.listFiles()
            val infoFile = remoteFiles.firstOrNull { it.name == "info.stt" }
            val journalFile = remoteFiles.firstOrNull { it.name == "jrnl.stt" }

            val filesForZip = ArrayList<File>()

            collectFile(filesForZip, infoFile)
            collectFile(filesForZip, journalFile)

            // If neither file exists or both are empty, no archive is created.
            if (filesForZip.isNotEmpty()) {
                val appDir = fileCache.getCacheFile("zip_${System.currentTimeMillis()}.zip")

                val absolutePaths = filesForZip.map { it.absolutePath }
                val zippedSuccess = ZipUtils.zipFiles(absolutePaths.toTypedArray(), appDir.absolutePath)

                // Deleting only after a successful zip means a failed zip leaves every file in
                // place on both sides.
                if (zippedSuccess) {
                    filesForZip.forEach { file ->
                        file.delete()
                        device.settings.deleteFile(file.name)
                    }
                }
            }
        }
    }

    private fun collectFile(files: MutableList<File>, remoteFile: RemoteFile?) {
        remoteFile?.let {
            // A zero-size device file is skipped without downloading, and so is one whose download
            // returns null.
            if (it.size != 0L) {
                val file = fileCache.downloadRemoteFile(device.settings, it)
                file?.let { files.add(file) }
            }
        }
    }

}
