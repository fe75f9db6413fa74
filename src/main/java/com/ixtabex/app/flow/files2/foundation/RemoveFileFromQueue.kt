/*
 * An action for reduce() to drop every queue entry equal to file.
 */
package com.ixtabex.app.flow.files2.foundation

import com.ixtabex.app.flow.files2.content.adapter.FileModel

data class RemoveFileFromQueue(val file: FileModel) : FilesAction
