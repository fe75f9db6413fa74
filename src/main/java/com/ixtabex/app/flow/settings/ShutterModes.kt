/*
 * Shutter-mode choices, each a label paired with the value 0, 1 or 2. Every read builds a new
 * EnumValue.
 */
package com.ixtabex.app.flow.settings

import com.ixtabex.app.R

object ShutterModes {
    val manual get() = EnumValue(R.string.Settings_ShutterMode_Manual, 0)

    val semiAutomatic get() = EnumValue(R.string.Settings_ShutterMode_SemiAutomatic, 1)

    val auto get() = EnumValue(R.string.Settings_ShutterMode_Auto, 2)
}
