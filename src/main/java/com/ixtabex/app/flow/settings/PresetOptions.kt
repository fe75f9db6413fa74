/*
 * Creates the five preset choices, A through E, as EnumValue items whose values run from 0 to 4 in
 * letter order.
 */
package com.ixtabex.app.flow.settings

import com.ixtabex.app.R

object PresetOptions {
    fun presetA() = EnumValue(R.string.Viewfinder_Parameters_Preset_A, 0)
    fun presetB() = EnumValue(R.string.Viewfinder_Parameters_Preset_B, 1)
    fun presetC() = EnumValue(R.string.Viewfinder_Parameters_Preset_C, 2)
    fun presetD() = EnumValue(R.string.Viewfinder_Parameters_Preset_D, 3)
    fun presetE() = EnumValue(R.string.Viewfinder_Parameters_Preset_E, 4)
}
