/*
 * Shows folders as expandable parent rows and their files as child rows, filtered from
 * `originData` by `FiltrationSettings`. `filterItems` builds the parent list that is handed to the
 * superclass. `applyFilter` later rebuilds that same list in place and carries each folder's
 * `isEnabled` flag over by index. Selection lives in `checker`, while `selectedFile` and
 * `fileProgressListener` are passed to every child bind. Most mutators find a row by folder name
 * and then by file index, and refresh only that row.
 */
package com.ixtabex.app.flow.files2.content.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem
import com.ixtabex.app.R
import com.ixtabex.app.flow.files2.content.FileOpener
import com.ixtabex.app.flow.files2.content.adapter.FilesAdapterUtils.Companion.findFolderByName
import com.ixtabex.app.flow.files2.content.filtration.FileOrigin
import com.ixtabex.app.flow.files2.content.filtration.FiltrationSettings
import com.ixtabex.app.flow.files2.foundation.removeExtension
import com.ixtabex.app.util.DateFormatter

class FilesAdapter(
    context: Context,
    private val itemListener: FileAdapterListener,
    private val originData: List<FolderItem>,
    private var fileFilter: FiltrationSettings,
): ExpandableRecyclerAdapter<FilesParentViewHolder, FilesChildViewHolder>(
    filterItems(originData, null, fileFilter)
) {
    companion object {

        /**
         * Returns exactly one `FolderItem` per entry of `target`, in the same order. Later calls
         * rely on this, because they pair the current list with `originData` by position.
         */
        private fun filterItems(
            target: List<FolderItem>,
            trackExpand: List<FolderItem>?,
            filter: FiltrationSettings
        ): List<FolderItem> {
            // Folders whose files are all filtered out stay in the list, empty
            val data = ArrayList<FolderItem>(target.size)

            // With every filter enabled no file is tested. The `originData` `FolderItem` objects
            // themselves are reused, so `setExpanded` and any later edit to their `files` list
            // change `originData` too.
            if (filter.allEnabled) {
                if (!trackExpand.isNullOrEmpty()) {
                    for (index in target.indices) {
                        // `trackExpand` is indexed by `target`'s index. This only works because a
                        // previous call produced one item per folder of the same `originData`.
                        target[index].setExpanded(trackExpand[index].isEnabled)
                    }
                }
                data.addAll(target)
                return data
            }

            // In the filtered branch every folder gets a new `FolderItem` with its own file list,
            // so edits to it do not reach `originData`.
            target.forEachIndexed { index, folderItem ->
                    val filteredFiles = mutableListOf<FileModel>()
                    addMatchingFiles(filter, folderItem, filteredFiles)
                    // With no previous list, as in the constructor call, each folder keeps its own
                    // `isEnabled` flag.
                    val trackItem = (trackExpand ?: target)[index]
                    data.add(
                        FolderItem(
                            folderItem.folder,
                            filteredFiles,
                            trackItem.isEnabled
                        )
                    )
                }

            return data
        }

        private fun addMatchingFiles(
            filter: FiltrationSettings,
            folderItem: FolderItem,
            filteredFiles: MutableList<FileModel>
        ) {
            for (file in folderItem.files) {
                if (matchesFilter(filter, file)) {
                    filteredFiles.add(file)
                }
            }
        }

        /**
         * A file is kept only if it passes both the type test and the location test.
         */
        private fun matchesFilter(filter: FiltrationSettings, file: FileModel): Boolean {
            val fileName = file.file.name

            // Example: with `photos` true and `videos` false, only names `FileOpener.isImage`
            // accepts pass. When both flags are true or both are false, every type passes.
            val typeMatch = matchesFlags(filter.photos, filter.videos) { photos, videos ->
                (photos && FileOpener.isImage(fileName)) ||
                        (videos && FileOpener.isVideo(fileName))
            }

            // Example: with `onDevice` true and `onPhone` false, `REMOTE` and `BOTH` files pass
            // and `LOCAL` files fail.
            val locationMatch = matchesFlags(filter.onDevice, filter.onPhone) { onDevice, onPhone ->
                file.fileOrigin == FileOrigin.BOTH ||
                        (file.fileOrigin == FileOrigin.LOCAL && onPhone) ||
                        (file.fileOrigin == FileOrigin.REMOTE && onDevice)
            }

            return typeMatch && locationMatch
        }

        // The condition decides only when exactly one flag is set; otherwise both flags are equal
        private fun matchesFlags(
            flag1: Boolean,
            flag2: Boolean,
            condition: (Boolean, Boolean) -> Boolean
        ) =
            when {
                flag1 xor flag2 -> condition(flag1, flag2)
                else -> flag1
            }
    }

    /**
     * One formatter instance is shared by all parent and child view holders.
     */
    private val sizeFormatter = DateFormatter(context)

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * The casts to `List<FolderItem>` here and below hold because the parent list is only ever
     * built by `filterItems`.
     */
    private var checker: FolderSelectionState = FolderSelectionState(parentItemList as List<FolderItem>)
    private var selectionMode: Boolean = false
    /**
     * Only one file's progress is held at a time, and every child bind receives this same pair.
     */
    private var fileProgressListener: Pair<FileModel, Int>? = null
    private var selectedFile: FileModel? = null

    private fun buildFilteredData(): List<FolderItem> {
        // The currently shown list supplies the expansion flags. `originData` supplies the files.
        val expandTrackFrom: List<FolderItem> = parentItemList as List<FolderItem>
        return filterItems(originData, expandTrackFrom, fileFilter)
    }

    fun notifyFileChanged(file: FileModel) {
        // The result of `toggleFile` decides whether the whole folder row or only the file's own
        // row is refreshed.
        val isFolder = checker.toggleFile(file)
        val allData = parentItemList as List<FolderItem>
        val folder: FolderItem? = findFolderByName(file.folder.name, allData)
        val folderIndex = allData.indexOfFirst { it == folder }

        when(isFolder) {
            true -> notifyParentItemChanged(folderIndex)
            else -> {
                if (folder != null) {
                    val fileIndex = folder.files.indexOf(file)
                    notifyChildItemChanged(folderIndex, fileIndex)
                }
            }
        }
    }

    /**
     * Selects every folder in the visible, filtered list, not in `originData`. It redraws all rows
     * because any of them may change.
     */
    fun selectAll() {
        checker.setItemsSelected(parentItemList as List<FolderItem>, true)
        notifyDataSetChanged()
    }

    fun clearSelection() {
        checker.resetState()
        notifyDataSetChanged()
    }

    fun getCheckedItems(): FileSelection {
        return checker.snapshot()
    }

    fun getSelectedFile(): FileModel? {
        return selectedFile
    }

    fun getFileProgressListener(): Pair<FileModel, Int>? {
        return fileProgressListener
    }

    /**
     * Skips the folder named `"localCache"` and returns the first other folder. The result is null
     * when the list is empty or holds only that folder.
     */
    fun getFirstDeviceFolder(): FolderItem? =
        when {
            itemCount == 0 -> null
            else -> parentItemList.find { folder ->
                (folder as FolderItem).folder.name != "localCache"
            } as FolderItem?
        }

    fun hasSelection(): Boolean = checker.hasSelection()

    fun hasUncachedSelection(): Boolean {
        return checker.hasUncachedFiles()
    }

    /**
     * The row is rebound on a later layout pass, by which point `selectedFile` is already null, so
     * the old row redraws without it.
     */
    fun clearCurrentFile(): Unit = run {
        selectedFile?.let { selectedFile ->
            val folders = parentItemList as List<FolderItem>
            val selectedFolder = findFolderByName(selectedFile.folder.name, folders)

            selectedFolder?.let { selectedFolder ->
                val folderIndex = folders.indexOf(selectedFolder)
                val fileIndex = selectedFolder.files.indexOf(selectedFile)

                if (folderIndex != -1 && fileIndex != -1) {
                    notifyChildItemChanged(folderIndex, fileIndex)
                }
            }
        }

        selectedFile = null
    }

    override fun onCreateChildViewHolder(childViewGroup: ViewGroup): FilesChildViewHolder {
        val view = inflater.inflate(R.layout.item_new_files_child, childViewGroup, false)

        return FilesChildViewHolder(view, itemListener, sizeFormatter)
    }

    override fun onCreateParentViewHolder(parentViewGroup: ViewGroup): FilesParentViewHolder {
        val view = inflater.inflate(R.layout.item_new_files_parent, parentViewGroup, false)

        return FilesParentViewHolder(view, itemListener, sizeFormatter)
    }

    override fun onBindParentViewHolder(
        parentViewHolder: FilesParentViewHolder,
        position: Int,
        parentListItem: ParentListItem
    ) {
        val folder: FolderItem = parentListItem as FolderItem
        // The folder's selected state comes from `checker`, not from the folder item itself.
        val isFolderItemSelected: Boolean = checker.isFolderItemSelected(folder)

        parentViewHolder.bind(folder, isFolderItemSelected)
    }

    fun isSelectedFile(fileModel: FileModel): Boolean {
        return fileModel == selectedFile
    }

    fun setSelectedFile(fileModel: FileModel) {
        selectedFile = fileModel

        val allData: List<FolderItem> = parentItemList as List<FolderItem>
        val folder: FolderItem? = findFolderByName(fileModel.folder.name, allData)

        if (folder != null) {
            val folderIndex = allData.indexOf(folder)
            // Names are compared after `removeExtension`, so a file still matches when the two
            // names differ only in the part that call strips. By contrast, `findFileByName` needs
            // the full names to be equal.
            val fileIndex = folder.files.indexOfFirst { file ->
                file.file.name.removeExtension() == fileModel.file.name.removeExtension()
            }
            if (folderIndex != -1 && fileIndex != -1) {
                notifyChildItemChanged(folderIndex, fileIndex)
            }
        }
    }

    override fun onBindChildViewHolder(
        childViewHolder: FilesChildViewHolder,
        position: Int,
        childListItem: Any
    ) {

        // Identity comparison with the shared `PAYLOAD` object marks a placeholder child, whose
        // view is hidden instead of bound.
        if (childListItem === FolderItem.PAYLOAD) {
            childViewHolder.hideContent()
        } else {
            val file: FileModel = childListItem as FileModel
            val isChecked = checker.isFileSelected(file)
            childViewHolder.bind(
                item = file,
                selected = isChecked,
                inSelection = selectionMode,
                itemProgress = fileProgressListener,
                cachingModel = selectedFile
            )
        }
    }

    /**
     * Turning selection mode on starts a fresh `FolderSelectionState` over the current list.
     * Turning it off only resets the existing state. Either way every row redraws so the holders
     * see the new `inSelection` value.
     */
    fun setSelectionMode(selectionMode: Boolean): Unit = run {
        this.selectionMode = selectionMode
        when {
            selectionMode == true -> {
                checker = FolderSelectionState(parentItemList as List<FolderItem>)
            }
            else -> checker.resetState()
        }
        notifyDataSetChanged()
    }

    /**
     * Only the row of the reported file is refreshed. Other rows keep what they drew from the
     * previous pair until they are next bound.
     */
    fun setFileProgressListener(fileProgress: Pair<FileModel, Int>) {
        fileProgressListener = fileProgress

        val file = fileProgress.first
        val allData: List<FolderItem> = parentItemList as List<FolderItem>
        val folder: FolderItem? = findFolderByName(file.folder.name, allData)

        if (folder != null) {
            val folderIndex = allData.indexOf(folder)
            val fileIndex = folder.files.indexOf(file)
            if (folderIndex != -1 && fileIndex != -1) {
                notifyChildItemChanged(folderIndex, fileIndex)
            }
        }
    }

    fun applyFilter(filtration: FiltrationSettings) {
        fileFilter = filtration

        val currentData = parentItemList as MutableList<FolderItem>
        // Filtered data must be built before the list is cleared, since buildFilteredData reads
        // the expansion flags from that same list. The list from parentItemList must also be mutable.
        val filteredData = buildFilteredData()

        currentData.clear()
        currentData.addAll(filteredData)

        // Announcing the whole range as removed and then inserted makes every parent row be
        // recreated instead of matched to old positions.
        notifyParentItemRangeRemoved(0, currentData.size)
        notifyParentItemRangeInserted(0, currentData.size)
    }

    /**
     * Despite its name, this toggles the folder in `checker` and refreshes its row. Expansion is
     * not touched.
     */
    fun collapseFolder(folder: FolderItem) {
        checker.toggleFolderItem(folder)
        val list = parentItemList
        val folderIndex = list.indexOf(folder)
        notifyParentItemChanged(folderIndex)
    }

    fun findFileByName(fileModel: FileModel): FileModel? =
        (parentItemList as List<FolderItem>)
            .find { it.folder.name == fileModel.folder.name }
            ?.files
            ?.find { it.file.name == fileModel.file.name }

    /**
     * Replaces the matching entry in the visible list in place. Without filters that list is
     * `originData`'s own, so the change survives a later `applyFilter`. After filtering it sits in
     * a copy and is lost when the list is rebuilt.
     */
    fun updateFile(fileModel: FileModel) {
        val data = parentItemList as List<FolderItem>
        val folder = findFolderByName(fileModel.folder.name, data)

        if (folder != null) {
            val folderIndex = data.indexOf(folder)
            val fileIndex = folder.files.indexOfFirst { file ->
                file.file.name.removeExtension() == fileModel.file.name.removeExtension()
            }

            if (folderIndex != -1 && fileIndex != -1) {
                folder.files[fileIndex] = fileModel
                notifyChildItemChanged(folderIndex, fileIndex)
            }
        }
    }
}
