/*
 * Display contract the outdoor presenter drives: a value with its unit, a default placeholder or a
 * validation error for temperature, pressure and humidity, plus opening the value picker.
 */
package com.ixtabex.app.flow.ballistic.wizard.outdoor

import com.arellomobile.mvp.MvpView
import com.ixtabex.app.flow.ballistic.model.Param
import com.ixtabex.app.flow.ballistic.model.Unit

interface OutdoorView : MvpView {
    fun showTemperature(currentValue: String, currentUnit: Unit)

    fun showPressure(currentValue: String, currentUnit: Unit)

    fun showHumidity(currentValue: String, currentUnit: Unit)

    fun showPicker(currentValue: String, currentUnit: Unit, param: Param)

    fun showValidationError(param: Param)

    fun showDefaultTemperature()

    fun showDefaultPressure()

    fun showDefaultHumidity()
}
