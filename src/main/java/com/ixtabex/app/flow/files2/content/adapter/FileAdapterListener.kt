/*
 * Callbacks that file and folder rows use to report taps, long presses, action, share and
 * more-menu clicks.
 */
package com.ixtabex.app.flow.files2.content.adapter

import android.view.View

interface FileAdapterListener {
  fun onFileClick(file: FileModel)
  fun onFileLongClick(file: FileModel)
  fun onFolderClick(folder: FolderItem)
  fun onFolderLongClick(folder: FolderItem)
  fun onActionClick(file: FileModel)
  fun onShareClick(file: FileModel)
  fun onMoreClick(model: FileModel, view: View)
}
