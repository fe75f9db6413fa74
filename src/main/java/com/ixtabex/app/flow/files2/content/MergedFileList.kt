/*
 * Produces the list that AsyncListLoader asks for through loadItems by combining every
 * RemoteFileSource. Folders and files from all sources are unioned, sorted by the nested
 * comparators and wrapped as FolderItem and FileModel, with each file's origin merged across
 * sources.
 */
package com.ixtabex.app.flow.files2.content

import com.ixtabex.app.flow.device.api2.model.RemoteFile
import com.ixtabex.app.flow.device.api2.model.RemoteFolder
import com.ixtabex.app.flow.files2.content.adapter.FileModel
import com.ixtabex.app.flow.files2.content.adapter.FolderItem
import com.ixtabex.app.flow.files2.content.filtration.FileOrigin
import com.ixtabex.app.flow.files2.foundation.getExtension
import com.ixtabex.app.flow.files2.foundation.removeExtension

class MergedFileList(
    private val sources: Iterable<RemoteFileSource>,
    callbacks: FileListCallbacks
) : AsyncListLoader(callbacks) {

    private val fileComparator = FileComparator()

    private val folderComparator = FolderComparator()

    /**
     * The flag passed to FolderItem is true only for the first two folders after sorting, for
     * example localCache and the highest-numbered img_ folder.
     */
    override fun loadItems(): List<FolderItem> = sources
        .map { it.getFolders() }
        .unionOf()
        .sortedWith(folderComparator)
        .mapIndexed { index, folder -> FolderItem(folder, loadFiles(folder), index < 2) }

    /**
     * getFiles runs for every source before any getFileOrigin call, which RemoteFileSource2 relies
     * on because it answers origins from the listings it cached in getFiles.
     */
    private fun loadFiles(folder: RemoteFolder): List<FileModel> = sources
        .map { it.getFiles(folder) }
        .unionOf()
        .sortedWith(fileComparator)
        .map { fileModel -> FileModel(fileModel, sources.map { it.getFileOrigin(folder, fileModel) }.fold(null as FileOrigin?) { acc, origin -> origin.mergeWith(acc) }, folder) }
        .toMutableList()
        .also { merged ->
            // Drop non-mp4 files sharing a video's base name; the video is then marked as local too
            merged.filter { it.file.name.getExtension() == "mp4" }.forEach { model ->
                if (merged.removeAll { it.file.name.removeExtension() == model.file.name.removeExtension() && it.file.name.getExtension() != "mp4" }) {
                    val index = merged.indexOf(model)
                    if (index != -1) merged[index] = FileModel(model.file, model.fileOrigin.mergeWith(FileOrigin.LOCAL), model.folder)
                }
            }
        }

    /**
     * Equal items reported by several sources collapse into one entry; no sources yields an empty
     * set.
     */
    private fun <T> Iterable<Iterable<T>>.unionOf() = this.fold(setOf(), Set<T>::union)

    class FileComparator : Comparator<RemoteFile> {

        override fun compare(o1: RemoteFile, o2: RemoteFile): Int {
            // Arguments are swapped, so newer creation dates sort first; ties fall back to the
            // number between the first '_' and the first '.', larger first, so IMG_0012.jpg gives
            // 12.
            val compareDates = compareLong(o2.creationDate, o1.creationDate)

            return when (compareDates != 0) {
                true -> compareDates
                else -> extractIndex(o2.name) compareTo extractIndex(o1.name)
            }
        }

        private fun compareLong(x: Long, y: Long) = if (x < y) -1 else if (x == y) 0 else 1

        private fun extractIndex(filename: String): Int {
            val extIndex = filename.indexOf('.')
            val uIndex = filename.indexOf('_') + 1
            return filename.substring(uIndex, extIndex).toInt()
        }

    }

    class FolderComparator : Comparator<RemoteFolder> {

        override fun compare(lhs: RemoteFolder, rhs: RemoteFolder): Int {
            // Sorts by the number after img_ in descending order, so img_7 comes before img_3;
            // localCache maps to Integer.MAX_VALUE and comes first.
            return folderIndex(rhs) - folderIndex(lhs)
        }

        private fun folderIndex(folder: RemoteFolder): Int {
            return if (folder.name == "localCache") {
                Integer.MAX_VALUE
            } else
                folder.name.replace("img_", "").toInt()
        }
    }
}
