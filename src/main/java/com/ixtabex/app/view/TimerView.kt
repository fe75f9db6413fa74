package com.ixtabex.app.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.util.Locale

/**
 * Shows the time since a start moment as mm:ss (h:mm:ss past an hour). The start is a wall-clock
 * time in ms, or 0 for "now". While running it ticks every second.
 */
class TimerView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    private var startTime = 0L
    private var running = false

    private val ticker = object : Runnable {
        override fun run() {
            showElapsed()
            if (running) postDelayed(this, TICK_MS)
        }
    }

    fun start(running: Boolean, base: Long) = setState(running, base)

    fun setState(running: Boolean, base: Long) {
        startTime = if (base > 0) base else System.currentTimeMillis()
        if (running) refresh() else pause()
        showElapsed()
    }

    /** Shows the current time and ticks on from the kept start. */
    fun refresh() {
        if (startTime == 0L) startTime = System.currentTimeMillis()
        running = true
        removeCallbacks(ticker)
        ticker.run()
    }

    /** Stops ticking; the time shown stays. */
    fun pause() {
        running = false
        removeCallbacks(ticker)
    }

    /** Stops ticking and forgets the start. */
    fun stop() {
        pause()
        startTime = 0L
        text = format(0L)
    }

    private fun showElapsed() {
        text = format(if (startTime == 0L) 0L else System.currentTimeMillis() - startTime)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(ticker)
        super.onDetachedFromWindow()
    }

    companion object {
        private const val TICK_MS = 1000L

        fun format(elapsedMs: Long): String {
            val seconds = maxOf(0L, elapsedMs) / 1000
            val h = seconds / 3600
            val m = seconds / 60 % 60
            val s = seconds % 60
            return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s)
            else String.format(Locale.US, "%02d:%02d", m, s)
        }
    }
}
