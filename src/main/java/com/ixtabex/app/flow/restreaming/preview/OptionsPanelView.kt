/*
 * Side panel of options that shows itself as soon as it is constructed. It inflates its layout,
 * gives every direct child the caller's click listener, and adds itself beside the activity's left
 * control panel. Its width is fixed to a dimension resource, and detach removes it again and drops
 * the listener reference.
 */
package com.ixtabex.app.flow.restreaming.preview

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.ixtabex.app.R
import com.ixtabex.app.util.extensions.removeFromParent

class OptionsPanelView : LinearLayout {
    private var clickListener: View.OnClickListener? = null

    constructor(activity: Activity, clickListener: View.OnClickListener?) : super(activity) {
        this.clickListener = clickListener
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        isClickable = true
        setBackgroundResource(R.color.additional_panel_1)
        inflate(activity, R.layout.view_options_panel, this)

        // Only direct children get the listener; with no children the loop is skipped.
        val lastChildIdx = childCount - 1
        if (lastChildIdx >= 0) {
            for (idx in 0..lastChildIdx) {
                val view = getChildAt(idx)
                view.setOnClickListener(clickListener)
            }
        }

        attachToActivity(activity)
    }

    private fun attachToActivity(activity: Activity) {
        val targetTopPanel = activity.findViewById<View>(R.id.visor_control_left_panel)
        // The cast throws if the left panel's parent is not a ViewGroup, and the RIGHT_OF rule
        // only takes effect inside a RelativeLayout.
        val topPanelParent = targetTopPanel.parent as ViewGroup
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        params.addRule(RelativeLayout.RIGHT_OF, R.id.visor_control_left_panel)
        topPanelParent.addView(this, params)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's width spec is replaced by an exact width, and the height spec is passed
        // through.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(
                resources.getDimensionPixelSize(R.dimen.viewfinder_additional_panel_width),
                MeasureSpec.EXACTLY
            ), heightMeasureSpec
        )
    }

    fun detach() {
        clickListener = null
        removeFromParent()
    }
}
