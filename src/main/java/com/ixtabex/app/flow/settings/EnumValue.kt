package com.ixtabex.app.flow.settings

import androidx.annotation.StringRes

/**
 * Param value with a user readable label.
 */
class EnumValue(
    @StringRes val labelRes: Int,
    val value: Int
)
