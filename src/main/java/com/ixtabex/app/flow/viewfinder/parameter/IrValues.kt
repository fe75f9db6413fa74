/*
 * Fixed IR level options, going from off at 0 up to max at 3000 in steps of 1000. Each call
 * returns a new ParameterValue with its own title and icon.
 */
package com.ixtabex.app.flow.viewfinder.parameter

import com.ixtabex.app.R

object IrValues {
    fun max() = ParameterValue(
        R.string.Viewfinder_Parameters_IR_Max,
        R.drawable.ic_viewfinder_ir_max,
        3000
    )

    fun mid() = ParameterValue(
        R.string.Viewfinder_Parameters_IR_Mid,
        R.drawable.ic_viewfinder_ir_mid,
        2000
    )

    fun min() = ParameterValue(
        R.string.Viewfinder_Parameters_IR_Min,
        R.drawable.ic_viewfinder_ir_min,
        1000
    )

    fun off() = ParameterValue(
        R.string.Viewfinder_Parameters_IR_Off,
        R.drawable.ic_viewfinder_ir_off,
        0
    )
}
