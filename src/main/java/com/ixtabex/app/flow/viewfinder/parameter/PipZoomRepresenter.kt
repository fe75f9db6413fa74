/*
 * Adds a picture-in-picture switch to the zoom parameter view and uses the PiP zoom configuration
 * as the zoom range while that mode is on.
 */
package com.ixtabex.app.flow.viewfinder.parameter

import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import butterknife.BindView
import com.ixtabex.app.R

class PipZoomRepresenter : ZoomRepresenter(R.layout.parameter_pip_zoom) {

    private val pipParameter: PipZoomParameter
        get() = zoomParameter as PipZoomParameter

    @BindView(R.id.pip_switch)
    internal lateinit var pipSwitch: SwitchCompat

    override val zoomModel: ZoomRange
        get() {
            return when (pipParameter.isPipEnabled()) {
                true -> pipParameter.pipConfig
                else -> super.zoomModel
            }
        }

    override fun updateWith(parameter: BaseParameter) {
        super.updateWith(parameter)
        parameter as PipZoomParameter
        pipSwitch.run {
            // The listener is detached while the switch is synced, so setting isChecked neither
            // writes back to the parameter nor recurses into updateWith.
            setOnCheckedChangeListener(null)
            isChecked = parameter.isPipEnabled()
            setOnCheckedChangeListener(checkedChangeListener)
        }
    }

    private val checkedChangeListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
        pipParameter.setPipEnabled(isChecked)
        // Rebinds the view after the mode flips, since zoomModel now returns a different range.
        updateWith(zoomParameter)
    }
}
