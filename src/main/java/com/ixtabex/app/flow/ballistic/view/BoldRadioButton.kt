/*
 * A radio button whose label uses the default bold typeface while checked and the default regular
 * typeface otherwise, updated on every setChecked call.
 */
package com.ixtabex.app.flow.ballistic.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatRadioButton

class BoldRadioButton(context: Context, attrs: AttributeSet)  : AppCompatRadioButton(context, attrs) {

    override fun setChecked(checked: Boolean) {
        super.setChecked(checked)
        this.typeface = if (checked) { Typeface.DEFAULT_BOLD } else { Typeface.DEFAULT }
    }
}
