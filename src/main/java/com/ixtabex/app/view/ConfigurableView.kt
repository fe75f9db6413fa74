package com.ixtabex.app.view

import android.content.Context
import android.util.AttributeSet

/**
 * A toggleable radio button that a parameter configures (icon, text, enabled and checked state).
 */
open class ConfigurableView(context: Context, attrs: AttributeSet?) : ToggleableRadioButton(context, attrs) {

    /** Something whose selection can be cleared. */
    interface Clearable {
        fun clear()
    }
}
