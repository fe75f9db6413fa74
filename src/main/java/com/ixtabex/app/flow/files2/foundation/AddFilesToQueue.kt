/*
 * An action carrying a list of files together with a deviceSku string.
 */
package com.ixtabex.app.flow.files2.foundation

import com.ixtabex.app.flow.files2.content.adapter.FileModel

data class AddFilesToQueue(
        val files: List<FileModel>,
        val deviceSku: String
) : FilesAction
