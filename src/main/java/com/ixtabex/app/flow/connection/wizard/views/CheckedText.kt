/*
 * Styles a TextView from a WizardStep: it sets whichever background the step supplies and puts the
 * step's drawable on the left.
 */
package com.ixtabex.app.flow.connection.wizard.views

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.ixtabex.app.flow.connection.wizard.state.WizardStep

class CheckedText constructor(context: Context, attributeSet : AttributeSet? = null) : TextView(context, attributeSet) {

    fun setState(state: WizardStep) {
        if(state.getBackgroundColor() != null) setBackgroundColor(ResourcesCompat.getColor(context.resources,state.getBackgroundColor()!!,null))
        // When a step supplies both, this runs second, so its resource replaces the color.
        if(state.getBackgroundRes() != null) setBackgroundResource(state.getBackgroundRes()!!)
        setCompoundDrawablesWithIntrinsicBounds(state.getDrawable(),0,0,0)
    }

}
