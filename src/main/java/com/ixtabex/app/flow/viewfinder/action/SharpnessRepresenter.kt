/*
 * Button for SharpnessAction that reuses the action_display_off layout and the display enabled and
 * disabled icons, with sharpness labels. A click toggles sharpness through the action, and
 * updateWith keeps the action and picks the on or off label.
 */
package com.ixtabex.app.flow.viewfinder.action

import android.widget.TextView
import butterknife.BindView
import butterknife.OnClick
import com.ixtabex.app.R
import com.ixtabex.app.flow.viewfinder.parameter.BaseParameter
import com.ixtabex.app.flow.viewfinder.parameter.ViewBindingParameter
import com.ixtabex.app.util.extensions.setTextResWithDrawable

class SharpnessRepresenter : ViewBindingParameter(R.layout.action_display_off) {

    private lateinit var sharpnessAction: SharpnessAction
    @BindView(R.id.action_button)
    lateinit var actionButton: TextView

    /**
     * Requires an earlier updateWith, as sharpnessAction is lateinit.
     */
    @OnClick(R.id.action_button)
    fun onButtonClick() {
        sharpnessAction.toggleSharpness()
    }

    override fun updateWith(parameter: BaseParameter) {
        sharpnessAction = parameter as SharpnessAction
        // While the views are unbound only the action is kept; the label is set on a later
        // updateWith.
        if (!this::actionButton.isInitialized) return
        if (sharpnessAction.isSharpnessOn()) {
            actionButton.setTextResWithDrawable(
                R.string.Viewfinder_Parameters_Sharpness_On,
                R.drawable.ic_visor_action_display_enabled_vector_proxy
            )
        } else {
            actionButton.setTextResWithDrawable(
                R.string.Viewfinder_Parameters_Sharpness_Off,
                R.drawable.ic_visor_action_display_disabled_vector_proxy
            )
        }
    }
}
