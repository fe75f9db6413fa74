/*
 * Keeps the view holder only between binding and unbinding: the constructor fills itemTextView at
 * once, and unbind just drops the reference, so calling unbind a second time throws.
 */
package com.ixtabex.app.flow.ballistic.wizard.bullet.catalog

import android.view.View
import android.widget.TextView
import butterknife.Unbinder
import butterknife.internal.Utils
import com.ixtabex.app.R

/**
 * Binds item_textView into CatalogViewHolder.itemTextView and throws if it is missing or not a
 * TextView.
 */
class `CatalogAdapter$Companion$CatalogViewHolder_ViewBinding`(
  target: CatalogAdapter.Companion.CatalogViewHolder,
  source: View
) : Unbinder {
  private var target: CatalogAdapter.Companion.CatalogViewHolder?

  init {
    this.target = target

    target.itemTextView = Utils.findRequiredViewAsType<TextView>(source, R.id.item_textView, "field 'itemTextView'", TextView::class.java)
  }

  override fun unbind() {
    // Clearing the reference leaves the holder's itemTextView as it was.
    this.target ?: throw IllegalStateException("Bindings already cleared.")
    this.target = null
  }
}
