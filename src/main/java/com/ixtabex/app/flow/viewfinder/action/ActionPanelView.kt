/*
 * Vertical, bottom-aligned panel holding one ActionView per Action; setActions replaces the whole
 * set, first letting every old view release its action's resource.
 */
package com.ixtabex.app.flow.viewfinder.action

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout

class ActionPanelView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
        gravity = Gravity.BOTTOM
    }

    /**
     * Each child is cast to ActionView, so any other child type throws here; detach runs before
     * the views are removed.
     */
    fun clearActions() {
        for (n in 0 until childCount) {
            val child = getChildAt(n) as ActionView
            child.detach()
        }

        removeAllViews()
    }

    fun setActions(actions: List<Action>) {
        clearActions()

        val res = resources
        // 8 dp in pixels, e.g. 16 px at density 2.0, truncated by toInt.
        val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, res.displayMetrics)

        for (action in actions) {
            val actionView = ActionView(getContext(), action)
            val lp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            lp.bottomMargin = margin.toInt()
            addView(actionView, lp)
        }
    }
}
