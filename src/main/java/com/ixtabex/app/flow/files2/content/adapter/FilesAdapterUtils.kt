package com.ixtabex.app.flow.files2.content.adapter

import android.content.Context
import com.ixtabex.app.R
import com.ixtabex.app.flow.files2.content.FileOpener

internal class FilesAdapterUtils {

    companion object {

        /**
         * Orders by creationDate ascending, smallest value first; equal dates compare as 0.
         */
        val creationDateComparator: Comparator<FileModel> =
            object : Comparator<FileModel> {
                override fun compare(lhs: FileModel, rhs: FileModel): Int =
                    compareDates(lhs.file.creationDate, rhs.file.creationDate)

                // Compares explicitly instead of subtracting, since narrowing a Long difference to
                // Int could flip the sign.
                private fun compareDates(l: Long, r: Long): Int =
                    when {
                        l < r -> -1
                        l == r -> 0
                        else -> 1
                    }
            }

        /**
         * Finds a folder by its [name] in [allData].
         * Returns `null` if no matching folder exists.
         */
        @JvmStatic
        fun findFolderByName(
            name: String,
            allData: List<FolderItem>,
        ): FolderItem? = allData.find { it.folder.name == name }

        /**
         * Returns a string resource ID for the appropriate action label
         * of a [file] item in a folder.
         * - Returns "Cancel" if currently downloading.
         * - Returns "Show photo" or "Show video" if the file is cached and is an image or video.
         * - Otherwise returns "Download".
         */
        fun getActionLabelResId(
            file: FileModel,
            isDownloading: Boolean,
        ): Int =
            when {
                // Order matters: a download in progress shows Cancel even for a cached file, and a
                // name accepted by both checks gets ShowPhoto.
                isDownloading -> R.string.FileManager_Item_Cancel
                file.isCached && FileOpener.isImage(file.file.name) -> R.string.FileManager_Item_ShowPhoto
                file.isCached && FileOpener.isVideo(file.file.name) -> R.string.FileManager_Item_ShowVideo
                else -> R.string.FileManager_Actions_Download
            }

        /**
         * Returns a string resource ID for the preview label of a [file] item.
         * - Returns "Cancel" if currently downloading.
         * - Returns "Show photo" or "Show video" if the file is cached and is an image or video.
         * - Otherwise returns an empty string.
         */
        fun getPreviewLabelResId(
            file: FileModel,
            isDownloading: Boolean,
        ): Int =
            when {
                isDownloading -> R.string.FileManager_Item_Cancel
                file.isCached && FileOpener.isImage(file.file.name) -> R.string.FileManager_Item_ShowPhoto
                file.isCached && FileOpener.isVideo(file.file.name) -> R.string.FileManager_Item_ShowVideo
                else -> R.string.empty_string
            }

        /**
         * Returns a formatted status text for file download progress.
         *
         * - If [progress] is `0`, returns a localized "In queue" message.
         * - Otherwise, returns the downloaded size followed by the total size.
         */
        fun getDownloadStatusText(
            context: Context,
            fileSize: Long,
            progress: Int,
        ): String =
            when (progress) {
                // Zero progress is shown as queued rather than as "0 B" of the total.
                0 -> context.getString(R.string.FileManager_ManageDownloads_In_Queue)
                else -> formatDownloadProgress(context, fileSize, progress)
            }

        /**
         * Formats the downloaded part of [fileSize] followed by the total size.
         */
        fun formatDownloadProgress(
            context: Context,
            fileSize: Long,
            progress: Int,
        ): String {
            val totalFormatted: String = formatFileSize(fileSize)
            // progress is a percentage of fileSize: 50 of 3,145,728 bytes gives 1,572,864, shown
            // as "1.5 MB".
            val progressSize: Float = progress.toFloat() * fileSize / 100f
            val progressFormatted: String = formatFileSize(progressSize.toLong())
            return context.getString(
                R.string.FileManager_Item_Download_Size,
                progressFormatted,
            ) + " " + totalFormatted
        }

        /**
         * Formats raw byte size into user-friendly string with B, KB, MB or GB.
         */
        fun formatFileSize(bytes: Long): String =
            when {
                bytes < 1024L -> "$bytes B"
                bytes >= 1024L && bytes < 1024L * 1024L -> "${formatDecimalSize(bytes)} KB"
                bytes >= 1024L * 1024L &&
                    bytes < 1024L * 1024L * 1024L -> "${formatDecimalSize(bytes / 1024L)} MB"
                else -> "${formatDecimalSize(bytes / 1024L / 1024L)} GB"
            }

        /**
         * Divides by 1024 and appends one truncated decimal digit, if it is not zero.
         */
        private fun formatDecimalSize(bytes: Long): String {
            val full: Long = bytes / 1024L
            // Tenths are truncated, never rounded: 1536 gives 512 / 1024 * 10 = 5, so "1.5"; 1100
            // gives 0.74, so just "1".
            val decimal: Int = (bytes % 1024L / 1024f * 10).toInt()
            return when (decimal) {
                0 -> full.toString()
                else -> "$full." + decimal.toString()
            }
        }
    }
}
