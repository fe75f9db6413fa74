/*
 * Unit choices that pair labels with 0 and 1, built fresh on each read.
 */
package com.ixtabex.app.flow.settings

import com.ixtabex.app.R

object UnitModes {
    val meters get() = EnumValue(R.string.Settings_Units_Meters, 0)

    val yards get() = EnumValue(R.string.Settings_Units_Yards, 1)
}
