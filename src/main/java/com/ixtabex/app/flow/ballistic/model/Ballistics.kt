/*
 * Bridges preset data to a native ballistics library, which is loaded when the object is first
 * used. Both public calculations follow the same steps. They build a native bullet from the
 * preset's bullet info, then convert muzzle velocity, sight height, zeroing range, twist and
 * weather to base units. Next they call the matching external function and wrap the returned
 * double arrays in BCResult. Weather comes from the preset unless an ActualWeather override
 * supplies a field, and each null field in the override falls back to the preset. The native
 * bullet is released in a finally block, so it is freed even when a later !! check throws.
 */
package com.ixtabex.app.flow.ballistic.model

import com.ixtabex.app.util.extensions.convertToBaseUnit

object Ballistics {

    init {
        // Loading the library in the object initializer means it is in place before any external
        // function below is reached, since calling them requires touching Ballistics first.
        System.loadLibrary("ballistics")
    }

    private fun getNativeActualWeather(
            temperature: ParamSetByUser,
            pressure: ParamSetByUser,
            humidity: ParamSetByUser
    ): Map<Param, Double> {
        val actualTemperature = convertToBaseUnit(temperature.currentValue!!.toDouble(), temperature.unit, false)
        val actualPressure = convertToBaseUnit(pressure.currentValue!!.toDouble(), pressure.unit, false)
        val actualHumidity = convertToBaseUnit(humidity.currentValue!!.toDouble(), humidity.unit, false)
        return mapOf(
                Param.TEMPERATURE to actualTemperature,
                Param.PRESSURE to actualPressure,
                Param.HUMIDITY to actualHumidity
        )
    }

    /**
     * Returns a single BCResult for one distance. Nullable preset parts are carried through as
     * nulls and only rejected at the !! checks when the native arguments are assembled.
     */
    fun calculateOneDistance(
            preset: Preset,
            distance: Double,
            height: Double,
            wind: Double,
            angle: Double,
            system: Int,
            changesWeather: ActualWeather? = null
    ): BCResult {
        val bulletInfo = preset.bulletInfo
        val rifleInfo = preset.rifleInfo
        val weatherInfo = preset.weatherInfo
        // The native bullet is created before the try, so finally can always free it. If
        // bulletInfo is null, bullet stays null and the later bullet!! throws inside the try,
        // where free is skipped by the safe call.
        val bullet = bulletInfo?.toNative(system)
        try {

        val muzzleVelocity = bulletInfo?.muzzleVelocity?.currentValue?.let {
            convertToBaseUnit(it.toDouble(), bulletInfo.muzzleVelocity.unit, false)
        }
        val sightsHeight = rifleInfo?.getSightsHeight()?.currentValue?.let {
            convertToBaseUnit(it.toDouble(), rifleInfo.getSightsHeight().unit, false)
        }
        val zeroingDistance = rifleInfo?.getZeroingRange()?.currentValue?.let {
            convertToBaseUnit(it.toDouble(), rifleInfo.getZeroingRange().unit, false)
        }
        // With a RAW unit, the stored number is converted as if it were a LEFT value rather than
        // from RAW. Other units convert from their own unit. Either way, the result is later
        // truncated with toInt for the native twist type.
        val twistType = if (bulletInfo?.twistTypeLeft?.unit == Unit.RAW) {
            convertToBaseUnit(bulletInfo.twistTypeLeft.currentValue?.toDouble()!!, Unit.LEFT, false)
        } else {
            bulletInfo?.twistTypeLeft?.currentValue?.let { convertToBaseUnit(it.toDouble(), bulletInfo.twistTypeLeft.unit, false) }
        }

        val weatherValues: Map<Param, Double> =
                if (changesWeather == null) {
                    getNativeActualWeather(
                            weatherInfo?.temperature!!,
                            weatherInfo.pressure,
                            weatherInfo.humidity
                    )
                } else {
                    // Overrides apply per field. For example, an ActualWeather with only
                    // temperature set keeps the preset's pressure and humidity.
                    val temp = changesWeather.temperature ?: weatherInfo?.temperature!!
                    val pres = changesWeather.pressure ?: weatherInfo?.pressure!!
                    val hum = changesWeather.humidity ?: weatherInfo?.humidity!!
                    getNativeActualWeather(
                            temp,
                            pres,
                            hum
                    )
                }
        val actualTemperature = weatherValues[Param.TEMPERATURE]
        val actualPressure = weatherValues[Param.PRESSURE]
        val actualHumidity = weatherValues[Param.HUMIDITY]

        // The same temperature, pressure and humidity are passed twice, once as current conditions
        // and once as the table parameters, so the native side sees identical values for both.
        // Positional order must match the external signature, where angle follows the table
        // humidity.
        val res = computeDistance(
                bullet!!.pointer,
                distance,
                height,
                wind,
                muzzleVelocity!!,
                sightsHeight!!,
                actualTemperature!!,
                actualPressure!!,
                actualHumidity!!,
                actualTemperature,
                actualPressure,
                actualHumidity,
                angle,
                zeroingDistance!!,
                bulletInfo!!.twistNumber.currentValue!!.toDouble(),
                twistType!!.toInt(),
                system)
        // getWrappedResult turns the raw DoubleArray for this one distance into a BCResult.
        return BCResult.getWrappedResult(res)
        } finally {
            bullet?.free()
        }
    }


