/*
 * Shows a zoom parameter on a seek bar split into stepped ranges built from the parameter's zoom
 * config. updateWith must run first, because it sets the parameter and the ranges that selectZoom
 * and the listener use. Each range converts between seek bar progress and raw zoom values, and
 * only a finished drag sends a value back.
 */
package com.ixtabex.app.flow.viewfinder.parameter

import android.widget.SeekBar
import butterknife.BindView
import com.ixtabex.app.R
import com.ixtabex.app.flow.functions.IconTinter
import com.ixtabex.app.flow.viewfinder.view.ZoomLabelsView

open class ZoomRepresenter(resId: Int = R.layout.parameter_zoom) : TitledRepresenter(resId) {

    @BindView(R.id.verticalSeekBar)
    lateinit var seekBar: SeekBar

    protected lateinit var zoomParameter: ZoomParameter
    protected open val zoomModel get() = zoomParameter.zoomConfig
    private lateinit var intervals: List<SteppedRange>

    @BindView(R.id.zoom_labels)
    lateinit var zoomLabels: ZoomLabelsView

    override fun updateWith(parameter: BaseParameter) {
        super.updateWith(parameter)

        IconTinter.tintSeekBar(seekBar)
        // Any other parameter type throws ClassCastException here.
        this.zoomParameter = parameter as ZoomParameter
        intervals = ZoomParameter.buildZoomRanges(zoomModel)

        seekBar.max = intervals.last().max
        selectZoom(zoomParameter.zoomValue)

        seekBar.setOnSeekBarChangeListener(seekBarListener)

        zoomLabels.setZoomConfig(zoomModel, zoomParameter.scale, seekBar)

    }


    fun selectZoom(m: Int) {
        // Values below the first range's start are raised to it; the last range whose start is at
        // or below the value is chosen, so the ranges must be in ascending order.
        val value = Math.max(m, intervals.first().start)
        val selectedRange = intervals.last({ it.start <= value })
        if (selectedRange.toRaw(seekBar.progress) != value) {
            // The listener is detached while progress is set, so this change does not run through
            // it.
            seekBar.setOnSeekBarChangeListener(null)
            seekBar.progress = selectedRange.toRange(value)
            seekBar.setOnSeekBarChangeListener(seekBarListener)
        }
    }

    private val seekBarListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onStartTrackingTouch(seekBar: SeekBar) {}

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            val progress = seekBar.progress
            // This lookup compares each range's min against progress, not its start against a raw
            // value as selectZoom does.
            val selected = intervals.last {
                it.min <= progress
            }

            zoomParameter.setZoomValue(selected.toRaw(progress))
        }

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
    }
}
