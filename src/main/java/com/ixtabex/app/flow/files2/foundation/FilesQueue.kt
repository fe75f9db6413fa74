/*
 * Immutable queue snapshot that reduce() replaces on each action, holding pending files, finished
 * files, conversion state, tab selection and device SKU.
 */
package com.ixtabex.app.flow.files2.foundation

import com.ixtabex.app.flow.files2.content.adapter.FileModel

data class FilesQueue(
    val files: List<FileModel>,
    val isNeedKeepScreen: Boolean,
    val convertState: ConvertingState,
    val alreadyDownloaded: List<FileModel> = emptyList(),
    val queueState: QueueState = QueueState(queueSelected = true, alreadySelected = false),
    val deviceSku: String
)