    /**
     * Same preparation as calculateOneDistance, plus top and step for the rows. The native call
     * returns one DoubleArray per row.
     */
    fun calculateTable(
            preset: Preset,
            top: Int,
            distance: Double,
            height: Double,
            wind: Double,
            angle: Double,
            step: Double,
            system: Int,
            changesWeather: ActualWeather? = null
    ): List<BCResult> {
        val bulletInfo = preset.bulletInfo
        val rifleInfo = preset.rifleInfo
        val weatherInfo = preset.weatherInfo
        val bullet = bulletInfo?.toNative(system)
        try {
        val muzzleVelocity = bulletInfo?.muzzleVelocity?.currentValue?.let {
            convertToBaseUnit(it.toDouble(), bulletInfo.muzzleVelocity.unit, false)
        }
        val sightsHeight = rifleInfo?.getSightsHeight()?.currentValue?.let {
            convertToBaseUnit(it.toDouble(), rifleInfo.getSightsHeight().unit, false)
        }
        val zeroingDistance = rifleInfo?.getZeroingRange()?.currentValue?.let {
            convertToBaseUnit(it.toDouble(), rifleInfo.getZeroingRange().unit, false)
        }
        val twistType = if (bulletInfo?.twistTypeLeft?.unit == Unit.RAW) {
            convertToBaseUnit(bulletInfo.twistTypeLeft.currentValue?.toDouble()!!, Unit.LEFT, false)
        } else {
            bulletInfo?.twistTypeLeft?.currentValue?.let { convertToBaseUnit(it.toDouble(), bulletInfo.twistTypeLeft.unit, false) }
        }

        val weatherValues: Map<Param, Double> =
                if (changesWeather == null) {
                    getNativeActualWeather(
                            weatherInfo?.temperature!!,
                            weatherInfo.pressure,
                            weatherInfo.humidity
                    )
                } else {
                    val temp = changesWeather.temperature ?: weatherInfo?.temperature!!
                    val pres = changesWeather.pressure ?: weatherInfo?.pressure!!
                    val hum = changesWeather.humidity ?: weatherInfo?.humidity!!
                    getNativeActualWeather(
                            temp,
                            pres,
                            hum
                    )
                }
        val actualTemperature = weatherValues[Param.TEMPERATURE]
        val actualPressure = weatherValues[Param.PRESSURE]
        val actualHumidity = weatherValues[Param.HUMIDITY]

        // Argument order differs from computeDistance. Here angle comes before muzzle velocity,
        // and step sits before zeroingDistance, so the two call sites cannot be swapped blindly.
        val res = computeTable(
                bullet!!.pointer,
                top,
                distance,
                height,
                wind,
                angle,
                muzzleVelocity!!,
                sightsHeight!!,
                actualTemperature!!,
                actualPressure!!,
                actualHumidity!!,
                actualTemperature,
                actualPressure,
                actualHumidity,
                step,
                zeroingDistance!!,
                bulletInfo!!.twistNumber.currentValue!!.toDouble(),
                twistType!!.toInt(),
                system)
        // Rows are wrapped in the order the native side returned them.
        return res.toList().map { BCResult.getWrappedResult(it) }
        } finally {
            bullet?.free()
        }
    }

    /**
     * External declarations bind to native functions by name and parameter types. Changing a
     * parameter's type, count or order here without matching the native side breaks the call at
     * runtime.
     */
    private external fun computeDistance(
            bullet: Long,
            distance: Double,
            height: Double,
            wind: Double,
            muzzleVelocity: Double,
            sightsHeight: Double,
            temperature: Double,
            pressure: Double,
            humidity: Double,
            tableTemperature: Double,
            tablePressure: Double,
            tableHumidity: Double,
            shootingAngle: Double,
            zeroingDistance: Double,
            twistNumber: Double,
            twistType: Int,
            system: Int
    ): DoubleArray

    private external fun computeTable(
            bullet: Long,
            top: Int,
            distance: Double,
            height: Double,
            wind: Double,
            shootingAngle: Double,
            muzzleVelocity: Double,
            sightsHeight: Double,
            temperature: Double,
            pressure: Double,
            humidity: Double,
            tableTemperature: Double,
            tablePressure: Double,
            tableHumidity: Double,
            step: Double,
            zeroingDistance: Double,
            twistNumber: Double,
            twistType: Int,
            system: Int
    ): Array<DoubleArray>

}
