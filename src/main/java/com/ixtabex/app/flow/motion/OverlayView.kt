/*
 * Draws the latest motion-detection frame stretched over the whole view, and vibrates or beeps
 * when objects are found. On construction, the view subscribes a callback to
 * MotionDetectionStatic. Each frame is rotated 180 degrees if isNeedRotate is set, stored in
 * bitmap, and redrawn through the UI thread. onSizeChanged supplies the target rectangle, so
 * nothing is drawn before layout. Each draw then reshapes the layout params to the frame's aspect
 * ratio. The context must be an Activity, because redraws are posted through it.
 */
package com.ixtabex.app.flow.motion

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PorterDuff
import android.graphics.RectF
import android.media.MediaPlayer
import android.os.Vibrator
import android.util.AttributeSet
import android.view.View
import com.ixtabex.app.flow.functions.motiondetection.MotionDetectionPrefs

class OverlayView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {
    var bitmap: Bitmap? = null

    private var rect: RectF? = null
    var isNeedRotate = false

    init {
        val motionDetectionCallback = object : MotionDetectionCallback {
            override fun frameUpdated(newFrame: Bitmap) {
                val frameBitmap = if (isNeedRotate) {
                    newFrame.rotate(180f)
                } else {
                    newFrame
                }
                bitmap = frameBitmap
                (context as Activity).runOnUiThread {
                    invalidate()
                }
            }

            override fun onObjectsFound() {
                if (context != null) {
                    notifyFoundObject(context)
                }
            }
        }
        MotionDetectionStatic.addSubscription(motionDetectionCallback)
    }

    private fun notifyFoundObject(context: Context) {
        val prefs = MotionDetectionPrefs(context)
        // Vibration and sound are checked separately, so either, both or neither can happen.
        if (prefs.isVibroEnabled()) {
            val vibro = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // Vibrates for 80 milliseconds.
            vibro.vibrate(80)
        }

        if (prefs.isSoundEnabled()) {
            playBeep(context, prefs.getSoundVolume())
        }
    }

    private fun playBeep(context: Context, volume: Float) {
        try {
            val mediaPlayer = MediaPlayer()
            if (mediaPlayer.isPlaying) {
                mediaPlayer.stop()
                mediaPlayer.release()
            }

            val descriptor = context.assets.openFd("trill.ogg")
            mediaPlayer.setDataSource(descriptor.fileDescriptor, descriptor.startOffset, descriptor.length)
            // The descriptor can be closed once the data source is set, because the player holds
            // its own reference.
            descriptor.close()
            mediaPlayer.prepare()
            mediaPlayer.setVolume(volume, volume)
            // Each beep uses a new player that releases itself when playback ends. Any failure,
            // such as a missing asset, is printed and the beep is skipped.
            mediaPlayer.setOnCompletionListener { it.release() }
            mediaPlayer.start()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    // Fits the view's layout size to the bitmap's aspect ratio
    private fun setupSize(bitmapWidth: Int, bitmapHeight: Int) {
        val params = layoutParams
        // Sizing is skipped if either the bitmap or the layout params give a zero or negative
        // product.
        if (bitmapWidth * bitmapHeight <= 0) {
            return
        } else if (params.height * params.width <= 0) {
            return
        }

        // The ratios are scaled by 100 and truncated. For example, a 640x480 frame and a 400x300
        // layout both give 133, so the layout is left alone.
        val currentRatio = (params.width.toFloat() / params.height.toFloat()) * 100f
        val aspectRatio = (bitmapWidth.toFloat() / bitmapHeight.toFloat()) * 100f
        if (currentRatio.toInt() == aspectRatio.toInt()) {
            return
        }

        var calculatedWidth: Int
        var calculatedHeight: Int

        // If fitting to the view's width would make the frame taller than the view, it fits to the
        // height instead. For example, a 1000x500 view with a 640x480 frame gives 750 > 500, so
        // height is 500 and width is round(500 * 1.333) = 667.
        if (bitmapHeight.toFloat() * (width.toFloat() / bitmapWidth.toFloat()) > height) {
            calculatedHeight = height
            calculatedWidth = Math.round(height * (bitmapWidth.toFloat() / bitmapHeight.toFloat()))
        } else {
            calculatedWidth = width
            calculatedHeight = Math.round(width / (bitmapWidth.toFloat() / bitmapHeight.toFloat()))
        }

        // Reassigning layoutParams requests a new layout, so it only happens when the size
        // actually changes.
        if (params.width != calculatedWidth || params.height != calculatedHeight) {
            params.width = calculatedWidth
            params.height = calculatedHeight
            layoutParams = params
        }
    }

    override fun onDraw(canvas: Canvas) {
        val bitmap = this.bitmap
        val rect = this.rect
        if (bitmap != null && rect != null) {
            canvas.drawBitmap(bitmap, null, rect, null)
            setupSize(bitmap.width, bitmap.height)
        } else {
            // With no frame, or before the first size change, the canvas is cleared to
            // transparent.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The frame is stretched into this full-view rectangle, so its aspect ratio depends on
        // setupSize.
        rect = RectF(0f, 0f, w.toFloat(), h.toFloat())
    }

    fun Bitmap.rotate(degrees: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degrees)
        // Makes a new filtered bitmap for every rotated frame.
        return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
    }

    fun stopDrawingMotionObjects() {
        // Clearing the frame makes the next draw clear the canvas.
        this.bitmap = null
        (context as Activity).runOnUiThread {
            invalidate()
        }
    }
}
