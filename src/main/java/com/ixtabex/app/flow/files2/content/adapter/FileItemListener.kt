package com.ixtabex.app.flow.files2.content.adapter

/**
 * Per-file popup-menu callbacks: row action, delete, convert, stop converting and share.
 */
interface FileItemListener {
  fun onItemShare(file: FileModel)
  fun onItemConvert(file: FileModel)
  fun onItemAction(file: FileModel)
  fun onItemDelete(file: FileModel)
  fun onItemStopConvert(file: FileModel)
}
