/*
 * Base class for right-side panels: it inflates a shared header with a close button, then the
 * subclass layout from getActualLayout, and binds Butter Knife views and clicks for the whole
 * panel. attachTo pins the panel to the right edge of a RelativeLayout parent at a fixed width.
 * dismiss removes the panel if it has a parent and always notifies the CloseCallback.
 */
package com.ixtabex.app.flow.viewfinder.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import butterknife.ButterKnife
import butterknife.OnClick

import com.ixtabex.app.R

abstract class ClosablePanel(context: Context, private val callback: CloseCallback) : LinearLayout(context) {

    init {
        id = R.id.visor_control_closable_panel
        setBackgroundResource(R.color.bg_bars_default)
        isClickable = true
        orientation = VERTICAL
        LayoutInflater.from(context).run {
            inflate(R.layout.view_closable_panel, this@ClosablePanel)
            // getActualLayout runs inside the superclass constructor, before subclass fields are
            // initialized, so overrides must not read subclass state.
            inflate(getActualLayout(), this@ClosablePanel)
            ButterKnife.bind(this@ClosablePanel)
        }
    }

    fun attachTo(root: ViewGroup) {
        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        root.addView(this, layoutParams)
    }

    @OnClick(R.id.close_panel)
    fun onCloseClick() {
        dismiss()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = resources.getDimensionPixelSize(R.dimen.right_panel_width)
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightMeasureSpec)
    }

    open fun dismiss() {
        (parent as ViewGroup?)?.removeView(this)
        callback.onClosed()
    }

    protected abstract fun getActualLayout(): Int

    interface CloseCallback {
        fun onClosed()
    }

}
