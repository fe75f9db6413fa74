/*
 * An action for reduce() to put file last, appending it if it is absent.
 */
package com.ixtabex.app.flow.files2.foundation

import com.ixtabex.app.flow.files2.content.adapter.FileModel

data class MoveFileToBottomQueue(val file: FileModel) : FilesAction
