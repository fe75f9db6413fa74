/*
 * Android screen for the outdoor step. It binds three text views, gets its presenter from the
 * enclosing wizard fragment and implements OutdoorView by drawing values, placeholders and errors
 * into them. A tap sends the view's trimmed text and tagged unit to the presenter, which opens the
 * picker dialog through showPicker. The picked value comes back through onValuePicked, which marks
 * the param set and stores it through the presenter.
 */
package com.ixtabex.app.flow.ballistic.wizard.outdoor

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import butterknife.BindView
import butterknife.OnClick
import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.google.android.material.snackbar.Snackbar
import com.ixtabex.app.R
import com.ixtabex.app.flow.ballistic.model.Param
import com.ixtabex.app.flow.ballistic.model.Unit
import com.ixtabex.app.flow.ballistic.model.toLocalizedValue
import com.ixtabex.app.flow.ballistic.wizard.BCWizardFragment
import com.ixtabex.app.mvp.MvpFragment
import com.ixtabex.app.util.BcPickerDialogFragment
import com.ixtabex.app.util.extensions.getTrimmedText
import com.ixtabex.app.util.extensions.getUnitFromTag
import com.ixtabex.app.util.extensions.setTextFormatted
import com.ixtabex.app.util.extensions.setValueWithUnitHighlighted

internal class SetOutdoorFragment : MvpFragment(), OutdoorView, BcPickerDialogFragment.PickerListener {

    override fun getLayoutResId(): Int = R.layout.fragment_bc_set_outdoor_new

    @BindView(R.id.outdoor_humidity_tv)
    lateinit var humidityView: TextView

    @BindView(R.id.outdoor_pressure_tv)
    lateinit var pressureView: TextView

    @BindView(R.id.outdoor_temperature_tv)
    lateinit var temperatureView: TextView

    @InjectPresenter
    lateinit var presenter: OutdoorPresenter

    @ProvidePresenter
    fun createPresenter(): OutdoorPresenter {
        // Works only inside a BCWizardFragment, since any other parent makes the cast throw; the
        // child presenter uses the wizard presenter's model and flags.
        val wizardPresenter = (parentFragment as BCWizardFragment).presenter
        return OutdoorPresenter(wizardPresenter)
    }

    override fun getScreenName(): String = "BC_SetOutdoor_open"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set once the view exists, so this fragment instance is kept across configuration
        // changes.
        retainInstance = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @OnClick(R.id.outdoor_temperature_tv)
    fun onTemperatureClick(view: TextView) {
        // The second argument is the fallback unit given to getUnitFromTag.
        presenter.openTemperaturePicker(view.getTrimmedText(), view.getUnitFromTag(Unit.DEGREE_CELSIUS))
    }

    @OnClick(R.id.outdoor_pressure_tv)
    fun onPressureClick(view: TextView) {
        presenter.openPressurePicker(view.getTrimmedText(), view.getUnitFromTag(Unit.INCH_OF_MERCURY))
    }

    @OnClick(R.id.outdoor_humidity_tv)
    fun onHumidityClick(view: TextView) {
        presenter.openHumidityPicker(view.getTrimmedText(), view.getUnitFromTag(Unit.PERCENT))
    }

    override fun onValuePicked(rawValue: String, currentUnit: Unit, param: Param) {
        // The param is marked before routing; the when below handles only the three outdoor params
        // and does nothing for others.
        presenter.markParamSet(param)

        when (param) {
            Param.TEMPERATURE -> presenter.setTemperature(rawValue, currentUnit)
            Param.PRESSURE -> presenter.setPressure(rawValue, currentUnit)
            Param.HUMIDITY -> presenter.setHumidity(rawValue, currentUnit)
            else -> {}
        }
    }

    /**
     * The value is parsed and truncated toward zero, e.g. "21.7" shows as 21 and "-3.9" as -3; a
     * non-numeric string throws NumberFormatException. Humidity is treated the same way, while
     * pressure keeps the string as given.
     */
    override fun showTemperature(currentValue: String, currentUnit: Unit) {
        temperatureView.setValueWithUnitHighlighted(
                currentValue.toDouble().toInt().toString(),
                currentUnit.resolveUnit(Unit.DEGREE_CELSIUS)
        )
    }

    override fun showPressure(currentValue: String, currentUnit: Unit) = pressureView.setValueWithUnitHighlighted(
            currentValue,
            currentUnit.resolveUnit(Unit.INCH_OF_MERCURY)
    )

    override fun showHumidity(currentValue: String, currentUnit: Unit) {
        humidityView.setValueWithUnitHighlighted(
                currentValue.toDouble().toInt().toString(),
                currentUnit.resolveUnit(Unit.PERCENT)
        )
    }

    /**
     * RAW has no display unit of its own, so each field falls back to its own default unit.
     */
    private fun Unit.resolveUnit(defaultUnit: Unit) = if (this == Unit.RAW) defaultUnit else this

    /**
     * context!! requires the fragment to be attached whenever the presenter calls this.
     */
    override fun showDefaultTemperature() = temperatureView.setTextFormatted(
            R.string.default_temperature,
            Unit.DEGREE_CELSIUS.code.toLocalizedValue(context!!)
    )

    override fun showDefaultPressure() = pressureView.setTextFormatted(
            R.string.default_pressure,
            Unit.INCH_OF_MERCURY.code.toLocalizedValue(context!!)
    )

    override fun showDefaultHumidity() {
        humidityView.setTextFormatted(R.string.default_humidity, "")
    }

    /**
     * Passes this fragment, which implements PickerListener, as the dialog's target.
     */
    override fun showPicker(currentValue: String, currentUnit: Unit, param: Param) {
        BcPickerDialogFragment.showForFragment(
                this,
                currentValue,
                currentUnit,
                param
        )
    }

    @SuppressLint("ShowToast")
    override fun showValidationError(param: Param) {
        //set views error state
        when (param) {
            Param.TEMPERATURE -> temperatureView.setTextColor(Color.RED)
            Param.PRESSURE -> pressureView.setTextColor(Color.RED)
            Param.HUMIDITY -> humidityView.setTextColor(Color.RED)
            else -> {}
        }

        //snackbar
        val snackBar = Snackbar.make(humidityView, R.string.BallisticCalc_SetProfile_ValidationError, Snackbar.LENGTH_SHORT)
        // The snackbar is anchored to humidityView whatever the param, and each failing param
        // shows a snackbar of its own.
        snackBar.view.setBackgroundColor(Color.RED)
        snackBar.show()
    }

}
