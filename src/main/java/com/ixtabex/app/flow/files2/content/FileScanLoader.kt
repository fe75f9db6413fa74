/*
 * Runs a background pass that hands each checked folder's files, then the folder itself, to the
 * router's delete methods, and afterwards handles the loose checked files outside those folders.
 * Each item is published before its call and counted for progress after it. A false from the
 * router ends the task with false; cancellation or completion ends it with true.
 */
package com.ixtabex.app.flow.files2.content

import com.ixtabex.app.flow.files2.content.adapter.FileSelection
import com.ixtabex.app.flow.files2.content.filtration.FileOrigin

/**
 * Walks the checked folders and files and stops at the first one page.deleteFile or page.deleteFolder
 * rejects for fileOrigin.
 */
class FileScanLoader(
    listener: AsyncFileLoader.FileTaskListener,
    checkedItems: FileSelection,
    private val page: FileSourceRouter,
    private val fileOrigin: FileOrigin) : AsyncFileLoader(listener, checkedItems) {

    override fun createTask(): AsyncFileLoader.LoadTask {
        return ScanTask()
    }

    private inner class ScanTask : LoadTask() {
        // checkedFiles also lists the files of each checked folder; those go with their folder
        private val checkedFolderNames = adapterData.checkedFolders.map { it.folder.name }

        // One step per file and one per folder, plus the loose files
        private val total = adapterData.checkedFolders.map { it.files.count() + 1 }.sum() +
            adapterData.checkedFiles.filterKeys { it !in checkedFolderNames }.map { it.value.count() }.sum()

        private var processed = 0
        private var lastPercent = 0

        /**
         * Files go before their folder, so deleteFolder runs only after every file in that folder
         * was accepted; a rejection returns before it.
         */
        override fun doInBackground(vararg params: Void?): Boolean {
            for (f in adapterData.checkedFolders) {
                for (file in f.files) {
                    if (isCancelled) return true
                    publishFile(file)
                    if (!page.deleteFile(file, fileOrigin)) return false
                    reportProgress()
                }

                if (isCancelled) return true
                publishName(f.folder.name)
                if (!page.deleteFolder(f, fileOrigin)) return false
                reportProgress()
            }

            // A null iterator counts as nothing left to do.
            val files = iterateFiles(false) ?: return true
            while(files.hasNext() && !isCancelled) {
                val file = files.next()
                if (file.folder.name in checkedFolderNames) continue
                publishFile(file)
                if (!page.deleteFile(file, fileOrigin)) return false
                reportProgress()
            }

            return true
        }

        private fun reportProgress() {
            // Progress is taken before the increment. With a total of 4 the steps give 0, 25, 50
            // and 75. Because lastPercent starts at 0, only 25, 50 and 75 are published, and 100
            // never is.
            val progress = (processed.toFloat() / total.toFloat() * 100f).toInt()
            if (progress > lastPercent) {
                lastPercent = progress
                publishIndex(progress)
            }
            processed++
        }
    }
}
