/*
 * Draws a small copy of the bitmap with a translucent white box and a thin dark outline over the
 * part the working surface currently shows. setImageBitmap stores the bitmap size.
 * WorkingSurfaceView calls onBitmapFrameChanged from its onDraw, which scales the frame into this
 * view's pixels and stores it for drawing. Before the first frame, nothing is drawn over the
 * image, except in the layout editor, which shows a fixed sample box.
 */
package com.ixtabex.app.flow.settings.pixelcorrection

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView
import com.ixtabex.app.util.view.ViewUtils

class MiniatureView @JvmOverloads constructor(context: Context,
    attrs: AttributeSet) : ImageView(context, attrs), WorkingSurfaceView.BitmapFrameListener {

  /**
   * Box in this view's pixels; while null, onDraw draws only the image.
   */
  private var highlightRect: RectF?
  private val fillPaint = Paint()
  private val strokePaint = Paint()
  /**
   * Starts at 1 so the scale division cannot divide by zero before a bitmap is set.
   */
  private var imageWidth = 1
  private var imageHeight = 1

  init {
    strokePaint.apply {
      style = Paint.Style.STROKE
      color = Color.BLACK
      strokeWidth = ViewUtils.dpToPx(this@MiniatureView, 1f)
      alpha = 80.toAlpha()
    }
    fillPaint.apply {
      color = Color.WHITE
      alpha = 60.toAlpha()
      style = Paint.Style.FILL
    }
    highlightRect = if (isInEditMode) RectF(10f, 10f, 40f, 40f) else null
  }

  override fun onBitmapFrameChanged(frame: RectF) {
    // Clip the frame to the bitmap origin, then scale it from bitmap pixels to view pixels
    val r = RectF(frame)
    // The bottom stays put, so top -20 and bottom 100 become 0..100.
    if (r.top < 0) {
      r.top = 0f
    }
    if (r.left < 0) {
      r.left = 0f
    }
    val rect = r
    // Treats the image as filling the view: a 100-px-wide view over a 400-px bitmap gives 0.25, so
    // frame left 200 becomes 25.
    val vw = width.toFloat() / imageWidth.toFloat()
    val vh = height.toFloat() / imageHeight.toFloat()
    rect.left *= vw
    rect.right *= vw
    rect.top *= vh
    rect.bottom *= vh
    highlightRect = rect
    invalidate()
  }

  override fun setImageBitmap(bitmap: Bitmap) {
    super.setImageBitmap(bitmap)
    imageWidth = bitmap.width
    imageHeight = bitmap.height
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    val rect = highlightRect ?: return
    // The fill is drawn first so the outline stays on top.
    canvas.drawRect(rect, fillPaint)
    canvas.drawRect(rect, strokePaint)
  }
}
