/*
 * Drives the outdoor-conditions step of the ballistic wizard. It keeps a working WeatherInfo with
 * temperature, pressure and humidity, loads it from the parent wizard's model when constructed,
 * and writes it back in onLeaveStarted. The fragment passes picker results to the set methods,
 * which update the view and the held weather, and markParamSet records which params count as
 * entered. A param whose unit is Unit.RAW counts as not entered by the user: the view shows its
 * placeholder, and on leave a fixed default replaces it unless the parent is dirty.
 */
package com.ixtabex.app.flow.ballistic.wizard.outdoor

import com.ixtabex.app.flow.ballistic.model.Param
import com.ixtabex.app.flow.ballistic.model.ParamSetByUser
import com.ixtabex.app.flow.ballistic.model.Unit
import com.ixtabex.app.flow.ballistic.model.WeatherInfo
import com.ixtabex.app.flow.ballistic.wizard.WizardChildPresenter
import com.ixtabex.app.flow.ballistic.wizard.WizardPresenter

internal class OutdoorPresenter(
        parentPresenter: WizardPresenter
) : WizardChildPresenter<OutdoorView>(parentPresenter) {

    /**
     * mutableMapOf keeps insertion order, so confirmLeave visits temperature, pressure and
     * humidity in that order; no other key is ever added.
     */
    private val paramsSet = mutableMapOf(
            Param.TEMPERATURE to true,
            Param.PRESSURE to true,
            Param.HUMIDITY to true
    )

    /**
     * Working copy that the set methods edit; it stays an empty WeatherInfo when the model had
     * none and only reaches the model in onLeaveStarted.
     */
    private var weather = WeatherInfo()

    init {
        // An unnamed, clean profile takes the model's weather if there is one, and otherwise shows
        // only the placeholders.
        if (parentPresenter.hasName.not() && parentPresenter.isDirty.not()) {
            val weather = parentPresenter.wizardModel.weather

            if (weather != null) {
                this.weather = weather
                // refreshViews draws every value first, then the RAW checks below overwrite the
                // unset fields with their placeholders.
                refreshViews(this.weather.temperature, this.weather.pressure, this.weather.humidity)

                if (this.weather.temperature.unit == Unit.RAW) {
                    viewState.showDefaultTemperature()
                }

                if (this.weather.pressure.unit == Unit.RAW) {
                    viewState.showDefaultPressure()
                }

                if (this.weather.humidity.unit == Unit.RAW) {
                    viewState.showDefaultHumidity()
                }
            } else {
                initDefaults()
            }
        } else {
            // Every other case needs wizardModel.weather to be non-null or the !! below throws;
            // the dirty flag is cleared before loading.
            if (parentPresenter.isDirty) {
                parentPresenter.isDirty = false
            }

            this.weather = parentPresenter.wizardModel.weather!!
            refreshViews(this.weather.temperature, this.weather.pressure, this.weather.humidity)

            if (this.weather.temperature.unit == Unit.RAW) {
                viewState.showDefaultTemperature()
            }

            if (this.weather.pressure.unit == Unit.RAW) {
                viewState.showDefaultPressure()
            }

            if (this.weather.humidity.unit == Unit.RAW) {
                viewState.showDefaultHumidity()
            }
        }
    }

    /**
     * Marks all three params as set whatever their units, RAW included.
     */
    private fun refreshViews(temperature: ParamSetByUser, pressure: ParamSetByUser, humidity: ParamSetByUser) {
        viewState.showTemperature(temperature.currentValue, temperature.unit)
        viewState.showPressure(pressure.currentValue, pressure.unit)
        viewState.showHumidity(humidity.currentValue, humidity.unit)

        markParamSet(Param.TEMPERATURE)
        markParamSet(Param.PRESSURE)
        markParamSet(Param.HUMIDITY)
    }

    private fun initDefaults() {
        viewState.showDefaultTemperature()
        viewState.showDefaultPressure()
        viewState.showDefaultHumidity()
    }

    // The result follows the last checked param; every unset param shows an error
    override fun confirmLeave(): Boolean {
        // With the map order, an unset temperature and a set humidity returns true while still
        // showing the temperature error.
        var result = false
        paramsSet.forEach { (param, set) ->
            if (set.not()) {
                result = false
                viewState.showValidationError(param)
            } else {
                result = true
            }
        }
        return result
    }

    override fun onLeaveStarted() {
        // When the parent is not dirty, each RAW param becomes a fixed default (16 °C, 29.92 inHg,
        // 50 %), so the saved weather then holds no RAW unit.
        if (parentPresenter.isDirty.not()) {
            if (weather.temperature.unit == Unit.RAW) {
                weather.temperature = ParamSetByUser(
                        Unit.DEGREE_CELSIUS,
                        "16"
                )
            }
            if (weather.pressure.unit == Unit.RAW) {
                weather.pressure = ParamSetByUser(
                        Unit.INCH_OF_MERCURY,
                        "29.92"
                )
            }
            if (weather.humidity.unit == Unit.RAW) {
                weather.humidity = ParamSetByUser(
                        Unit.PERCENT,
                        "50"
                )
            }
        }
        // This write runs on every leave, whether or not the defaults above were applied.
        parentPresenter.wizardModel.weather = WeatherInfo(
                weather.temperature, weather.pressure, weather.humidity
        )
    }

    /**
     * Updates the view before storing the value; marking the param set is left to the caller, as
     * onValuePicked does.
     */
    fun setTemperature(currentValue: String, currentUnit: Unit) {
        viewState.showTemperature(currentValue, currentUnit)
        weather.temperature = ParamSetByUser(currentUnit, currentValue)
    }

    fun setPressure(currentValue: String, currentUnit: Unit) {
        viewState.showPressure(currentValue, currentUnit)
        weather.pressure = ParamSetByUser(currentUnit, currentValue)
    }

    fun setHumidity(currentValue: String, currentUnit: Unit) {
        viewState.showHumidity(currentValue, currentUnit)
        weather.humidity = ParamSetByUser(currentUnit, currentValue)
    }

    fun openTemperaturePicker(value: String, unit: Unit) {
        viewState.showPicker(value, unit, Param.TEMPERATURE)
    }

    fun openPressurePicker(value: String, unit: Unit) {
        viewState.showPicker(value, unit, Param.PRESSURE)
    }

    fun openHumidityPicker(value: String, unit: Unit) {
        viewState.showPicker(value, unit, Param.HUMIDITY)
    }

    /**
     * Params other than the three tracked keys are ignored rather than added.
     */
    fun markParamSet(param: Param) {
        if (paramsSet.containsKey(param)) {
            paramsSet[param] = true
        }
    }

}
