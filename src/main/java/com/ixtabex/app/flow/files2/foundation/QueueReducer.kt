/*
 * Pure reducer for the download queue that builds each new FilesQueue with copy() and never
 * mutates the input. Pending files live in files, finished ones in alreadyDownloaded, conversion
 * progress in convertState and the tab choice in queueState. Several actions recompute
 * isNeedKeepScreen from whether files remain or a conversion is running. Any action not listed
 * returns the same state.
 */
package com.ixtabex.app.flow.files2.foundation

import com.ixtabex.app.flow.files2.content.adapter.FileModel
import com.ixtabex.app.flow.files2.content.filtration.FileOrigin

fun reduce(stateQueue: FilesQueue, action: FilesAction): FilesQueue {
    return when (action) {
        is AddFilesToQueue -> {
            // Only REMOTE-origin files are queued, and the others are silently dropped.
            val filteredFiles = action.files.filter {
                it.fileOrigin == FileOrigin.REMOTE
            }
            // distinct keeps the first occurrence, so queued files keep their place, e.g. [A,B]
            // plus [B,C] gives [A,B,C].
            val newList = stateQueue.files
                .asSequence()
                .plus(filteredFiles)
                .distinct()
                .toList()

            // The SKU from the latest add replaces the previous one.
            stateQueue.copy(files = newList, isNeedKeepScreen = true, deviceSku = action.deviceSku)
        }

        is RemoveFileFromQueue -> {
            // Keeps the screen on only while a conversion runs, even if files remain.
            val keepScreen = stateQueue.convertState.isInProgress
            // Removes every entry equal to the file.
            val newList = stateQueue.files.filter { e -> e != action.file }
            stateQueue.copy(files = newList, isNeedKeepScreen = keepScreen)
        }

        is MoveFileToBottomQueue -> {
            // minus drops only the first occurrence, so moving A in [A,B,C] gives [B,C,A].
            val newList = stateQueue.files
                .asSequence()
                .minus(action.file)
                .plus(action.file)
                .toList()
            stateQueue.copy(files = newList)
        }

        is MakeFileDownloaded -> {
            // The file is appended to alreadyDownloaded even if it was not queued, so repeats
            // accumulate.
            val newList = stateQueue.files.filter { it != action.file }
            stateQueue.copy(
                files = newList,
                alreadyDownloaded = stateQueue.alreadyDownloaded + action.file
            )
        }

        is ClearAlreadyDownloaded -> {
            stateQueue.copy(
                alreadyDownloaded = emptyList(),
                queueState = QueueState(queueSelected = true, alreadySelected = false)
            )
        }

        is ClearOnlyQueue -> {
            // Keeps only the head, so [A,B,C] becomes [A].
            stateQueue.copy(files = if (stateQueue.files.isEmpty()) emptyList() else listOf(stateQueue.files[0]))
        }

        is ClearAllFiles -> {
            // Also clears deviceSku to an empty string.
            FilesQueue(
                files = emptyList(),
                isNeedKeepScreen = false,
                convertState = ConvertingState(convertingFile = null, isInProgress = false),
                alreadyDownloaded = emptyList(),
                queueState = QueueState(queueSelected = true, alreadySelected = false),
                deviceSku = ""
            )
        }

        is SetConvertStarted -> {
            stateQueue.copy(
                isNeedKeepScreen = true,
                convertState = ConvertingState(convertingFile = action.file, isInProgress = true)
            )
        }

        is SetConvertStopped -> {
            stateQueue.copy(
                isNeedKeepScreen = stateQueue.files.isNotEmpty(),
                convertState = ConvertingState(convertingFile = action.file, isInProgress = false)
            )
        }

        is ResetConvertAction -> {
            stateQueue.copy(
                isNeedKeepScreen = stateQueue.files.isNotEmpty(),
                convertState = ConvertingState(convertingFile = null, isInProgress = false)
            )
        }

        is SelectQueueAction -> {
            stateQueue.copy(queueState = QueueState(queueSelected = true, alreadySelected = false))
        }

        is SelectAlreadyAction -> {
            stateQueue.copy(queueState = QueueState(queueSelected = false, alreadySelected = true))
        }

        else -> {
            stateQueue
        }
    }
}
