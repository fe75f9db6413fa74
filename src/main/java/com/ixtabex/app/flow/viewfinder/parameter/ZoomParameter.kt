/*
 * Exposes camera zoom as a viewfinder parameter. Incoming JSON config is range-checked against a
 * ZoomRange, passed to the base class, and then pushed to a ZoomRepresenter view. User changes
 * travel the other way through setZoomValue, which writes the integer into the config, sends the
 * template's prefix followed by the value through the CommandSender, and refreshes the view. The
 * companion splits a ZoomRange into SteppedRange pieces that each cover the same span of indices.
 */
package com.ixtabex.app.flow.viewfinder.parameter

import android.content.Context
import android.content.res.Resources
import com.google.gson.JsonObject
import com.ixtabex.app.R
import com.ixtabex.app.flow.viewfinder.command.CommandSender
import com.ixtabex.app.flow.viewfinder.command.CommandTemplate
import com.ixtabex.app.util.getInt

open class ZoomParameter(
        val zoomConfig: ZoomRange,
        val scale: Float,
        protected val commandPoster: CommandSender
): BaseParameter2(R.string.Viewfinder_Parameters_Zoom, R.drawable.ic_viewfinder_control_zoom) {

    private val command = CommandTemplate("Zoom")
    private val commandKey = command.key

    override fun setConfig(config: JsonObject) {
        super.setConfig(config)

        // The view is updated only when the base class reports the parameter enabled and a
        // resource exists. The cast assumes that resource came from createResource.
        if (isEnabledByCondition() && hasResource()) {
            (resource as ZoomRepresenter).updateWith(this)
        }
    }

    /**
     * Fails with a NullPointerException when no config has been set yet.
     */
    val zoomValue: Int
        get() = config!!.getInt("Zoom")

    protected fun validateConfig(config: JsonObject, zoomConfig: ZoomRange): Boolean {
        return ParameterValidator.isInRange(
                "Zoom",
                config,
                zoomConfig.minValue,
                zoomConfig.maxValue,
                zoomConfig.step
        )
    }

    override fun validate(config: JsonObject): Boolean {
        return validateConfig(config, zoomConfig)
    }

    override fun createResource(): ZoomRepresenter {
        return ZoomRepresenter()
    }


    override val name: String
        get() = commandKey

    /**
     * When config is null the value is not stored, but the command is still sent and the view is
     * still refreshed.
     */
    fun setZoomValue(int: Int) {
        config?.apply {
            addProperty(command.key, int)
        }
        commandPoster.sendCommand(command.commandPrefix + int)
        refreshView()
    }

    override fun getDisplayText(context: Context, resources: Resources): String {
        // Example: zoomValue 2000 with scale 4.5 gives "x9.0". The default locale decides the
        // decimal separator.
        return String.format("x%.1f", zoomValue / 1000f * scale)
    }

    companion object {
        /**
         * Example: min 0, segmentation [100], max 300, step 10 gives boundaries [0,100,300] and
         * step counts 10, 20 and 0 (the last pair reuses the final boundary), so maxSegmentSize is
         * 20 and the total is 40. The result is SteppedRange(0,19,0,90,10) and
         * SteppedRange(20,40,100,300,10).
         */
        fun buildZoomRanges(config: ZoomRange): List<SteppedRange> {

            // min, segment boundaries, max
            val calibrationRangeTop = intArrayOf(
                    config.minValue,
                    *config.segmentation,
                    config.maxValue
            )

            // largest number of steps between two neighbouring boundaries
            val maxSegmentSize = calibrationRangeTop
                    .mapIndexed { index, min ->
                        val max = calibrationRangeTop.getOrElse(index + 1) { calibrationRangeTop.last() }
                        ((max - min) / config.step)
                    }
                    .max() ?: 0

            val totalAmountOfSegments = maxSegmentSize * (calibrationRangeTop.size-1)

            val result = mutableListOf<SteppedRange>()

            if (config.segmentation.isNotEmpty()) {
                config.segmentation.forEachIndexed { index, segmentValue ->
                    result.add(
                            SteppedRange(
                                    index * maxSegmentSize,
                                    (index + 1) * maxSegmentSize - 1,
                                    calibrationRangeTop[index],  /* min */
                                    calibrationRangeTop[index + 1] - config.step,  /* max */
                                    config.step
                            )
                    )
                }
            }

            // The final range always exists. It runs from the last interior boundary, or from
            // minValue when segmentation is empty, up to maxValue inclusive.
            result.add(
                    SteppedRange(
                            totalAmountOfSegments - maxSegmentSize,
                            totalAmountOfSegments,
                            calibrationRangeTop[calibrationRangeTop.size-2], /* min */
                            calibrationRangeTop.last(), /* max */
                            config.step
                    )
            )

            return result
        }
    }

}
