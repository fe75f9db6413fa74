/*
 * Draws a fixed string in white, sized and centred from the canvas height, with alpha and colour
 * filter applied to its paint.
 */
package com.ixtabex.app.flow.ballistic.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable

class TextDrawable(
    private val text: String
) : Drawable() {

    private val paint: Paint = createPaint()
    private val textBounds = Rect()

    companion object {

        fun createPaint(): Paint {
            return Paint().apply {
                color = Color.WHITE
                isAntiAlias = true
            }
        }
    }

    override fun draw(canvas: Canvas) {
        paint.textSize = canvas.height / 2f
        paint.getTextBounds(text, 0, text.length, textBounds)
        // Horizontal centring uses half the canvas height, not its width; for example, height 100
        // and text 60 wide give x 20.
        val xPosition = ((canvas.height / 2) - (paint.measureText(text) / 2))
        // The baseline sits half the text bounds' height below the centre; for example, height 100
        // and bounds 36 high give y 68.
        val yPosition: Float = (canvas.height + textBounds.height()) / 2f
        canvas.drawText(text, xPosition, yPosition, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun getIntrinsicWidth(): Int {
        return super.getIntrinsicWidth()
    }
}
