package com.ixtabex.app.flow.ballistic.wizard.bullet.catalog

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.Unbinder
import butterknife.internal.Utils
import com.ixtabex.app.R

/**
 * Binds filter_item_tv and selected_item_arrow_imageView into the filter row holder and throws if
 * either is missing or of another type.
 */
class `FilterArrayAdapter$Companion$ViewHolder_ViewBinding`(
  target: FilterArrayAdapter.Companion.ViewHolder,
  source: View
) : Unbinder {
  private var target: FilterArrayAdapter.Companion.ViewHolder?

  init {
    this.target = target

    target.item = Utils.findRequiredViewAsType<TextView>(source, R.id.filter_item_tv, "field 'item'", TextView::class.java)
    target.arrowImageView = Utils.findRequiredViewAsType<ImageView>(source, R.id.selected_item_arrow_imageView, "field 'arrowImageView'", ImageView::class.java)
  }

  override fun unbind() {
    this.target ?: throw IllegalStateException("Bindings already cleared.")
    this.target = null
  }
}
