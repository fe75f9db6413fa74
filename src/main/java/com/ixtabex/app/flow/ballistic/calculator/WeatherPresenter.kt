/*
 * Tracks which weather inputs (temperature, pressure, humidity) have moved away from the preset's
 * values. The ByUser setters and applyActualWeather raise a per-field flag as they push a value to
 * WeatherView. resetToWeatherInfo restores the preset's values and clears all three flags.
 */
package com.ixtabex.app.flow.ballistic.calculator

import com.ixtabex.app.flow.ballistic.model.ActualWeather
import com.ixtabex.app.flow.ballistic.model.Param
import com.ixtabex.app.flow.ballistic.model.PresetWrapper
import com.ixtabex.app.flow.ballistic.model.Unit
import com.ixtabex.app.flow.ballistic.model.WeatherInfo
import com.arellomobile.mvp.MvpPresenter

class WeatherPresenter(private val presetWrapper: PresetWrapper) : MvpPresenter<WeatherView>() {
    /**
     * These start false. Only the ByUser setters and applyActualWeather set them, and only
     * resetToWeatherInfo clears them.
     */
    private var temperatureEdited: Boolean = false
    private var pressureEdited: Boolean = false
    private var humidityEdited: Boolean = false
    /**
     * Captured once at construction. The !! uses below throw if the preset has no weatherInfo.
     */
    private val weatherInfo: WeatherInfo? = presetWrapper.preset.weatherInfo

    fun setLoading(loading:Boolean){
        viewState.setLoading(loading)
    }

    /**
     * Forwards the value through the generic setParamValue and leaves humidityEdited untouched,
     * unlike setHumidityByUser.
     */
    fun setHumidity(value: String, unit: Unit) {
        viewState.setParamValue(value, unit, Param.HUMIDITY)
    }

    fun setPressure(value: String, unit: Unit) {
        viewState.setParamValue(value, unit, Param.PRESSURE)
    }

    fun setTemperature(value: String, unit: Unit) {
        viewState.setParamValue(value, unit, Param.TEMPERATURE)
    }

    fun getHumidityEdited(): Boolean =
            humidityEdited

    fun getPressureEdited(): Boolean =
            pressureEdited

    fun getTemperatureEdited(): Boolean =
            temperatureEdited

    fun setHumidityByUser(value: String, unit: Unit) {
        humidityEdited = true
        viewState.setHumidityValue(value, unit)
    }

    fun setPressureByUser(value: String, unit: Unit) {
        pressureEdited = true
        viewState.setPressureValue(value, unit)
    }

    fun setTemperatureByUser(value: String, unit: Unit) {
        temperatureEdited = true
        viewState.setTemperatureValue(value, unit)
    }

    fun resetToWeatherInfo() {
        viewState.setTemperature(weatherInfo!!.temperature)
        viewState.setPressure(weatherInfo.pressure)
        viewState.setHumidity(weatherInfo.humidity)
        temperatureEdited = false
        pressureEdited = false
        humidityEdited = false
    }

    /**
     * Each non-null value from weather is shown and marks its field edited. Each null one falls
     * back to the preset's stored value and leaves its flag as it was, so a null weather restores
     * all three from the preset.
     */
    fun applyActualWeather(weather: ActualWeather?) {
        val temperature = weather?.temperature
        val pressure = weather?.pressure
        val humidity = weather?.humidity

        if (temperature != null) {
            temperatureEdited = true
            viewState.setTemperatureValue(temperature.currentValue, temperature.unit)
        } else
            viewState.setTemperature(weatherInfo!!.temperature)

        if (pressure != null) {
            pressureEdited = true
            viewState.setPressureValue(pressure.currentValue, pressure.unit)
        } else
            viewState.setPressure(weatherInfo!!.pressure)

        if (humidity != null) {
            humidityEdited = true
            viewState.setHumidityValue(humidity.currentValue, humidity.unit)
        } else
            viewState.setHumidity(weatherInfo!!.humidity)

        // Loading is switched on only when at least one value came from weather, and nothing here
        // switches it off.
        if (temperature != null || pressure != null || humidity != null)
            setLoading(true)
    }
}
