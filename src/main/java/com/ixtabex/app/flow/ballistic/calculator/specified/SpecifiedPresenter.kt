/*
 * Computes drop and drift for one distance and shows them in chosen units. startCalculation
 * cancels any pending task and runs Ballistics.calculateOneDistance in a background AsyncTask. Its
 * onPostExecute stores the raw elevation and windage, converts them with the rifle's click unit,
 * and pushes drop, drift and mil values to SpecifiedView. The adjustment methods later re-convert
 * the stored values without recalculating.
 */
package com.ixtabex.app.flow.ballistic.calculator.specified

import android.os.AsyncTask
import com.ixtabex.app.flow.ballistic.model.ActualWeather
import com.ixtabex.app.flow.ballistic.model.BCResult
import com.ixtabex.app.flow.ballistic.model.Ballistics
import com.ixtabex.app.flow.ballistic.model.Param
import com.ixtabex.app.flow.ballistic.model.ParamSetByUser
import com.ixtabex.app.flow.ballistic.model.PresetWrapper
import com.ixtabex.app.flow.ballistic.model.Unit
import com.ixtabex.app.flow.ballistic.model.UnitConverter
import com.ixtabex.app.util.extensions.boolToInt
import com.arellomobile.mvp.MvpPresenter

class SpecifiedPresenter(val presetWrapper: PresetWrapper) : MvpPresenter<SpecifiedView>() {
    /**
     * Passed to every calculation as an Int and fixed from the preset wrapper when the presenter
     * is built.
     */
    private var gyroMode: Int = boolToInt(presetWrapper.useGyro)
    private var currentTask: CalculationTask? = null

    /**
     * Raw results of the last finished calculation, 0.0 until one completes. The adjustment
     * methods convert these.
     */
    private var elevation: Double = 0.0
    private var windage: Double = 0.0

    /**
     * Unit names for drop and drift. The adjustment methods change them, and later calculations
     * reuse them.
     */
    private var dropUnit: String = "MOA"
    private var driftUnit: String = "MOA"

    fun getMuzzleVelocity(): ParamSetByUser? =
            presetWrapper.preset.bulletInfo?.muzzleVelocity

    /**
     * Returns null when the preset has no rifle info or click value. Every caller applies !!, so
     * conversion throws in that case.
     */
    private fun findClickUnit(): Unit? {
        return presetWrapper.preset.rifleInfo?.getClickValue()?.unit
    }

    fun setAngle(value: String, unit: Unit) {
        viewState.setParamValue(value, unit, Param.ANGLE)
    }

    fun setDistance(value: String, unit: Unit) {
        viewState.setParamValue(value, unit, Param.DISTANCE_FOR_SPECIFIED)
    }

    fun setWindDirection(value: String, unit: Unit) {
        viewState.setParamValue(value, unit, Param.WIND_DIRECTION)
    }

    fun setWindSpeed(value: String, unit: Unit) {
        viewState.setParamValue(value, unit, Param.WIND_SPEED)
    }

    /**
     * adjustment takes the argument slot where onPostExecute passes the result's distance.
     */
    fun applyDropAdjustment(dropUnit: String, adjustment: Double) {
        this.dropUnit = dropUnit
        val convertedDrop = UnitConverter.convertToResultUnits(this.dropUnit, elevation, findClickUnit()!!, adjustment)
        viewState.showDrop(convertedDrop, this.dropUnit)
    }

    fun applyDriftAdjustment(driftUnit: String, adjustment: Double) {
        this.driftUnit = driftUnit
        val convertedDrift = UnitConverter.convertToResultUnits(this.driftUnit, windage, findClickUnit()!!, adjustment)
        viewState.showDrift(convertedDrift, this.driftUnit)
    }

    fun startCalculation(distance: Double, shootingAngle: Double, speed: Double, height: Double, weather: ActualWeather?) {
        // cancel(false) lets a running calculation finish, but AsyncTask then skips its
        // onPostExecute, so only the newest task's result reaches the view.
        currentTask?.cancel(false)

        currentTask = CalculationTask(distance, shootingAngle, speed, height, weather)
        currentTask!!.execute()
    }

    private inner class CalculationTask(private val distance: Double, private val shootingAngle: Double, private val speed: Double, private val height: Double, private val weather: ActualWeather?) : AsyncTask<Unit, Unit, BCResult>() {
        override fun doInBackground(vararg params: Unit?): BCResult {
            return Ballistics.calculateOneDistance(presetWrapper.preset, distance, speed, height, shootingAngle, gyroMode, weather)
        }

        override fun onPostExecute(result: BCResult) {
            elevation = result.elevation
            windage = result.windage

            val clickUnit = findClickUnit()!!

            val drop = UnitConverter.convertToResultUnits(dropUnit, result.elevation, clickUnit, result.distance)
            val drift = UnitConverter.convertToResultUnits(driftUnit, result.windage, clickUnit, result.distance)

            viewState.showDrop(drop, dropUnit)
            viewState.showDrift(drift, driftUnit)

            // Mil values come from the raw elevation and windage whatever drop and drift units are
            // chosen. Windage is passed first.
            val elevationMil = UnitConverter.convertToMil(elevation).toFloat()
            val windageMil = UnitConverter.convertToMil(windage).toFloat()

            viewState.showMilAdjustments(windageMil, elevationMil)

            currentTask = null
        }
    }
}
