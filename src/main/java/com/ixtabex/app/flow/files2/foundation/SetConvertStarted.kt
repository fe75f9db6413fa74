/*
 * An action that reduce() turns into an in-progress convertState, setting isNeedKeepScreen.
 */
package com.ixtabex.app.flow.files2.foundation

import com.ixtabex.app.flow.files2.content.adapter.FileModel

data class SetConvertStarted(val file: FileModel) : FilesAction
