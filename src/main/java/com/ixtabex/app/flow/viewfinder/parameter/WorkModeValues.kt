/*
 * Fixed work mode options with values 0 to 3. Each call returns a new ParameterValue, and its
 * value is what EnumParameter stores in the config and sends after the command prefix.
 */
package com.ixtabex.app.flow.viewfinder.parameter

import com.ixtabex.app.R

object WorkModeValues {
    fun rocks() = ParameterValue(
        R.string.Viewfinder_Parameters_WorkMode_Rocks,
        R.drawable.ic_visor_parameter_workmode_rocks,
        0
    )

    fun forest() = ParameterValue(
        R.string.Viewfinder_Parameters_WorkMode_Forest,
        R.drawable.ic_visor_parameter_workmode_forest,
        1
    )

    fun identification() = ParameterValue(
        R.string.Viewfinder_Parameters_WorkMode_Identification,
        R.drawable.ic_visor_parameter_workmode_identification,
        2
    )

    fun custom() = ParameterValue(
        R.string.Viewfinder_Parameters_WorkMode_Custom,
        R.drawable.ic_visor_parameter_workmode_usermode_proxy,
        3
    )
}
