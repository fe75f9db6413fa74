/*
 * Builds the viewfinder's parameter objects, each bound to a device command template and to the
 * CommandSender given at construction. Slider parameters go through createSliderParameter with an
 * integer range, a default and a value converter, while enumerated ones wrap a list of
 * ParameterValue options. Both IR variants are gated by DeviceSupportFilter, so they only apply
 * when the config enables IR. The builders are protected and the class is open, so they are
 * reached through subclasses.
 */
package com.ixtabex.app.flow.viewfinder.parameter

import android.content.Context
import com.google.gson.JsonObject
import com.ixtabex.app.R
import com.ixtabex.app.flow.device.api2.model.CameraParams
import com.ixtabex.app.flow.viewfinder.command.CommandSender
import com.ixtabex.app.flow.viewfinder.command.CommandTemplate
import com.ixtabex.app.util.extensions.getResourceId
import com.ixtabex.app.util.extensions.toIntArray

open class ParameterFactory(private val commandPoster: CommandSender) {

    /**
     * Built anew on each access, so callers get a fresh list of the three standard work modes.
     */
    protected val defaultOptions: List<ParameterValue>
        get() = listOf(
                WorkModeValues.rocks(),
                WorkModeValues.forest(),
                WorkModeValues.identification())

    /**
     * With withCustom the custom mode is appended after the three defaults, giving four options;
     * otherwise the defaults are returned unchanged.
     */
    protected fun getOptions(withCustom: Boolean): List<ParameterValue> {
        val defaults = defaultOptions

        if (!withCustom) {
            return defaults
        }

        return defaults + WorkModeValues.custom()
    }

    /**
     * Default range is 0..20 starting at 1; contrast uses the same shape, while marker brightness
     * tops out at 10.
     */
    protected fun makeBrightness(min: Int = 0, max: Int = 20, defaultValue: Int = 1): BaseParameter2 {
        return createSliderParameter(
                R.string.Viewfinder_Parameters_Brightness, R.drawable.ic_visor_parameter_brightness_vector_sun_proxy,
                min, max, defaultValue, CommandTemplate("Brightness"), commandPoster)
    }

    protected fun makeContrast(min: Int = 0, max: Int = 20, defaultValue: Int = 1): BaseParameter2 {
        return createSliderParameter(
                R.string.Viewfinder_Parameters_Contrast, R.drawable.ic_visor_parameter_contrast_vector_proxy,
                min, max, defaultValue, CommandTemplate("Contrast"), commandPoster)
    }

    protected fun makeMarkerBrightness(min: Int = 0, max: Int = 10, defaultValue: Int = 1): BaseParameter2 {
        return createSliderParameter(R.string.Viewfinder_Parameters_MarkerBrightness,
                R.drawable.ic_visor_parameter_marker_brightness_vector_proxy,
                min, max, defaultValue, CommandTemplate("ReticleBrightness"), commandPoster)
    }

    /**
     * Range is 0..3000 with a default of 300, and values pass through DivideBy300Converter instead
     * of the IdentityConverter used by the other sliders.
     */
    protected fun makeIrRanged(min: Int = 0, max: Int = 3000, defaultValue: Int = 300): BaseParameter2 {
        val slider = createSliderParameter(R.string.Viewfinder_Parameters_IR, R.drawable.ic_viewfinder_ir_max_clickable,
                min, max, defaultValue, CommandTemplate("IR"), commandPoster, DivideBy300Converter)
        // The parameter only applies where DeviceSupportFilter matches, which is when
        // CameraParams.isIrEnabled holds for the config.
        slider.setCondition(DeviceSupportFilter)
        return slider
    }

    protected fun makeDistance(): BaseParameter2 {
        return DistanceParameter(commandPoster)
    }

    /**
     * Returns exactly what makeIr builds: four options from off to max, gated by
     * DeviceSupportFilter.
     */
    protected fun makeDefaultIr(): EnumParameter {
        return makeIr()
    }

    protected fun makeIr(): EnumParameter {
        val parameter = EnumParameter(R.string.Viewfinder_Parameters_IR, R.drawable.ic_viewfinder_ir_max_clickable,
                listOf(
                        IrValues.off(),
                        IrValues.min(),
                        IrValues.mid(),
                        IrValues.max()),
                CommandTemplate("IR"), commandPoster)

        parameter.setCondition(DeviceSupportFilter)
        return parameter
    }

