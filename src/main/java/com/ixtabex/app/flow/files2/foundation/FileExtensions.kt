/*
 * Splits names at the last dot, classifies files by name suffix, flattens a selection into one
 * list, and builds the .mp4 entry an .avi turns into.
 */
package com.ixtabex.app.flow.files2.foundation

import com.ixtabex.app.flow.device.api2.model.RemoteFile
import com.ixtabex.app.flow.files2.content.adapter.FileModel
import com.ixtabex.app.flow.files2.content.adapter.FileSelection

/**
 * With no dot the whole name comes back, so "clip" stays "clip", while "a.b.avi" gives "a.b".
 */
fun String.removeExtension(): String {
    return this.substringBeforeLast(".")
}

/**
 * Also returns the whole name when it has no dot.
 */
fun String.getExtension(): String {
    return this.substringAfterLast(".")
}

/**
 * Folder contents come first, then every list in checkedFiles, and duplicates are kept.
 */
fun FileSelection.allFiles(withFolders: Boolean): MutableList<FileModel> {
    val result = mutableListOf<FileModel>()

    if (withFolders) {
        checkedFolders.forEach { result.addAll(it.files) }
    }

    checkedFiles.values.forEach { result.addAll(it) }

    return result
}

fun FileSelection.containsFile(fileModel: FileModel): Boolean = allFiles(true).contains(fileModel)

/**
 * These suffix checks are case-sensitive, so ".MP4" does not match.
 */
fun FileModel.isMp4() = file.name.endsWith(".mp4")

fun FileModel.isAvi() = file.name.endsWith(".avi")

fun FileModel.isImage() = file.name.endsWith(".jpg") || file.name.endsWith(".png")

fun FileModel.toMp4Model(): FileModel? {
    if (!isAvi()) return null

    // Keeps the .avi's creation date and size.
    val mp4File = RemoteFile(file.name.removeExtension() + ".mp4", file.creationDate, file.size)
    return FileModel(mp4File, fileOrigin, folder)
}

// Name of the temporary file used while an .avi is being converted to .mp4
fun FileModel.toTempMp4Model(): FileModel? {
    if (!isAvi()) return null

    // For example, "video_01.avi" becomes "temp_01.mp4".
    val tempName = file.name.replace("video", "temp").replace("avi", "mp4")
    val mp4File = RemoteFile(tempName, file.creationDate, file.size)
    return FileModel(mp4File, fileOrigin, folder)
}
