/*
 * Builds a fixed-width vertical panel for one parameter: a shared title layout, followed by the
 * parameter's own layout, which the parameter's resource binds and fills with the current values.
 * attachTo places the panel in a RelativeLayout parent to the left of an anchor view. detach
 * releases the parameter's resource and removes the panel from its parent, so it may only be
 * called while the panel is attached.
 */
package com.ixtabex.app.flow.viewfinder.parameter.view

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.ixtabex.app.R
import com.ixtabex.app.flow.viewfinder.parameter.BaseParameter2

class ParameterPanel(context: Context, private val parameter: BaseParameter2) : LinearLayout(context) {

    init {
        setBackgroundResource(R.color.additional_panel_1)
        setGravity(Gravity.CENTER_HORIZONTAL)
        orientation = VERTICAL
        // A clickable view consumes touches, so taps on the panel do not reach the views beneath
        // it.
        isClickable = true
        val resource = parameter.resource
        LayoutInflater.from(context).apply {
            inflate(R.layout.view_parameter_panel_title, this@ParameterPanel)
            inflate(resource.layoutRes, this@ParameterPanel)
            resource.bind(this@ParameterPanel)
            resource.updateWith(parameter)
        }
    }

    fun detach() {
        parameter.releaseResource()
        (parent as ViewGroup).removeView(this)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = resources.getDimensionPixelSize(R.dimen.viewfinder_additional_panel_width)
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                heightMeasureSpec)
    }

    fun attachTo(root: ViewGroup, anchorId: Int) {
        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layoutParams.addRule(RelativeLayout.LEFT_OF, anchorId)
        root.addView(this, layoutParams)
    }

}
