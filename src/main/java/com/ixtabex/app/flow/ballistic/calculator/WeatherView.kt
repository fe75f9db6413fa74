/*
 * Display calls a weather input screen takes: a loading flag, a whole ParamSetByUser for each
 * field, and raw value-and-unit pairs, either per field or through the generic setParamValue keyed
 * by Param.
 */
package com.ixtabex.app.flow.ballistic.calculator

import com.ixtabex.app.flow.ballistic.model.Param
import com.ixtabex.app.flow.ballistic.model.ParamSetByUser
import com.ixtabex.app.flow.ballistic.model.Unit
import com.arellomobile.mvp.MvpView

interface WeatherView : MvpView {
    fun setLoading(loading:Boolean)
    fun setTemperature(temperature: ParamSetByUser)
    fun setPressure(pressure: ParamSetByUser)
    fun setHumidity(humidity: ParamSetByUser)
    fun setParamValue(value: String, unit: Unit, param: Param)
    fun setTemperatureValue(value: String, unit: Unit)
    fun setPressureValue(value: String, unit: Unit)
    fun setHumidityValue(value: String, unit: Unit)
}
