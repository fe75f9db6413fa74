/*
 * An action telling reduce() to move file from the queue into alreadyDownloaded.
 */
package com.ixtabex.app.flow.files2.foundation

import com.ixtabex.app.flow.files2.content.adapter.FileModel

data class MakeFileDownloaded(val file: FileModel) : FilesAction
