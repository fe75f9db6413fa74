/*
 * Turns a device's embedded JSON description into viewfinder parameter controls and action
 * entries. buildParams looks up each known label as a key. Range entries read integer min, max and
 * step. Enum entries read an integer "values" array and drop unknown indices. IR is added when its
 * key is present, and zoom becomes either a plain slider or a picture-in-picture zoom depending on
 * a top-level "PiP" key. Every result is tagged with its label and sorted by a fixed priority, so
 * JSON order never affects the output. buildActions adds actions whose labels appear in the action
 * JSON, plus a shutter action when the command list names it.
 */
package com.ixtabex.app.flow.device.api2.network

import android.content.Context
import com.google.gson.JsonObject
import com.ixtabex.app.R
import com.ixtabex.app.flow.settings.DeviceCommand
import com.ixtabex.app.flow.viewfinder.action.Action
import com.ixtabex.app.flow.viewfinder.action.DisplayOffAction
import com.ixtabex.app.flow.viewfinder.action.ShutterAction
import com.ixtabex.app.flow.viewfinder.command.CommandSender
import com.ixtabex.app.flow.viewfinder.parameter.BaseParameter2
import com.ixtabex.app.flow.viewfinder.parameter.ColorSchemaValues
import com.ixtabex.app.flow.viewfinder.parameter.ParameterFactory
import com.ixtabex.app.flow.viewfinder.parameter.ParameterValue
import com.ixtabex.app.flow.viewfinder.parameter.PipZoomParameter
import com.ixtabex.app.flow.viewfinder.parameter.ZoomParameter
import com.ixtabex.app.flow.viewfinder.parameter.ZoomRange
import com.ixtabex.app.util.extensions.getResourceId

