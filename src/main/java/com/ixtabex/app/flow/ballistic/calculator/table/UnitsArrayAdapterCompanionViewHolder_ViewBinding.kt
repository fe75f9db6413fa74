/*
 * Gives UnitsArrayAdapter's row holder its text view by id and clears it on unbind. The lookup
 * throws if the view is missing or is not a TextView, and a second unbind also throws.
 */
package com.ixtabex.app.flow.ballistic.calculator.table

import android.view.View
import android.widget.TextView
import butterknife.Unbinder
import butterknife.internal.Utils
import com.ixtabex.app.R

class `UnitsArrayAdapter$Companion$ViewHolder_ViewBinding`(
  target: UnitsArrayAdapter.Companion.ViewHolder,
  source: View
) : Unbinder {
  private var target: UnitsArrayAdapter.Companion.ViewHolder?

  init {
    this.target = target

    target.item = Utils.findRequiredViewAsType<TextView>(source, R.id.item_textView, "field 'item'", TextView::class.java)
  }

  override fun unbind() {
    val target = this.target ?: throw IllegalStateException("Bindings already cleared.")
    this.target = null

    target.item = null
  }
}
