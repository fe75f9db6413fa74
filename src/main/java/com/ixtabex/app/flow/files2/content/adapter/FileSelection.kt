/*
 * Holds a selection: checked folders, plus checked files grouped under their folder's name.
 */
package com.ixtabex.app.flow.files2.content.adapter

import java.util.Collections

class FileSelection(
  @JvmField val checkedFolders: List<FolderItem>,
  @JvmField val checkedFiles: Map<String, List<FileModel>>
) {

  companion object {
    /**
     * Wraps one file under its folder's name with no folders checked; the singleton map cannot be
     * modified.
     */
    fun createForFile(file: FileModel): FileSelection {
      return FileSelection(
              checkedFolders = emptyList(),
              checkedFiles = Collections.singletonMap(file.folder.name, listOf(file)))
    }
  }
}
