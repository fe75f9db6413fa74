/*
 * A horizontal settings row with a title, an optional subtitle and a SwitchCompat, relaying row
 * taps and switch toggles to two separately assignable listeners. The texts come from XML
 * attributes at construction. The subtitle is hidden whenever its text is empty, both at inflation
 * and in setSecondaryValue. Code can drive the switch through setSwitchState, which also reaches
 * onCheckedListener.
 */
package com.ixtabex.app.flow.functions.commonview

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.ixtabex.app.R
import com.ixtabex.app.ViewIds
import com.ixtabex.app.util.extensions.setVisible

class ViewSettingWithSwitch(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /**
     * Receives the switch view and its new state, both for user toggles and for changes made
     * through setSwitchState, because CompoundButton notifies on any real change of isChecked.
     */
    var onCheckedListener: CompoundButton.OnCheckedChangeListener? = null

    /**
     * Fires only for taps on the row itself; taps that land on the switch toggle it and go to
     * onCheckedListener instead.
     */
    var clickListener: View.OnClickListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_setting_switch, this, true)
        orientation = HORIZONTAL

        // Only views built from XML get attribute texts; unset attributes fall back to the
        // empty_string resource.
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ViewSettingWithSwitch, 0, 0)
            // Attribute indices: 0 = secondary text, 1 = primary text
            val primaryStringResId = typedArray.getResourceId(1, R.string.empty_string)
            val secondaryStringResId = typedArray.getResourceId(0, R.string.empty_string)

            val topString = resources.getText(primaryStringResId)
            val bottomString = resources.getText(secondaryStringResId)

            findViewById<TextView>(ViewIds.viewTitle).text = topString
            findViewById<TextView>(ViewIds.viewSubTitle).text = bottomString
            // An empty subtitle is hidden, so the title alone fills the row instead of leaving a
            // blank line.
            findViewById<TextView>(ViewIds.viewSubTitle).setVisible(bottomString.isNotEmpty())
            typedArray.recycle()
        }

        // Applies the theme's selectableItemBackground drawable so the row shows press feedback.
        val outValue = TypedValue()
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        setBackgroundResource(outValue.resourceId)

        setOnClickListener { clickListener?.onClick(this) }
        // The lambda reads onCheckedListener on every change, so a listener assigned after
        // construction still receives events.
        findViewById<SwitchCompat>(ViewIds.viewSwitch).setOnCheckedChangeListener { buttonView, isChecked -> onCheckedListener?.onCheckedChanged(buttonView, isChecked) }
    }

    fun setSecondaryValue(value: String) {
        findViewById<TextView>(ViewIds.viewSubTitle).text = value
        // Keeps the constructor's rule that empty text hides the subtitle and any other text shows
        // it.
        findViewById<TextView>(ViewIds.viewSubTitle).setVisible(value.isNotEmpty())
    }

    fun setSwitchState(state: Boolean) {
        // Assigning the state the switch already has notifies nobody; a different state triggers
        // onCheckedListener.
        findViewById<SwitchCompat>(ViewIds.viewSwitch).isChecked = state
    }
}
