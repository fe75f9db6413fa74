/*
 * Pairs an optional file with a flag that marks work in progress.
 */
package com.ixtabex.app.flow.files2.foundation

import com.ixtabex.app.flow.files2.content.adapter.FileModel

data class ConvertingState(
        val convertingFile: FileModel?,
        val isInProgress: Boolean
)
