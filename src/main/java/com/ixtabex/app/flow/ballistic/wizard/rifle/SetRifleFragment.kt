/*
 * Shows the rifle step of the ballistic wizard as three clickable text fields (sight height, zero
 * range, click value) and passes user input to SetRiflePresenter. A click sends the field's
 * trimmed text and tagged unit to the presenter. The presenter asks back for a picker dialog. The
 * dialog's result returns through onValuePicked, which marks the parameter valid and hands the
 * value to the presenter, which then redraws the field. Validation failures come back as red text
 * on the failing fields plus a red Snackbar.
 */
package com.ixtabex.app.flow.ballistic.wizard.rifle

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import butterknife.BindView
import butterknife.OnClick
import com.google.android.material.snackbar.Snackbar
import com.ixtabex.app.R
import com.ixtabex.app.mvp.MvpFragment
import com.ixtabex.app.flow.ballistic.model.Param
import com.ixtabex.app.flow.ballistic.model.Unit
import com.ixtabex.app.flow.ballistic.model.toLocalizedValue
import com.ixtabex.app.flow.ballistic.wizard.BCWizardFragment
import com.ixtabex.app.util.BcPickerDialogFragment
import com.ixtabex.app.util.extensions.getTrimmedText
import com.ixtabex.app.util.extensions.getUnitFromTag
import com.ixtabex.app.util.extensions.setTextFormatted
import com.ixtabex.app.util.extensions.setValueWithUnitHighlighted

/**
 * Fragment for setting rifle parameters
 */
class SetRifleFragment : MvpFragment(), SetRifleView, BcPickerDialogFragment.PickerListener {

    override fun getScreenName(): String = "BC_SetRifle_open"

    /**
     * lateinit: every click handler and onValuePicked dereference it, so reading it before
     * assignment throws UninitializedPropertyAccessException.
     */
    lateinit var presenter: SetRiflePresenter

    override fun getLayoutResId(): Int = R.layout.fragment_bc_set_rifle_new

    /**
     * Builds the presenter as a child of the enclosing wizard's presenter. The cast throws if the
     * parent fragment is absent or is not a BCWizardFragment.
     */
    fun providePresenter(): SetRiflePresenter {
        val parentFragment = parentFragment as BCWizardFragment
        val parentPresenter = parentFragment.presenter
        return SetRiflePresenter(parentPresenter)
    }

    @BindView(R.id.rifle_sight_height_tv)
    lateinit var sightHeight: TextView

    @BindView(R.id.rifle_zero_range_tv)
    lateinit var zeroRange: TextView

    @BindView(R.id.rifle_click_value_tv)
    lateinit var clickValue: TextView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
    }

    /**
     * For a RAW unit the tag is cleared, so getUnitFromTag finds no tag on the next click of this
     * field.
     */
    override fun setSightHeightText(currentValue: String, currentUnit: Unit) {
        sightHeight.setValueWithUnitHighlighted(currentValue, currentUnit)
        if (currentUnit == Unit.RAW) sightHeight.tag = null
    }

    override fun setZeroRangeText(currentValue: String, currentUnit: Unit) {
        zeroRange.setValueWithUnitHighlighted(currentValue, currentUnit)
        if (currentUnit == Unit.RAW) zeroRange.tag = null
    }

    /**
     * The value argument is not passed on here; only the unit reaches the field.
     */
    override fun setClickValueText(currentValue: String, currentUnit: Unit) {
        clickValue.setValueWithUnitHighlighted("", currentUnit)
        if (currentUnit == Unit.RAW) clickValue.tag = null
    }

    /**
     * The default text is formatted with the localized millimetre code. context!! throws if the
     * fragment is not attached.
     */
    override fun setDefaultSightHeight() {
        sightHeight.setTextFormatted(R.string.default_sightHeight,
                Unit.MILLIMETRE.code.toLocalizedValue(context!!))
    }

    override fun setDefaultZeroRange() {
        zeroRange.setTextFormatted(R.string.default_zeroRange,
                Unit.METRE.code.toLocalizedValue(context!!))
    }

    override fun setDefaultClickValue() {
        clickValue.setTextFormatted(R.string.default_clickValue, "")
    }

    override fun showPicker(currentValue: String, currentUnit: Unit, param: Param) {
        BcPickerDialogFragment.showForFragment(this, currentValue, currentUnit, param)
    }

    /**
     * The Snackbar is anchored to the sight height field only to find the view hierarchy, and its
     * background is painted red.
     */
    override fun showValidationError() {
        Snackbar.make(sightHeight, R.string.BallisticCalc_SetProfile_ValidationError, Snackbar.LENGTH_SHORT)
                .apply { view.setBackgroundColor(Color.RED) }
                .show()
    }

    /**
     * Any parameter other than these three is ignored.
     */
    override fun highlightError(param: Param) {
        when (param) {
            Param.SIGHT_HEIGHT -> sightHeight.setTextColor(Color.RED)
            Param.ZERO_RANGE -> zeroRange.setTextColor(Color.RED)
            Param.CLICK_VALUE -> clickValue.setTextColor(Color.RED)
            else -> {}
        }
    }

    /**
     * markValid runs before the value is stored, so any value returned from the picker clears that
     * field's error for confirmLeave.
     */
    override fun onValuePicked(rawValue: String, currentUnit: Unit, param: Param) {
        presenter.markValid(param)
        when (param) {
            Param.SIGHT_HEIGHT -> presenter.setSightHeight(rawValue, currentUnit)
            Param.ZERO_RANGE -> presenter.setZeroRange(rawValue, currentUnit)
            Param.CLICK_VALUE -> presenter.setClickValue(rawValue, currentUnit)
            else -> {}
        }
    }

    @OnClick(R.id.rifle_sight_height_tv)
    fun onSighHeightClick(view: TextView) {
        // MILLIMETRE is the unit handed to getUnitFromTag for this field, as METRE and
        // CLICK_1_2_MOA are below.
        presenter.pickSightHeight(view.getTrimmedText(), view.getUnitFromTag(Unit.MILLIMETRE))
    }

    @OnClick(R.id.rifle_zero_range_tv)
    fun onZeroRangeClick(view: TextView) {
        presenter.pickZeroRange(view.getTrimmedText(), view.getUnitFromTag(Unit.METRE))
    }

    @OnClick(R.id.rifle_click_value_tv)
    fun onClickValueClick(view: TextView) {
        presenter.pickClickValue(view.getTrimmedText(), view.getUnitFromTag(Unit.CLICK_1_2_MOA))
    }
}
