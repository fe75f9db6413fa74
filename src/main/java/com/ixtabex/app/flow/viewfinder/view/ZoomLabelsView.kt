/*
 * Draws zoom-factor labels beside a vertical seek bar, spacing them evenly between the thumb's top
 * and bottom travel positions with the highest zoom at the top. setZoomConfig must be called
 * before the first draw, because onDraw reads the lateinit labels and seekBar.
 */
package com.ixtabex.app.flow.viewfinder.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.SeekBar

import com.ixtabex.app.R
import com.ixtabex.app.flow.viewfinder.parameter.ZoomRange

class ZoomLabelsView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private val labelPaint: Paint = createLabelPaint()

    private val textBounds = Rect()

    private lateinit var labels: List<String>

    private lateinit var seekBar: SeekBar

    fun setZoomConfig(zoomConfig: ZoomRange, scale: Float, seekBar: SeekBar) {
        // Labels are the minimum, each segmentation point and then the maximum, each scaled and
        // divided by 1000: for example, 2000 with a scale of 1.0 gives "x2.0".
        labels = intArrayOf(zoomConfig.minValue, *zoomConfig.segmentation, zoomConfig.maxValue).map {
            String.format("x%.1f", it * scale / 1000)
        }
        this.seekBar = seekBar
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val thumbTop = seekBar.thumbOffset + seekBar.thumb.intrinsicHeight / 2
        val bottom = height - if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            seekBar.thumbOffset + seekBar.thumb.intrinsicHeight / 3
        } else {
            seekBar.thumbOffset
        }
        // For three labels with thumbTop 20 and bottom 220, step is 100: labels[2] is drawn at 20,
        // labels[1] at 120 and labels[0] at 220. With a single label the loop is empty, and only
        // the bottom label is drawn.
        val step = (bottom - thumbTop) / (labels.size - 1).toFloat()
        val xPos = width * 0.6f
        // Highest zoom at the top, the first label is drawn at the bottom
        for (index in 0..labels.size - 2) {
            drawLabel(canvas, labels[labels.size - 1 - index], xPos, thumbTop + index * step)
        }
        drawLabel(canvas, labels.first(), xPos, bottom.toFloat())
    }

    private fun createLabelPaint(): Paint {
        return Paint().apply {
            color = resources.getColor(R.color.vector_icon_normal)
            textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13f, resources.displayMetrics)
        }
    }

    private fun drawLabel(canvas: Canvas, label: String, xPos: Float, yPos: Float) {
        labelPaint.getTextBounds(label, 0, label.length, textBounds)
        // drawText takes the baseline, so adding half the text height places the label roughly
        // centred on yPos.
        canvas.drawText(label, xPos, yPos + textBounds.height() / 2, labelPaint)
    }

}
