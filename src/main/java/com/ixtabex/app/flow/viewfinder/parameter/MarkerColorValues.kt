/*
 * Factory of marker colour options, each a new ParameterValue with a colour title and no label, so
 * the shown text always comes from the title resource. EnumParameter.validate rejects a config
 * whose value has no matching entry, so a values list must cover every value the config may hold.
 * The value is also the item id, so the selected radio item is found through it.
 */
package com.ixtabex.app.flow.viewfinder.parameter

import com.ixtabex.app.R

/**
 * Marker colour options. Every colour shares one icon, so only the title tells them apart. The
 * caller supplies the value. Keep values unique within one values list, because getDisplayText
 * uses find, which returns the first match. A duplicate would show the wrong colour name.
 */
object MarkerColorValues {

    /**
     * Each call makes a new instance, so options are matched by value and not by identity.
     */
    fun green(value: Int) = ParameterValue(
        R.string.Viewfinder_Parameters_MarkerColor_Green,
        R.drawable.ic_visor_parameter_marker_color_vector_proxy,
        value
    )

    fun blue(value: Int) = ParameterValue(
        R.string.Viewfinder_Parameters_MarkerColor_Blue,
        R.drawable.ic_visor_parameter_marker_color_vector_proxy,
        value
    )

    fun orange(value: Int) = ParameterValue(
        R.string.Viewfinder_Parameters_MarkerColor_Orange,
        R.drawable.ic_visor_parameter_marker_color_vector_proxy,
        value
    )

    fun black(value: Int) = ParameterValue(
        R.string.Viewfinder_Parameters_MarkerColor_Black,
        R.drawable.ic_visor_parameter_marker_color_vector_proxy,
        value
    )

    /**
     * Two-colour options are separate entries with their own titles, not built from the single
     * colours.
     */
    fun blackGreen(value: Int) = ParameterValue(
        R.string.Viewfinder_Parameters_MarkerColor_BlackGreen,
        R.drawable.ic_visor_parameter_marker_color_vector_proxy,
        value
    )

    fun blackRed(value: Int) = ParameterValue(
        R.string.Viewfinder_Parameters_MarkerColor_BlackRed,
        R.drawable.ic_visor_parameter_marker_color_vector_proxy,
        value
    )

    fun red(value: Int) = ParameterValue(
        R.string.Viewfinder_Parameters_MarkerColor_Red,
        R.drawable.ic_visor_parameter_marker_color_vector_proxy,
        value
    )

    fun yellow(value: Int) = ParameterValue(
        R.string.Viewfinder_Parameters_MarkerColor_Yellow,
        R.drawable.ic_visor_parameter_marker_color_vector_proxy,
        value
    )

    fun white(value: Int) = ParameterValue(
        R.string.Viewfinder_Parameters_MarkerColor_White,
        R.drawable.ic_visor_parameter_marker_color_vector_proxy,
        value
    )

    /**
     * blackWhite and whiteBlack have different titles, so the order of the colours in the name
     * matters.
     */
    fun blackWhite(value: Int) = ParameterValue(
        R.string.Viewfinder_Parameters_MarkerColor_BlackWhite,
        R.drawable.ic_visor_parameter_marker_color_vector_proxy,
        value
    )

    fun whiteGreen(value: Int) = ParameterValue(
        R.string.Viewfinder_Parameters_MarkerColor_WhiteGreen,
        R.drawable.ic_visor_parameter_marker_color_vector_proxy,
        value
    )

    fun whiteRed(value: Int) = ParameterValue(
        R.string.Viewfinder_Parameters_MarkerColor_WhiteRed,
        R.drawable.ic_visor_parameter_marker_color_vector_proxy,
        value
    )

    fun whiteBlack(value: Int) = ParameterValue(
        R.string.Viewfinder_Parameters_MarkerColor_WhiteBlack,
        R.drawable.ic_visor_parameter_marker_color_vector_proxy,
        value
    )

}
