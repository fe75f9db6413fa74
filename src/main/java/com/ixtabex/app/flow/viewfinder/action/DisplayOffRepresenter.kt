/*
 * Button for DisplayOffAction, bound from action_display_off: a click toggles the flag through the
 * action, and updateWith keeps the action and shows the on or off label and icon.
 */
package com.ixtabex.app.flow.viewfinder.action

import android.widget.TextView
import butterknife.BindView
import butterknife.OnClick
import com.ixtabex.app.R
import com.ixtabex.app.flow.viewfinder.parameter.BaseParameter
import com.ixtabex.app.flow.viewfinder.parameter.ViewBindingParameter
import com.ixtabex.app.util.extensions.setTextResWithDrawable

class DisplayOffRepresenter : ViewBindingParameter(R.layout.action_display_off) {

    private lateinit var displayOffAction: DisplayOffAction
    @BindView(R.id.action_button)
    lateinit var actionButton: TextView

    /**
     * Requires an earlier updateWith, since displayOffAction is lateinit.
     */
    @OnClick(R.id.action_button)
    fun onButtonClick() {
        displayOffAction.toggleDisplay()
    }

    override fun updateWith(parameter: BaseParameter) {
        displayOffAction = parameter as DisplayOffAction
        // Before the views are bound only the action is kept; the label waits until updateWith
        // runs again after binding.
        if (!this::actionButton.isInitialized) return
        if (displayOffAction.isDisplayOn()) {
            actionButton.setTextResWithDrawable(
                R.string.Viewfinder_Parameters_DisplayEnabled_On,
                R.drawable.ic_visor_action_display_enabled_vector_proxy
            )
        } else {
            actionButton.setTextResWithDrawable(
                R.string.Viewfinder_Parameters_DisplayEnabled_Off,
                R.drawable.ic_visor_action_display_disabled_vector_proxy
            )
        }
    }
}
