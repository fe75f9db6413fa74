package com.ixtabex.app.flow.viewfinder.parameter

import android.view.View
import butterknife.ButterKnife
import butterknife.Unbinder

/**
 * Parameter representation providing own view holder implemented with butterknife
 */
abstract class ViewBindingParameter(val layoutRes: Int) {

  private var unbinder: Unbinder? = null

  /**
   * Unbinds view from parameter
   */
  open fun unbind() {
    unbinder?.unbind()
    unbinder = null
  }

  /**
   * Binds view to parameter
   */
  fun bind(view: View) {
    // Releases any earlier binding first, so binding to a new view never leaves the old one
    // attached.
    unbind()
    unbinder = ButterKnife.bind(this, view)
  }

  /**
   * Updates representation
   */
  abstract fun updateWith(parameter: BaseParameter)
}