class EmbeddedParamsParser(
    private val context: Context,
    val commandPoster: CommandSender
) : ParameterFactory(commandPoster) {

    /**
     * These labels are both the JSON keys read by buildParams and the keys matched in
     * sortPriority, so renaming one changes lookup and ordering together.
     */
    private val brightnessLabel = "Brightness"
    private val contrastLabel = "Contrast"
    private val zoomLabel = "Zoom"
    private val distanceLabel = "Distance"
    private val reticleBrightnessLabel = "ReticleBrightness"
    private val irLabel = "IR"
    private val modeLabel = "Mode"
    private val paletteLabel = "Palette"
    private val reticleTypeLabel = "ReticleType"
    private val reticleColorLabel = "ReticleColor"

    /**
     * Distance ignores the bounds, but buildParams still builds it only when min, max and step are
     * all present under its key.
     */
    private val rangeParams: List<ParameterEntry> = listOf(
        ParameterEntry(brightnessLabel) { min, max, step ->
            makeBrightness(min, max, step)
        },
        ParameterEntry(contrastLabel) { min, max, step ->
            makeContrast(min, max, step)
        },
        ParameterEntry(distanceLabel) { _, _, _ ->
            makeDistance()
        },
        ParameterEntry(reticleBrightnessLabel) { min, max, step ->
            makeMarkerBrightness(min, max, step)
        }

    )

    /**
     * mapNotNull drops indices that have no known value, so Palette values [0, 9, 4] yield a
     * parameter with two entries.
     */
    private val enumParams: List<EnumParamSpec> = listOf(
        EnumParamSpec(modeLabel) { values ->
            makeWorkMode(values.mapNotNull { createSecondaryParam(it) })
        },
        EnumParamSpec(reticleTypeLabel) { values ->
            makeMarkerType(values.mapNotNull { createMarkerType(it) })
        },
        EnumParamSpec(paletteLabel) { values ->
            makeColorSchema(values.mapNotNull { selectMarker(it) })
        },
        EnumParamSpec(reticleColorLabel) { values ->
            makeMarkerColor(values.mapNotNull { createPrimaryParam(it) })
        }
    )

    /**
     * Only the presence of the label key in the actions object is checked; its value is never
     * read.
     */
    private val actionParams: List<LabeledAction> = listOf(
        LabeledAction("LCD") {
            DisplayOffAction(commandPoster)
        }
    )


    private fun createSliderParam(
        min: Int,
        max: Int,
        step: Int,
        strength: Float
    ): BaseParameter2 {
        // The range's int array holds one value, max / 2 by integer division, so max 9 gives 4.
        val range = ZoomRange(min, max, step, intArrayOf(max / 2))
        return ZoomParameter(
            zoomConfig = range,
            scale = strength,
            commandPoster
        )
    }

    /**
     * Any RuntimeException from the resource lookup turns the index into null, which the
     * ReticleType mapNotNull then skips.
     */
    private fun createMarkerType(index: Int): ParameterValue? {
        return try {
            ParameterValue(
                context.getResourceId("string", "Viewfinder_Parameters_MarkerType_New_", index.toString()),
                R.drawable.ic_visor_parameter_marker_type_vector_proxy,
                index
            )
        } catch (exception: RuntimeException) {
            null
        }
    }


    fun buildParams(
        embeddedParams: JsonObject,
        strength: Float,
        sku: String
    ): List<BaseParameter2> {
        // Each result keeps its label so sortPriority can order everything after all passes
        // finish.
        val parsedParams = arrayListOf<Pair<String, BaseParameter2>>()
        rangeParams.forEach { spec ->
            if (!embeddedParams.has(spec.label)) return@forEach
            // An absent key gives null through ?. and skips the entry, while a label that maps to
            // a non-object, or a non-numeric bound, throws out of buildParams.
            val min = embeddedParams[spec.label].asJsonObject.get("min")?.asInt
            val max = embeddedParams[spec.label].asJsonObject.get("max")?.asInt
            val step = embeddedParams[spec.label].asJsonObject.get("step")?.asInt
            if (min == null || max == null || step == null) return@forEach
            parsedParams.add(spec.label to spec.extractedParam(min, max, step))
        }
        enumParams.forEach { spec ->
            if (!embeddedParams.has(spec.label)) return@forEach
            // Enum entries must carry a "values" array; unlike range entries, an absent one makes
            // this line throw instead of skipping.
            val valuesArray = embeddedParams[spec.label].asJsonObject.get("values").asJsonArray
            val values = arrayListOf<Int>()
            // An empty array still builds the parameter, with an empty value list.
            for (i in 0 until valuesArray.size()) {
                values.add(valuesArray.get(i).asInt)
            }
            parsedParams.add(spec.label to spec.extractor(values))
        }
        // IR needs only its key; nothing under it is read.
        if (embeddedParams.has(irLabel)) {
            parsedParams.add(irLabel to makeIr())
        }
        if (embeddedParams.has(zoomLabel)) {
            // Zoom is omitted when any of its three bounds is missing.
            parseZoomParam(embeddedParams, strength)?.also { param ->
                parsedParams.add(zoomLabel to param)
            }
        }

        // A device listing Distance, Zoom and Brightness yields Brightness (20), Zoom (18),
        // Distance (11), whatever order the passes added them.
        parsedParams.sortByDescending { position -> sortPriority(position) }
        return parsedParams.map { position -> position.second }
    }

    // Parameters with a higher priority are listed first.
    private fun sortPriority(param: Pair<String, BaseParameter2>): Int {
        // Each label that buildParams can produce has its own value from 20 down to 11, so they
        // never tie; the else branch gives 1.
        return when (param.first) {
            brightnessLabel -> 20
            irLabel -> 19
            zoomLabel -> 18
            contrastLabel -> 17
            modeLabel -> 16
            paletteLabel -> 15
            reticleTypeLabel -> 14
            reticleColorLabel -> 13
            reticleBrightnessLabel -> 12
            distanceLabel -> 11
            else -> 1
        }
    }

    private fun parseZoomParam(
        embeddedParams: JsonObject,
        strength: Float
    ): BaseParameter2? {
        val min = embeddedParams[zoomLabel].asJsonObject.get("min")?.asInt
        val max = embeddedParams[zoomLabel].asJsonObject.get("max")?.asInt
        val step = embeddedParams[zoomLabel].asJsonObject.get("step")?.asInt
        if (min == null || max == null || step == null) return null
        // Only the presence of "PiP" at the top level of embeddedParams matters, not its value.
        return if (embeddedParams.has("PiP")) createPipParam(min, max, step, strength)
        else createSliderParam(min, max, step, strength)
    }

    private fun createPipParam(
        min: Int,
        max: Int,
        step: Int,
        strength: Float
    ): PipZoomParameter {
        val pipZoom = ZoomRange(min, max, step, intArrayOf(max / 2))
        // With min 1 and max 8, the PiP range is 1..8 with [4], while the non-PiP range is 2..8
        // with an empty array.
        val noPipZoom = ZoomRange(min * 2, max, step, intArrayOf())
        return PipZoomParameter(
            zoomConfig = noPipZoom,
            factor = strength,
            pipConfig = pipZoom,
            commandPoster
        )
    }

    fun buildActions(embeddedActions: JsonObject, commandsList: List<String>): List<Action> {
        val actions: ArrayList<com.ixtabex.app.flow.viewfinder.action.Action> = arrayListOf()
        actionParams.forEach { spec ->
            if (embeddedActions.has(spec.label)) {
                actions.add(spec.extractedAction())
            }
        }
        // Shutter comes from the command list rather than the embedded actions, and it is appended
        // after all label-matched actions.
        if (commandsList.contains(DeviceCommand.Shutter.label)) {
            actions.add(ShutterAction(commandPoster))
        }
        return actions
    }

    /**
     * Used for Palette values; indices 0 to 7 each pass their own index to the scheme, and any
     * other index gives null so it is dropped.
     */
    private fun selectMarker(markerColor: Int): ParameterValue? {
        return when (markerColor) {
            0 -> ColorSchemaValues.hotWhite(0)
            1 -> ColorSchemaValues.hotBlack(1)
            2 -> ColorSchemaValues.hotRed(2)
            3 -> ColorSchemaValues.redMonochrome(3)
            4 -> ColorSchemaValues.rainbow(4)
            5 -> ColorSchemaValues.ultramarine(5)
            6 -> ColorSchemaValues.violet(6)
            7 -> ColorSchemaValues.sepia(7)
            else -> null
        }
    }

}
