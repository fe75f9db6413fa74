/*
 * Creates the auto power-off choices, each an EnumValue pairing a label resource with a numeric
 * value.
 */
package com.ixtabex.app.flow.settings

import com.ixtabex.app.R

object AutoPowerOffOptions {
    /**
     * Off takes value 3, after the three timed choices.
     */
    fun off() = EnumValue(R.string.Settings_AutoPowerOff_Off, 3)
    fun oneMinute() = EnumValue(R.string.Settings_AutoPowerOff_OneMinute, 0)
    fun threeMinutes() = EnumValue(R.string.Settings_AutoPowerOff_ThreeMinutes, 1)
    fun fiveMinutes() = EnumValue(R.string.Settings_AutoPowerOff_FiveMinutes, 2)
}
