/*
 * Holds the rifle step's state for the wizard: a working RifleInfo and a per-parameter flag in
 * which true means acceptable. On construction it either shows default texts or loads the rifle
 * already in the parent's wizard model. The set methods update both the view and rifleInfo.
 * onLeaveStarted copies rifleInfo back to the parent model, and confirmLeave lets the wizard move
 * on only when all three flags are true.
 */
package com.ixtabex.app.flow.ballistic.wizard.rifle

import com.ixtabex.app.flow.ballistic.model.Param
import com.ixtabex.app.flow.ballistic.model.ParamSetByUser
import com.ixtabex.app.flow.ballistic.model.RifleInfo
import com.ixtabex.app.flow.ballistic.model.Unit
import com.ixtabex.app.flow.ballistic.wizard.WizardChildPresenter
import com.ixtabex.app.flow.ballistic.wizard.WizardPresenter

/**
 * Set rifle parameters presenter
 */
class SetRiflePresenter(parentPresenter: WizardPresenter) : WizardChildPresenter<SetRifleView>(parentPresenter) {
    /**
     * True means valid. All three start false, so on a fresh screen confirmLeave fails until each
     * value is picked. markValid and markInvalid only touch these three keys.
     */
    private val paramErrors = mutableMapOf<Param, Boolean>(
            Param.SIGHT_HEIGHT to false,
            Param.ZERO_RANGE to false,
            Param.CLICK_VALUE to false
    )

    /**
     * Replaced by the parent's rifle when one is loaded; otherwise it stays a default RifleInfo.
     */
    private var rifleInfo = RifleInfo()

    init {
        with(parentPresenter) {
            // A wizard with neither hasName nor isDirty gets default texts. Otherwise isDirty is
            // reset and wizardModel.rifle is loaded, which must then be non-null.
            if (!hasName && !isDirty) {
                applyDefaults()
            } else {
                if (isDirty) isDirty = false

                rifleInfo = wizardModel.rifle!!

                with(rifleInfo) {
                    // applyUserParams marks all three valid, so the RAW checks must follow it to
                    // flip flags back. Example: sight height RAW, others set, leaves only
                    // SIGHT_HEIGHT false.
                    applyUserParams(getSightsHeight(), getZeroingRange(), getClickValue())
                    if (getSightsHeight().unit == Unit.RAW) {
                        // Qualified because inside both with blocks viewState must resolve to this
                        // presenter's view.
                        this@SetRiflePresenter.viewState.setDefaultSightHeight()
                        markInvalid(Param.SIGHT_HEIGHT)
                    }
                    if (getZeroingRange().unit == Unit.RAW) {
                        this@SetRiflePresenter.viewState.setDefaultZeroRange()
                        markInvalid(Param.ZERO_RANGE)
                    }
                    if (getClickValue().unit == Unit.RAW) {
                        this@SetRiflePresenter.viewState.setDefaultClickValue()
                        markInvalid(Param.CLICK_VALUE)
                    }
                }
            }
        }
    }

    private fun applyUserParams(sightHeight: ParamSetByUser,
                                zeroRange: ParamSetByUser,
                                clickValue: ParamSetByUser) {
        with(viewState) {
            setSightHeightText(sightHeight.currentValue, sightHeight.unit)
            setZeroRangeText(zeroRange.currentValue, zeroRange.unit)
            setClickValueText(clickValue.currentValue, clickValue.unit)
        }
        markValid(Param.SIGHT_HEIGHT)
        markValid(Param.ZERO_RANGE)
        markValid(Param.CLICK_VALUE)
    }

    private fun applyDefaults() {
        with(viewState) {
            setDefaultSightHeight()
            setDefaultZeroRange()
            setDefaultClickValue()
        }
    }

    /**
     * The pick methods only relay the field's current text and unit to the picker, tagged with
     * their parameter.
     */
    fun pickSightHeight(value: String, unit: Unit) {
        viewState.showPicker(value, unit, Param.SIGHT_HEIGHT)
    }

    fun pickZeroRange(value: String, unit: Unit) {
        viewState.showPicker(value, unit, Param.ZERO_RANGE)
    }

    fun pickClickValue(value: String, unit: Unit) {
        viewState.showPicker(value, unit, Param.CLICK_VALUE)
    }

    fun setSightHeight(currentValue: String, currentUnit: Unit) {
        viewState.setSightHeightText(currentValue, currentUnit)
        rifleInfo.setSightsHeight(ParamSetByUser(unit = currentUnit, currentValue = currentValue))
    }

    fun setZeroRange(currentValue: String, currentUnit: Unit) {
        viewState.setZeroRangeText(currentValue, currentUnit)
        rifleInfo.setZeroingRange(ParamSetByUser(unit = currentUnit, currentValue = currentValue))
    }

    fun setClickValue(currentValue: String, currentUnit: Unit) {
        viewState.setClickValueText(currentValue, currentUnit)
        // The click value is stored with its unit only.
        rifleInfo.setClickValue(ParamSetByUser(unit = currentUnit))
    }

    /**
     * Writes a new RifleInfo built from the three current values into the parent's model.
     */
    override fun onLeaveStarted() {
        parentPresenter.wizardModel.rifle = RifleInfo(sightsHeight = rifleInfo.getSightsHeight(),
                zeroingRange = rifleInfo.getZeroingRange(), clickValue = rifleInfo.getClickValue())
    }

    fun markValid(param: Param) {
        if (paramErrors.containsKey(param)) paramErrors[param] = true
    }

    private fun markInvalid(param: Param) {
        if (paramErrors.containsKey(param)) paramErrors[param] = false
    }

    /**
     * Example: on the defaults path the user picks only sight height. Zero range and click value
     * stay false, so both are highlighted, the Snackbar shows and false is returned. With no false
     * flags, skipConfirm is set and leaving proceeds.
     */
    override fun confirmLeave(): Boolean {
        with(paramErrors.filterValues { !it }) {
            if (isEmpty()) {
                parentPresenter.skipConfirm = true
                return true
            } else {
                this.keys.forEach { viewState.highlightError(it) }
                viewState.showValidationError()
                return false
            }
        }
    }
}
