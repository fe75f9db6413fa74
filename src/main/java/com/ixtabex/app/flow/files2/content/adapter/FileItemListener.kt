package com.ixtabex.app.flow.files2.content.adapter

/**
 * Per-file callbacks for check state, delete, rename and move.
 */
interface FileItemListener {
  fun onItemCheck(file: FileModel)
  fun onItemConvert(file: FileModel)
  fun onItemAction(file: FileModel)
  fun onItemDelete(file: FileModel)
  fun onItemStopConvert(file: FileModel)
}
