/*
 * Drives a ballistic table screen. It forwards each input change to the TableView state and runs
 * the table computation off the main thread. startCalculation cancels any pending
 * TableCalculationTask and starts a new one. That task shows loading, calls
 * Ballistics.calculateTable in the background, and on completion hides loading and shows the rows.
 * The unit field and the preset's gyro flag decide how the engine is called.
 */
package com.ixtabex.app.flow.ballistic.calculator.table

import android.os.AsyncTask
import com.ixtabex.app.flow.ballistic.calculator.TableView
import com.ixtabex.app.flow.ballistic.model.ActualWeather
import com.ixtabex.app.flow.ballistic.model.BCResult
import com.ixtabex.app.flow.ballistic.model.Ballistics
import com.ixtabex.app.flow.ballistic.model.Param
import com.ixtabex.app.flow.ballistic.model.PresetWrapper
import com.ixtabex.app.flow.ballistic.model.Unit
import com.ixtabex.app.flow.ballistic.model.UnitConverter
import com.ixtabex.app.util.extensions.boolToInt
import com.arellomobile.mvp.MvpPresenter

class TablePresenter(val presetWrapper: PresetWrapper) : MvpPresenter<TableView>() {
    /**
     * Read inside doInBackground, on the worker thread, to choose between one engine call and one
     * call per row.
     */
    var unit = Unit.METRE
    /**
     * Holds the task still running, or null when none is; onPostExecute clears it.
     */
    private var calculationTask: TableCalculationTask? = null
    /**
     * Read once, when the presenter is built, and passed to every table calculation as an Int.
     */
    private val useGyro = boolToInt(presetWrapper.useGyro)

    /**
     * This setter and the ones below only pass values on to the view state, tagged with the
     * matching Param where one applies.
     */
    fun setRangeIndex(index: Int) {
        viewState.setDistanceIndex(index)
    }

    fun setDistanceRange(index: Int, value: Int, unit: Unit) {
        viewState.setCell(index, value, unit, Param.DISTANCE_FOR_TABLE)
    }

    fun startCalculation(from: Double, to: Double, stepCount: Int, sightAngle: Double,
                         sightHeight: Double, rangeToTarget: Double, weather: ActualWeather?) {
        // Passing false does not interrupt a running worker, but AsyncTask then calls onCancelled
        // instead of onPostExecute, so stale rows never reach the view.
        calculationTask?.cancel(false)

        // A fresh task is built each time because an AsyncTask instance can execute only once.
        calculationTask = TableCalculationTask(from, to, stepCount, sightHeight, rangeToTarget,
                sightAngle, weather)
        calculationTask?.execute()
    }

    /**
     * Inner, so it can read unit, presetWrapper, useGyro and viewState, and clear calculationTask.
     */
    private inner class TableCalculationTask(private val from: Double,
                                             private val to: Double,
                                             private val stepCount: Int,
                                             private val sightHeight: Double,
                                             private val rangeToTarget: Double,
                                             private val sightAngle: Double,
                                             private val weather: ActualWeather?) :
            AsyncTask<Unit, Void, List<BCResult>>() {
        override fun doInBackground(vararg params: Unit): List<BCResult> {
            // The step is truncated to whole units: from 0 to 250 with 3 steps gives 83.33, which
            // becomes 83.
            val step = ((to - from) / stepCount).toInt()
            // The engine's step is whole metres, so a table in yards (from and to in metres here)
            // is computed a row at a time, at the yard distances asked.
            if (unit == Unit.YARD) return (0..stepCount).flatMap { val at = from + it * (to - from) / stepCount
                Ballistics.calculateTable(presetWrapper.preset, 1, at, at, sightHeight, rangeToTarget, sightAngle, useGyro, weather) }
            return Ballistics.calculateTable(presetWrapper.preset, step, from, to,
                    sightHeight, rangeToTarget, sightAngle, useGyro, weather)
        }

        override fun onPreExecute() {
            viewState.setLoading(true)
        }

        override fun onPostExecute(result: List<BCResult>) {
            viewState.setLoading(false)
            viewState.showResults(result)

            calculationTask = null
        }
    }

    /**
     * Throws if rifleInfo, the click value or its unit is null.
     */
    fun getClickUnit() = presetWrapper.preset.rifleInfo?.getClickValue()?.unit!!

    fun getMuzzleVelocity() = presetWrapper.preset.bulletInfo?.muzzleVelocity

    /**
     * Throws if rifleInfo or the zeroing value is null. A metre value of 100 returns 400.0.
     */
    fun getZeroingRange(): Float {
        val zeroingRange = presetWrapper.preset.rifleInfo?.getZeroingRange()
        val value = zeroingRange?.currentValue?.toDouble()
        // Zeroing range in metres
        val range = if (zeroingRange?.unit == Unit.YARD) UnitConverter.convertYardToMetre(value!!).toFloat() else value?.toFloat()
        return range!! * 4
    }

    fun setWindDirection(value: String, unit: Unit) {
        viewState.setParamValue(value, unit, Param.WIND_DIRECTION)
    }

    fun setAngle(value: String, unit: Unit) {
        viewState.setParamValue(value, unit, Param.ANGLE)
    }

    fun setSteps(value: String, unit: Unit) {
        viewState.setParamValue(value, unit, Param.STEPS)
    }

    fun setTableStep(step: Int) {
        viewState.setStepIndex(step)
    }

    fun setWindSpeed(value: String, unit: Unit) {
        viewState.setParamValue(value, unit, Param.WIND_SPEED)
    }

    fun selectUnit(selectedUnit: String) {
        viewState.setDropUnit(selectedUnit)
    }
}
