/*
 * Turns the horizontal SeekBar on its side. It swaps width and height when measuring and sizing,
 * rotates the canvas before the parent draws, and replaces touch handling with its own mapping
 * from the touch's y to progress. Because the parent's own tracking is bypassed, the listener kept
 * in changeListener is called here when tracking starts and stops.
 */
package com.ixtabex.app.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatSeekBar

/**
 * A SeekBar drawn and dragged bottom to top: the bottom is 0 and the top is max.
 */
class VerticalSeekBar(context: Context, attrs: AttributeSet?) : AppCompatSeekBar(context, attrs) {

    private var changeListener: OnSeekBarChangeListener? = null

    override fun setOnSeekBarChangeListener(listener: OnSeekBarChangeListener?) {
        changeListener = listener
        super.setOnSeekBarChangeListener(listener)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(h, w, oldh, oldw)
    }

    @Synchronized
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec)
        setMeasuredDimension(measuredHeight, measuredWidth)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.rotate(-90f)
        canvas.translate(-height.toFloat(), 0f)
        super.onDraw(canvas)
    }

    @Synchronized
    override fun setProgress(progress: Int) {
        super.setProgress(progress)
        // Passes the current size back through the swapped onSizeChanged so the parent places the
        // thumb again for the new progress.
        onSizeChanged(width, height, 0, 0)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                changeListener?.onStartTrackingTouch(this)
                trackTouch(event)
            }
            MotionEvent.ACTION_MOVE -> trackTouch(event)
            MotionEvent.ACTION_UP -> {
                trackTouch(event)
                changeListener?.onStopTrackingTouch(this)
            }
            // A cancelled gesture ends tracking without moving the progress.
            MotionEvent.ACTION_CANCEL -> changeListener?.onStopTrackingTouch(this)
        }
        return true
    }

    private fun trackTouch(event: MotionEvent) {
        val span = height - paddingTop - paddingBottom
        if (span <= 0) return
        // For example, with height 200 and both paddings 10, span is 180. A touch at y 100 is 90
        // above the bottom padding, and with max 100 it gives round(90 × 100 / 180) = 50. Touches
        // past either end are clamped to 0 or max.
        val fromBottom = (height - paddingBottom - event.y).coerceIn(0f, span.toFloat())
        val value = Math.round(fromBottom * max / span)
        if (value != progress) {
            setProgress(value)
        }
    }
}
