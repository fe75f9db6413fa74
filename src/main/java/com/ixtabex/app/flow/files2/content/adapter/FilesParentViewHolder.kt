/*
 * Binds one folder header row: its display name, the creation-date span of its files, a plural
 * file count, the arrow direction and the checked state. Taps and long taps on the row go to the
 * FileAdapterListener, and only the arrow expands or collapses the group. Expansion changes update
 * the arrow and the folder's isEnabled flag together.
 */
package com.ixtabex.app.flow.files2.content.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.OnLongClick
import com.ixtabex.app.R
import com.ixtabex.app.util.DateFormatter
import com.ixtabex.app.view.CheckableLinearLayout
import java.util.Collections
import java.util.Locale

class FilesParentViewHolder(
  itemView: View,
  private val listener: FileAdapterListener,
  private val dateLocalizer: DateFormatter
) : ParentViewHolder(itemView) {

  @BindView(R.id.folderName)
  lateinit var folderName: TextView

  @BindView(R.id.folderPeriod)
  lateinit var folderPeriod: TextView

  @BindView(R.id.theRoot)
  lateinit var theRoot: CheckableLinearLayout

  @BindView(R.id.filesCount)
  lateinit var filesCount: TextView

  @BindView(R.id.arrow)
  lateinit var arrowButton: ImageView

  private lateinit var folderModel: FolderItem

  /**
   * Row clicks must not toggle expansion because they go to the listener for selection; expansion
   * goes through onArrowClick instead.
   */
  override fun shouldItemViewClickToggleExpansion(): Boolean = false

  init {
    ButterKnife.bind(this, itemView)
  }

  fun bind(newFolderModel: FolderItem, selected: Boolean) {
    folderModel = newFolderModel

    val name = folderModel.folder.name
    // "localCache" is shown as a localized label. Otherwise every "img_" occurrence is removed, so
    // "img_trip" shows as "trip".
    folderName.text = when (name) {
      "localCache" -> folderName.resources.getString(R.string.files_on_local_device)
      else -> if (name.startsWith("img_")) name.replace("img_", "") else name
    }

    // get period
    val period: String
    // A folder with files shows oldest to newest creation date, for example "<oldest> - <newest>";
    // an empty folder falls back to the folder's own date.
    if (!folderModel.files.isEmpty()) {

      val oldestFile = Collections.min(folderModel.files, FilesAdapterUtils.creationDateComparator)
      val oldestCreationDate = oldestFile.file.creationDate

      val newestFile = Collections.max(folderModel.files, FilesAdapterUtils.creationDateComparator)
      val newestCreationDate = newestFile.file.creationDate


      period = String.format(Locale.US,
              "%s - %s",
              dateLocalizer.formatDate(oldestCreationDate),
              dateLocalizer.formatDate(newestCreationDate))

    } else {
      period = dateLocalizer.formatDate(folderModel.folder.date)
    }
    folderPeriod.text = period

    filesCount.text = filesCount.resources.getQuantityString(
            R.plurals.file_manager_item_files_count,
            folderModel.files.size,
            folderModel.files.size)

    // A recycled holder may carry another folder's arrow, so the direction is reset from the
    // current expansion state.
    setArrowDirection(isExpanded)
    theRoot.isChecked = selected
  }

  private fun setArrowDirection(opened: Boolean) {
    arrowButton.setImageResource(
            if (opened) R.drawable.ic_files_item_arrow_up else R.drawable.ic_files_item_arrow_down)
  }

  override fun onExpansionToggled(expand: Boolean) {
    super.onExpansionToggled(expand)
    // Both the arrow and isEnabled follow the negation of the callback flag, so they stay in step
    // with each other.
    setArrowDirection(!expand)
    folderModel.isEnabled = !expand
  }

  @OnClick(R.id.arrow)
  fun onArrowClick() {
    // The arrow toggles expansion through the library's expand and collapse calls, which then
    // trigger onExpansionToggled.
    if (isExpanded) {
      collapseView()
    } else {
      expandView()
    }
  }

  @OnClick(R.id.theRoot)
  fun onRootClick() {
    listener.onFolderClick(folderModel)
  }

  @OnLongClick(R.id.theRoot)
  fun onLongRootClick(): Boolean {
    listener.onFolderLongClick(folderModel)
    // Returning true consumes the long press so onRootClick does not also fire.
    return true
  }
}
