/*
 * A zoomable image view that shows the bitmap unfiltered, draws a crosshair at the last touch
 * point and puts a marker icon over each marked bitmap pixel. The overridden a(MotionEvent)
 * records the touch point before passing the event on. addMarker converts that point into bitmap
 * pixels through bitmapFrame, the visible bitmap region. Each onDraw reports bitmapFrame to the
 * listener, then places markers by mapping pixel centers back through bitmapRect. The activity
 * reads markersCount to decide whether undo is enabled.
 */
package com.ixtabex.app.flow.settings.pixelcorrection

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.support.graphics.drawable.VectorDrawableCompat
import android.util.AttributeSet
import android.view.MotionEvent
import c.a.a.a.a.b_2
import com.ixtabex.app.R
import com.ixtabex.app.util.view.ViewUtils

class WorkingSurfaceView(context: Context,
    attrs: AttributeSet) : c.a.a.a.a.a_2(context, attrs) {

  private var touchX = 0f
  private var touchY = 0f
  /**
   * Kept in insertion order so removeLastMarker undoes the latest add; addMarker skips a marker
   * already in the list.
   */
  internal val markers = mutableListOf<PixelCorrectionMarker>()
  internal var bitmapFrameListener: BitmapFrameListener? = null
  private val markerDrawable: Drawable

  private val bitmapFrameRect: RectF = RectF()
  /**
   * Starts at 1 so marker placement cannot divide by zero before a drawable is set.
   */
  private var imageWidth = 1
  private var imageHeight = 1

  private val crosshairPaint = Paint()

  private val defaultPaint = Paint()

  init {
    w = b_2.a_2.FIT_TO_SCREEN

    crosshairPaint.apply {
      style = Paint.Style.STROKE
      color = Color.WHITE
      strokeWidth = ViewUtils.dpToPx(this@WorkingSurfaceView, 2f)
      alpha = 42.toAlpha()
    }

    markerDrawable = VectorDrawableCompat.create(resources,
        R.drawable.ic_pixel_correction_marker_vector, null)!!
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    // The crosshair starts at the view center until the first touch.
    touchX = w / 2f
    touchY = h / 2f
  }

  override fun a(drawable: Drawable?) {
    super.a(drawable)
    drawable ?: return
    (drawable as c.a.a.a.a.a.a_2).run {
      // Keep pixels sharp when zoomed in
      a().apply {
        isFilterBitmap = false
        isAntiAlias = false
      }
      s = true
      maxScale = 85f
      minScale = 1f
      t = true

      // The intrinsic size gives the bitmap's pixel dimensions for marker placement.
      imageWidth = intrinsicWidth
      imageHeight = intrinsicHeight
    }
    drawable.invalidateSelf()
  }

  override fun a(e: MotionEvent): Boolean {
    touchX = e.x
    touchY = e.y
    invalidate()
    // The point is stored before the parent handles the event, so the crosshair follows every
    // touch.
    return super.a(e)
  }

  // Visible part of the bitmap, in bitmap pixel coordinates
  private val bitmapFrame: RectF
    get() {
      // The combined scale turns view distances into bitmap pixels. With scale 4 and
      // bitmapRect.left -800, the left edge is 200, and a 1080-wide view ends at (1080+800)/4 =
      // 470.
      val scale = baseScale * scale
      val br = bitmapRect
      bitmapFrameRect.left = -br.left / scale
      bitmapFrameRect.top = -br.top / scale
      bitmapFrameRect.right = (width - br.left) / scale
      bitmapFrameRect.bottom = (height - br.top) / scale
      // The same RectF is reused on every read; MiniatureView copies it before changing it.
      return bitmapFrameRect
    }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)

    // Reported on every draw, so the miniature follows each pan, zoom or touch redraw.
    bitmapFrameListener?.apply { onBitmapFrameChanged(bitmapFrame) }
    markers.forEach {
      val r = bitmapRect
      // Adding 0.5 centers the icon on the pixel: pixel 10 of a 100-px bitmap over a rect spanning
      // 0..500 lands at 52.5.
      val cy = r.top + (r.bottom - r.top) * ((it.y + .5f) / imageHeight)
      val cx = r.left + (r.right - r.left) * ((it.x + .5f) / imageWidth)
      markerDrawable.setBounds((cx - markerDrawable.intrinsicWidth / 2).toInt(),
          (cy - markerDrawable.intrinsicHeight / 2).toInt(),
          (cx + markerDrawable.intrinsicWidth / 2).toInt(),
          (cy + markerDrawable.intrinsicHeight / 2).toInt())
      markerDrawable.draw(canvas)
    }
    // The crosshair is drawn last, so it stays above the markers.
    canvas.drawLine(0f, touchY, width.toFloat(), touchY, crosshairPaint)
    canvas.drawLine(touchX, 0f, touchX, height.toFloat(), crosshairPaint)
  }

  fun zoomBy(factor: Float) {
    val target = scale * factor
    // The scale is held at 1 or above, so halving from 1.5 gives 1 rather than 0.75.
    a(if (target < 1f) 1f else target, z)
  }

  // Marks the bitmap pixel under the crosshair
  fun addMarker() {
    // Touches outside the displayed bitmap add nothing.
    if (!bitmapRect.contains(touchX, touchY))
      return
    val frame = bitmapFrame
    // The touch's fraction of the view picks the same fraction across the frame: with a frame of
    // 200..470 and a touch at half width, x is 335.
    val fracX = (touchX) / width
    val fracY = (touchY) / height
    val x = (frame.left + (frame.right - frame.left) * fracX).toInt()
    val y = (frame.top + (frame.bottom - frame.top) * fracY).toInt()
    val marker = PixelCorrectionMarker(x, y)
    if (!markers.contains(marker))
      markers.add(marker)
    invalidate()
  }

  fun removeLastMarker() {
    markers.removeAt(markers.size - 1)
    invalidate()
  }

  val markersCount: Int
    get() = markers.size

  fun getMarkers(): ArrayList<PixelCorrectionMarker> {
    // Returns a copy, so callers cannot change this view's list.
    return ArrayList(markers)
  }

  interface BitmapFrameListener {
    fun onBitmapFrameChanged(frame: RectF)
  }
}
