/*
 * Connects the header row's elevation and windage cells to HeaderViewHolder.onShowUnitsDialog and
 * undoes that on unbind. The superclass constructor runs first and fills the shared view fields,
 * and then this class looks up the same two ids again to attach the listeners.
 */
package com.ixtabex.app.flow.ballistic.calculator.table

import android.view.View
import butterknife.internal.DebouncingOnClickListener
import butterknife.internal.Utils
import com.ixtabex.app.R

class `TableAdapter$HeaderViewHolder_ViewBinding`(
  target: TableAdapter.HeaderViewHolder,
  source: View
) : `TableAdapter$TableResultsViewHolder_ViewBinding`(target, source) {
  private var target: TableAdapter.HeaderViewHolder?

  private var secondView: View? = null

  private var thirdView: View? = null

  init {
    this.target = target

    var view: View
    view = Utils.findRequiredView(source, R.id.second, "method 'onShowUnitsDialog'")
    secondView = view
    // DebouncingOnClickListener suppresses quick repeat taps, so one tap opens one dialog.
    view.setOnClickListener(object : DebouncingOnClickListener() {
      override fun doClick(clickedView: View) {
        target.onShowUnitsDialog(clickedView)
      }
    })
    view = Utils.findRequiredView(source, R.id.third, "method 'onShowUnitsDialog'")
    thirdView = view
    view.setOnClickListener(object : DebouncingOnClickListener() {
      override fun doClick(clickedView: View) {
        target.onShowUnitsDialog(clickedView)
      }
    })
  }

  /**
   * A second unbind throws. Listeners are removed and references dropped before the superclass
   * clears the view fields.
   */
  override fun unbind() {
    val target = this.target ?: throw IllegalStateException("Bindings already cleared.")
    this.target = null

    secondView?.setOnClickListener(null)
    secondView = null
    thirdView?.setOnClickListener(null)
    thirdView = null

    super.unbind()
  }
}
