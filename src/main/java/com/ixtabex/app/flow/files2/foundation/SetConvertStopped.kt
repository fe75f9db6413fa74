/*
 * An action ending conversion, and reduce() keeps file in convertState.
 */
package com.ixtabex.app.flow.files2.foundation

import com.ixtabex.app.flow.files2.content.adapter.FileModel

data class SetConvertStopped(val file: FileModel) : FilesAction
