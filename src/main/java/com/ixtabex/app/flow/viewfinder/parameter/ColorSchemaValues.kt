/*
 * Factory of colour scheme options, each pairing a title string and icon drawable with a value the
 * caller chooses. Each call builds a new ParameterValue. EnumParameter compares that value with
 * the config and appends it to the command prefix when the option is picked. The value is also the
 * item id, so values must differ within one list. No label is passed, so the shown text always
 * comes from the title resource.
 */
package com.ixtabex.app.flow.viewfinder.parameter

import com.ixtabex.app.R

object ColorSchemaValues {

    fun hotWhite(value: Int) = ParameterValue(
        R.string.Viewfinder_Parameters_ColorSchema_HotWhite,
        R.drawable.ic_visor_parameter_colorschema_hot_white,
        value
    )

    fun hotBlack(value: Int) = ParameterValue(
        R.string.Viewfinder_Parameters_ColorSchema_HotBlack,
        R.drawable.ic_visor_parameter_colorschema_hot_black,
        value
    )

    fun rainbow(value: Int) = ParameterValue(
        R.string.Viewfinder_Parameters_ColorSchema_Rainbow,
        R.drawable.ic_visor_parameter_colorschema_rainbow,
        value
    )

    fun hotRed(value: Int) = ParameterValue(
        R.string.Viewfinder_Parameters_ColorSchema_HotRed,
        R.drawable.ic_visor_parameter_colorschema_hot_red,
        value
    )

    fun redMonochrome(value: Int) = ParameterValue(
        R.string.Viewfinder_Parameters_ColorSchema_RedMonochrome,
        R.drawable.ic_visor_parameter_colorschema_red_monochrome,
        value
    )

    fun ultramarine(value: Int) = ParameterValue(
        R.string.Viewfinder_Parameters_ColorSchema_Ultramarine,
        R.drawable.ic_visor_parameter_colorschema_ultramarine,
        value
    )

    fun sepia(value: Int) = ParameterValue(
        R.string.Viewfinder_Parameters_ColorSchema_Sepia,
        R.drawable.ic_visor_parameter_colorschema_sepia,
        value
    )

    fun violet(value: Int) = ParameterValue(
        R.string.Viewfinder_Parameters_ColorSchema_Violet,
        R.drawable.ic_visor_parameter_colorschema_violet,
        value
    )
}
