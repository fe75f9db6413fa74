/*
 * Fills TableResultsViewHolder's five view fields from the row view and clears them again on
 * unbind. Each lookup throws if the id is missing or the view has the wrong type, so a layout
 * without these ids fails as soon as the holder is created.
 */
package com.ixtabex.app.flow.ballistic.calculator.table

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import butterknife.Unbinder
import butterknife.internal.Utils
import com.ixtabex.app.R

open class `TableAdapter$TableResultsViewHolder_ViewBinding`(
  target: TableAdapter.TableResultsViewHolder,
  source: View
) : Unbinder {
  /**
   * Held only until unbind; null marks the bindings as cleared.
   */
  private var target: TableAdapter.TableResultsViewHolder?

  init {
    this.target = target

    target.first = Utils.findRequiredViewAsType<TextView>(source, R.id.first, "field 'first'", TextView::class.java)
    target.second = Utils.findRequiredViewAsType<TextView>(source, R.id.second, "field 'second'", TextView::class.java)
    target.third = Utils.findRequiredViewAsType<TextView>(source, R.id.third, "field 'third'", TextView::class.java)
    target.secondViewGroup = Utils.findRequiredViewAsType<ViewGroup>(source, R.id.second_viewGroup, "field 'secondViewGroup'", ViewGroup::class.java)
    target.thirdViewGroup = Utils.findRequiredViewAsType<ViewGroup>(source, R.id.third_viewGroup, "field 'thirdViewGroup'", ViewGroup::class.java)
  }

  /**
   * Calling unbind twice throws, and after unbind the holder's !! accesses throw too.
   */
  override fun unbind() {
    val target = this.target ?: throw IllegalStateException("Bindings already cleared.")
    this.target = null

    target.first = null
    target.second = null
    target.third = null
    target.secondViewGroup = null
    target.thirdViewGroup = null
  }
}
