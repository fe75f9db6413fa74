/*
 * Display calls a result table screen takes: ballistic result rows, per-cell unit and parameter,
 * distance and step indices, parameter values, the drop unit and a loading flag.
 */
package com.ixtabex.app.flow.ballistic.calculator

import com.ixtabex.app.flow.ballistic.model.BCResult
import com.ixtabex.app.flow.ballistic.model.Param
import com.ixtabex.app.flow.ballistic.model.Unit
import com.arellomobile.mvp.MvpView

interface TableView : MvpView {
    fun showResults(results: List<BCResult>)
    fun setCell(row: Int, column: Int, unit: Unit, param: Param)
    fun setDistanceIndex(index: Int)
    fun setStepIndex(index: Int)
    fun setParamValue(value: String, unit: Unit, param: Param)
    fun setDropUnit(unit: String)
    fun setLoading(loading:Boolean)
}
