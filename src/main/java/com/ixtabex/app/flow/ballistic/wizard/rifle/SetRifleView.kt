/*
 * Defines what SetRiflePresenter can ask of the rifle screen: write a value with its unit or a
 * default text into each of three fields, open a picker, and flag validation errors.
 */
package com.ixtabex.app.flow.ballistic.wizard.rifle

import com.ixtabex.app.flow.ballistic.model.Param
import com.ixtabex.app.flow.ballistic.model.Unit
import com.arellomobile.mvp.MvpView

/**
 * Interface for manipulate fragment for set rifle parameters with view
 */
interface SetRifleView : MvpView {
    fun setSightHeightText(currentValue: String, currentUnit: Unit)

    fun setZeroRangeText(currentValue: String, currentUnit: Unit)

    fun setClickValueText(currentValue: String, currentUnit: Unit)

    fun setDefaultSightHeight()

    fun setDefaultZeroRange()

    fun setDefaultClickValue()

    /**
     * param comes back with the picked value, routing it to the right field.
     */
    fun showPicker(currentValue: String, currentUnit: Unit, param: Param)

    fun showValidationError()

    fun highlightError(param: Param)
}
