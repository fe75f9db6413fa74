/*
 * Hosts one Action's view: the action's resource inflates its layout into this frame and binds to
 * it, detach releases that resource, and measuring fixes the width to left_panel_width.
 */
package com.ixtabex.app.flow.viewfinder.action

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.ixtabex.app.R

class ActionView(context: Context, private val action: Action) : FrameLayout(context) {

    init {
        LayoutInflater.from(context).inflate(action.resource.layoutRes, this)
        action.resource.bind(this)
    }

    fun detach() {
        action.releaseResource()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Panel's view must have a fixed width
        val panelWidth = resources.getDimensionPixelSize(R.dimen.left_panel_width)
        // EXACTLY replaces whatever width the parent offered, while the height passes through
        // unchanged.
        val panelWidthSpec = View.MeasureSpec.makeMeasureSpec(panelWidth, View.MeasureSpec.EXACTLY)
        val heightSpec = heightMeasureSpec
        super.onMeasure(panelWidthSpec, heightSpec)
    }
}