    /**
     * Callers supply the option list for this and the other list-based builders, so each caller
     * decides the available choices.
     */
    protected fun makeColorSchema(values: List<ParameterValue>): EnumParameter {
        return EnumParameter(R.string.Viewfinder_Parameters_ColorSchema,
                R.drawable.ic_visor_parameter_colorschema_vector_proxy,
                values,
                CommandTemplate("Palette"), commandPoster)
    }

    protected fun makeMarkerColor(values: List<ParameterValue>): EnumParameter {
        return EnumParameter(R.string.Viewfinder_Parameters_MarkerColor,
                R.drawable.ic_visor_parameter_marker_color_vector_proxy,
                values,
                CommandTemplate("ReticleColor"), commandPoster)
    }

    protected fun makeMarkerType(values: List<ParameterValue>): EnumParameter {
        return EnumParameter(R.string.Viewfinder_Parameters_MarkerType,
                R.drawable.ic_visor_parameter_marker_type_vector_proxy,
                values, CommandTemplate("ReticleType"), commandPoster)
    }

    protected fun makeWorkMode(values: List<ParameterValue>): EnumParameter {
        return EnumParameter(R.string.Viewfinder_Parameters_WorkMode,
                R.drawable.ic_visor_parameter_workmode_vector_proxy,
                values,
                CommandTemplate("Mode"), commandPoster)
    }

    /**
     * Ids are 1000 and 2000, and labels multiply the base factor, e.g. scale 1.5 gives "x1.5" and
     * "x3.0"; String.format uses the default locale, so the decimal separator follows it.
     */
    protected fun makeZoom(scale: Float): BaseParameter2 {
        // Two discrete steps: x1 and x2 of the base magnification
        val values = List(2, { index ->
            ParameterValue(0, R.drawable.ic_visor_parameter_discrete_zoom_proxy, (index + 1) * 1000, "x%.1f".format((index + 1) * scale))
        })

        return EnumParameter(R.string.Viewfinder_Parameters_Zoom, R.drawable.ic_viewfinder_control_zoom,
                values, CommandTemplate("Zoom"), commandPoster)
    }

    /**
     * Builds maxValue + 1 options with ids 0..maxValue inclusive, so maxValue 2 gives ids 0, 1 and
     * 2, each named by a string resource looked up from the prefix and the number.
     */
    protected fun makeMarkerTypeFromResources(context: Context, maxValue: Int): BaseParameter2 {
        return createResourceParameter(context, R.string.Viewfinder_Parameters_MarkerType,
                R.drawable.ic_visor_parameter_marker_type_vector_proxy,
                "Viewfinder_Parameters_MarkerType_",
                R.drawable.ic_visor_parameter_marker_type_vector_proxy,
                (0..maxValue).toIntArray(), "ReticleType")
    }

    private fun createResourceParameter(context: Context, nameResId: Int, iconResId: Int, prefix: String,
                                        valueIconResId: Int,
                                        items: IntArray, commandName: String): BaseParameter2 {
        // Presized to the item count; options keep the input order and all share the same icon.
        val values = ArrayList<ParameterValue>(items.size)
        items.forEach {
            values.add(ParameterValue(context.getResourceId("string", prefix, it.toString()),
                    valueIconResId,
                    it))
        }

        return EnumParameter(nameResId, iconResId, values, CommandTemplate(commandName), commandPoster)
    }

    /**
     * One shared condition object that both IR builders attach; it defers the decision to
     * CameraParams.isIrEnabled for each config it is asked about.
     */
    protected object DeviceSupportFilter : ParameterCondition {
        override fun matches(config: JsonObject) = CameraParams.isIrEnabled(config)
    }


    /**
     * Wraps SliderParameter; unless a converter is passed, values go through IdentityConverter,
     * and defaultValue falls back to 1.
     */
    private fun createSliderParameter(titleId: Int, iconResource: Int,
                                      min: Int, max: Int,
                                      defaultValue: Int = 1,
                                      template: CommandTemplate,
                                      commandPoster: CommandSender,
                                      valueModifier: ValueModifier = IdentityConverter): BaseParameter2 {

        return SliderParameter(titleId, iconResource, min, max, template,
                commandPoster,
                defaultValue, valueModifier)
    }
}
