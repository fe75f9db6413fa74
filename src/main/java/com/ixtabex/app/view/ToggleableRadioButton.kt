package com.ixtabex.app.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRadioButton

/**
 * A RadioButton that a second tap unchecks: the tap on a checked button is handed to the toggle
 * delegate, which clears the selection. Without a delegate it acts as a plain RadioButton.
 */
open class ToggleableRadioButton(context: Context, attrs: AttributeSet?) : AppCompatRadioButton(context, attrs) {

    private var toggleDelegate: ConfigurableView.Clearable? = null

    fun setToggleDelegate(delegate: ConfigurableView.Clearable?) {
        toggleDelegate = delegate
    }

    override fun toggle() {
        val delegate = toggleDelegate
        if (isChecked && delegate != null) {
            delegate.clear()
        } else {
            super.toggle()
        }
    }
}
