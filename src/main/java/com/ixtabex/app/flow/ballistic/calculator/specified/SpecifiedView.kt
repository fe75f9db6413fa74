/*
 * Display calls for a single-distance result: drop and drift with their unit names, windage and
 * elevation in mil, and input parameter values.
 */
package com.ixtabex.app.flow.ballistic.calculator.specified

import com.ixtabex.app.flow.ballistic.model.Param
import com.ixtabex.app.flow.ballistic.model.Unit
import com.arellomobile.mvp.MvpView

interface SpecifiedView: MvpView {
    fun showDrop(value: Double, unit: String)
    fun showDrift(value: Double, unit: String)
    fun showMilAdjustments(windageMil: Float, elevationMil: Float)
    fun setParamValue(value: String, unit: Unit, param: Param)
}
