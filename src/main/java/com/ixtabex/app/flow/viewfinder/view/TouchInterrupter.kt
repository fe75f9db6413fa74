/*
 * Forwards every touch to touchDelegateView and then to customTouchListener. The event counts as
 * handled only if the delegate handles it, so when there is no delegate the rest of a gesture
 * after the down event is not delivered here.
 */
package com.ixtabex.app.flow.viewfinder.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class TouchInterrupter(context: Context, attrs: AttributeSet) : View(context, attrs) {

    var touchDelegateView: View? = null

    var customTouchListener: TouchListener? = null

    override fun onTouchEvent(event: MotionEvent): Boolean {
        var handledResult = false
        touchDelegateView?.let {
            handledResult = it.dispatchTouchEvent(event)
        }
        customTouchListener?.onTouch(event)
        return handledResult
    }

    interface TouchListener {
        fun onTouch(event: MotionEvent)
    }

}
