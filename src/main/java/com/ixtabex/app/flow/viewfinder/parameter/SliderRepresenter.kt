/*
 * Maps a slider parameter onto a vertical seek bar counted in steps of defaultValue. The value is
 * written back only when the user releases the thumb. updateWith stores the parameter, which
 * setProgressValue and the listener then read.
 */
package com.ixtabex.app.flow.viewfinder.parameter

import android.widget.SeekBar
import butterknife.BindView
import com.ixtabex.app.R
import com.ixtabex.app.flow.functions.IconTinter
import com.ixtabex.app.view.VerticalSeekBar

class SliderRepresenter : TitledRepresenter(R.layout.parameter_slider) {

    @BindView(R.id.verticalSeekBar)
    internal lateinit var verticalSeekBar: VerticalSeekBar

    private var sliderParameter: SliderParameter? = null

    override fun updateWith(parameter: BaseParameter) {
        super.updateWith(parameter)
        IconTinter.tintSeekBar(verticalSeekBar)
        with(parameter as SliderParameter) {
            sliderParameter = this
            verticalSeekBar.run {
                // This is a step count, not the raw range: min 0, max 100 and defaultValue 10 give
                // 10 steps; a zero defaultValue throws.
                max = (this@with.max - this@with.min) / defaultValue
                val curValue = value
                setProgressValue(curValue)
                setOnSeekBarChangeListener(seekBarListener)
            }
        }
    }

    /**
     * Does nothing before the first updateWith. Integer division drops partial steps: value 35
     * with min 0 and step 10 becomes progress 3.
     */
    fun setProgressValue(progress: Int) {
        sliderParameter?.let { sliderParameter ->
            with(sliderParameter) {
                verticalSeekBar.progress = (progress - min) / defaultValue
            }
        }
    }

    private val seekBarListener = object : SeekBar.OnSeekBarChangeListener {

        // Dragging sends nothing; only onStopTrackingTouch commits the value.
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            sliderParameter?.let { sliderParameter ->
                with(sliderParameter) {
                    // Inverse of setProgressValue: progress 3 with step 10 and min 0 stores 30.
                    setValue(seekBar.progress * defaultValue + min)
                }
            }
        }
    }
}
