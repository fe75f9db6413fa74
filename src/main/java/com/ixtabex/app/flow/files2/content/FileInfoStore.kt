/*
 * Keeps one JSON sidecar per media file under deviceDir/folder, named from removeExtension's
 * result plus ".info". saveInfo writes a serialized FileModel there, readLastModified prefers its
 * creationDate over the file system timestamp, and deleteInfo removes it. All three share the path
 * rule in infoFileFor, so a sidecar is found only when the folder and file name match the ones
 * used when it was saved.
 */
package com.ixtabex.app.flow.files2.content

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.ixtabex.app.flow.files2.content.adapter.FileModel
import com.ixtabex.app.flow.files2.foundation.removeExtension
import com.ixtabex.app.util.AppLogger
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class FileInfoStore {

    /**
     * For folder "DCIM" and name "clip.mp4", the path is deviceDir/DCIM/ followed by
     * removeExtension("clip.mp4") plus ".info".
     */
    private fun infoFileFor(directory: File, folder: String, fileName: String): File {
        val infoDir = File(directory, folder)
        val keyName = fileName.removeExtension() + ".info"
        return File(infoDir, keyName)
    }

    fun deleteInfo(deviceDir: File, folderName: String, fileName: String) {
        val file = infoFileFor(deviceDir, folderName, fileName)
        if (file.exists()) {
            file.delete()
        }
    }

    /**
     * Falls back to the file's own timestamp when there is no sidecar, when it is empty, or when
     * its JSON does not parse; parse errors are logged, not thrown.
     */
    fun readLastModified(deviceDir: File, folderName: String, file: File): Long {
        var result = file.lastModified()

        val fileName = file.name
        val infoFile = infoFileFor(deviceDir, folderName, fileName)
        if (infoFile.exists()) {
            val json = infoFile.readText()
            if (json.isNotEmpty()) {
                try {
                    var fileModel = Gson().fromJson(json, FileModel::class.java)
                    result = fileModel.file.creationDate
                } catch (ex: JsonParseException) {
                    AppLogger.YKN.error(ex.localizedMessage ?: "")
                }
            }
        }

        return result
    }

    /**
     * Write failures are logged and swallowed, so callers get no signal that the sidecar was not
     * written.
     */
    fun saveInfo(deviceDir: File, fileModel: FileModel) {
        val file = infoFileFor(deviceDir, fileModel.folder.name, fileModel.file.name)
        try {
            if (!file.exists()) file.createNewFile()
            // Overwritten on each save, so the file holds the one JSON object that is read back.
            val fileOutputStream = FileOutputStream(file, false)
            val json = Gson().toJson(fileModel) + System.getProperty("line.separator")
            fileOutputStream.use { it.write(json.toByteArray()) }
        } catch (ex: IOException) {
            AppLogger.YKN.error(ex.localizedMessage ?: "")
        }
    }
}
