/*
 * Binds one file row inside an expandable folder list. bind stores the file and sets the icon,
 * texts, progress area and button states from its flags, the current download progress, the file
 * being converted and the shared StateStore download list. Row, more and share taps are passed to
 * the FileAdapterListener through currentItem, so they report nothing until bind has run.
 * hideContent swaps the row for an empty placeholder, and the next bind shows the row again.
 */
package com.ixtabex.app.flow.files2.content.adapter

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import butterknife.BindView
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.OnLongClick
import com.ixtabex.app.R
import com.ixtabex.app.flow.files2.content.FileOpener
import com.ixtabex.app.flow.files2.foundation.StateStore
import com.ixtabex.app.flow.files2.foundation.removeExtension
import com.ixtabex.app.util.DateFormatter
import com.ixtabex.app.util.extensions.setVisible
import com.ixtabex.app.view.CheckableLinearLayout
import java.util.Locale

class FilesChildViewHolder(
  itemView: View,
  private val listener: FileAdapterListener,
  private val dateLocalizer: DateFormatter) : ChildViewHolder(itemView) {

  @BindView(R.id.theRoot)
  lateinit var theRoot: CheckableLinearLayout

  @BindView(R.id.fileIcon)
  lateinit var fileIcon: ImageView

  @BindView(R.id.fileName)
  lateinit var fileName: TextView

  @BindView(R.id.fileDetails)
  lateinit var fileDetails: TextView

  @BindView(R.id.fileAction)
  lateinit var fileAction: Button

  @BindView(R.id.fileShare)
  lateinit var shareAction: ImageView

  @BindView(R.id.fileMore)
  lateinit var fileMore: View

  @BindView(R.id.qfFileProgress)
  lateinit var progressBar: ProgressBar

  @BindView(R.id.qfFileStatus)
  lateinit var downloadStatus: TextView

  @BindView(R.id.qfProgressContainer)
  lateinit var progressContainer: View

  @BindView(R.id.emptyView)
  lateinit var emptyView: View

  /**
   * Set by bind; while it is still null, the click handlers below do nothing.
   */
  private var currentItem: FileModel? = null

  init {
    ButterKnife.bind(this, itemView)
    // Draws the progress bar at half its normal height; this is done once, when the holder is
    // created.
    progressBar.scaleY = 0.5f
  }

  fun hideContent() {
    setContentVisible(false)
  }

  fun bind(item: FileModel,
           selected: Boolean,
           inSelection: Boolean,
           itemProgress: Pair<FileModel, Int>?,
           cachingModel: FileModel?) {
    currentItem = item

    val name = item.file.name
    val isImage = FileOpener.isImage(name)
    val cached = item.isCached
    // Files in the shared StateStore list are treated as queued or downloading, and that takes
    // precedence over the converting state below.
    val selectedForDownload = StateStore.state.files.contains(item)

    // the file being converted has the same name as the caching model, apart from the extension
    val nameWithoutExtension = name.removeExtension()
    val analyseFileName = cachingModel?.file?.name?.let { it.removeExtension() }
    // A row counts as converting when its name and the caching model's name match after
    // removeExtension is applied to both.
    val isAnalysing = nameWithoutExtension == analyseFileName

    // The check is case-sensitive and looks for "mp4" without the dot.
    val endsWithMp4 = item.file.name.endsWith("mp4")

    // Undoes any earlier hideContent on this recycled holder.
    setContentVisible(true)

    // Only one progress state is shown: download progress first, then an indeterminate converting
    // bar, otherwise the progress area is hidden.
    if (selectedForDownload) {
      updateProgress(item, itemProgress)
    } else if (isAnalysing) {
      progressBar.isIndeterminate = true
      progressContainer.setVisible(true)
      downloadStatus.text = downloadStatus.context.getString(R.string.FileManager_Converting)
    } else {
      progressContainer.setVisible(false)
    }

    // The listener is replaced on each bind so the button reports the item that is bound now.
    fileAction.setOnClickListener {
      listener.onActionClick(item)
    }
    // Share is offered only for cached files that are not being converted.
    shareAction.setVisible(cached && !isAnalysing)
    fileName.text = name

    // A queued file always gets the downloaded icon. Otherwise images and videos each get a cached
    // or uncached icon, and cached mp4 files get their own icon.
    fileIcon.setImageResource(if (selectedForDownload) {
      R.drawable.ic_files_menu_downloaded
    } else {
      when {
        isImage && cached -> R.drawable.ic_files_item_photo_cached
        isImage && !cached -> R.drawable.ic_files_item_photo_not_cached
        !isImage && !cached -> R.drawable.ic_files_item_video_not_cached
        !isImage && cached && endsWithMp4 -> R.drawable.ic_files_item_video_mp4
        !isImage && cached && !endsWithMp4 -> R.drawable.ic_files_item_video_cached
        else -> R.drawable.ic_files_menu_downloaded
      }
    })

    // Produces "date | size", for example "<date> | <size>", with each part formatted by its
    // helper.
    val details = String.format(
            Locale.US,
            "%s | %s",
            dateLocalizer.formatDate(item.file.creationDate),
            FilesAdapterUtils.formatFileSize(item.file.size))

    fileDetails.text = details

    fileAction.text = fileAction.context.getText(FilesAdapterUtils.getActionLabelResId(item, selectedForDownload))
    theRoot.isChecked = selected

    // INVISIBLE rather than GONE keeps the row layout unchanged while selection mode hides the
    // more and action buttons.
    fileMore.visibility = if (inSelection) View.INVISIBLE else View.VISIBLE
    fileAction.visibility = if (inSelection) View.INVISIBLE else View.VISIBLE
  }

  /**
   * The root and the placeholder are always opposite, and both keep their space, so the row height
   * does not change.
   */
  private fun setContentVisible(visible: Boolean) {
    theRoot.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    emptyView.visibility = if (visible) View.INVISIBLE else View.VISIBLE
  }

  private fun updateProgress(model: FileModel, progress: Pair<FileModel, Int>?) {
    // With progress (A, 40), file A gets 40 and every other queued file gets 0; with no progress
    // pair, every file gets null.
    val progressForFile = progressFor(model, progress)
    val currentFirst = model == progress?.first

    progressBar.isIndeterminate = false
    progressContainer.setVisible(true)
    progressBar.setVisible(true)

    if (progressForFile == null || progressForFile == 0) {
      progressBar.progress = 0
      // Only the file named in the pair with a value of 0 shows formatted progress; null or
      // another file's 0 shows "in queue".
      downloadStatus.text = if (progressForFile != null && currentFirst) {
        FilesAdapterUtils.formatDownloadProgress(
                downloadStatus.context,
                model.file.size,
                progressForFile)
      } else {
        downloadStatus.context.getString(R.string.FileManager_ManageDownloads_In_Queue)
      }

    } else {
      progressBar.progress = progressForFile

      downloadStatus.text = FilesAdapterUtils.getDownloadStatusText(
              downloadStatus.context,
              model.file.size,
              progressForFile)
    }
  }

  /**
   * Returns null with no pair, the pair's value for its own file, and 0 for any other file.
   */
  private fun progressFor(model: FileModel, progress: Pair<FileModel, Int>?): Int? {
    return when (progress) {
      null -> null
      else -> if (model == progress.first) progress.second else 0
    }
  }

  @OnClick(R.id.theRoot)
  fun onRootClick() {
    currentItem?.let {
      listener.onFileClick(it)
    }
  }

  @OnLongClick(R.id.theRoot)
  fun onLongRootClick(): Boolean {
    currentItem?.let {
      listener.onFileLongClick(it)
    }
    // Returning true consumes the long press so no ordinary click follows it.
    return true
  }

  @OnClick(R.id.fileMore)
  fun onMoreClick(view: View) {
    currentItem?.let {
      listener.onMoreClick(it, view)
    }
  }

  @OnClick(R.id.fileShare)
  fun onShareClick(view: View) {
    currentItem?.let {
      listener.onShareClick(it)
    }
  }
}
