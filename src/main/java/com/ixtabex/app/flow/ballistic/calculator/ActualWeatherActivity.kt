/*
 * Lets the user view and change outdoor temperature, pressure and humidity, and hands the edited
 * values back when the screen closes. Values come from the intent and go into WeatherPresenter:
 * the PresetWrapper builds the presenter, and the optional ActualWeather is applied to it. The
 * presenter then draws the values into the three TextViews through the WeatherView callbacks.
 * setParamValue opens BcPickerDialogFragment, and the picked value returns in onValuePicked, which
 * passes it to the matching presenter setter. On up or back, postWeatherEvent rebuilds the values
 * from the views and posts them as a sticky UpdatedPresetWrapperEvent.
 */
package com.ixtabex.app.flow.ballistic.calculator

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import butterknife.BindView
import butterknife.OnClick
import com.ixtabex.app.R
import com.ixtabex.app.ballistic.host.event.UpdatedPresetWrapperEvent
import com.ixtabex.app.ballistic.input.BcConstants
import com.ixtabex.app.mvp.MvpActivity
import com.ixtabex.app.flow.ballistic.model.ActualWeather
import com.ixtabex.app.flow.ballistic.model.Param
import com.ixtabex.app.flow.ballistic.model.ParamSetByUser
import com.ixtabex.app.flow.ballistic.model.PresetWrapper
import com.ixtabex.app.flow.ballistic.model.Unit
import com.ixtabex.app.util.BcPickerDialogFragment
import com.ixtabex.app.util.extensions.getTrimmedText
import com.ixtabex.app.util.extensions.getUnitFromTag
import com.ixtabex.app.util.extensions.setValueWithUnit
import com.ixtabex.app.util.extensions.setValueWithUnitHighlighted
import kotlinx.android.synthetic.main.ac_br_set_actual_weather.tvUseFromPreset
import org.greenrobot.eventbus.EventBus

class ActualWeatherActivity : MvpActivity(), WeatherView, BcPickerDialogFragment.PickerListener {

    @BindView(R.id.theToolbar)
    lateinit var theToolbar: Toolbar

    @BindView(R.id.outdoor_temperature_tv)
    lateinit var temperatureView: TextView

    @BindView(R.id.outdoor_pressure_tv)
    lateinit var pressureView: TextView

    @BindView(R.id.outdoor_humidity_tv)
    lateinit var humidityView: TextView

    /**
     * Must be assigned before onCreate reaches the weather setup, otherwise reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: WeatherPresenter

    /**
     * Set only by providePresenter; it stays null unless that method runs before onCreate checks
     * it.
     */
    private var actualWeather: ActualWeather? = null

    /**
     * Reads both intent extras but builds the presenter from the PresetWrapper alone, keeping the
     * optional ActualWeather in the field as a side effect.
     */
    fun providePresenter(): WeatherPresenter {
        val presetWrapper = intent.getParcelableExtra<PresetWrapper>(BcConstants.ExtraKeys.getPresetWrapperKey())
        actualWeather = intent.getParcelableExtra(BcConstants.ExtraKeys.getActualWeatherKey())
        return WeatherPresenter(presetWrapper)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewAndBind(R.layout.ac_br_set_actual_weather)

        setSupportActionBar(theToolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setTitle(getString(R.string.BallisticCalc_Calculator_SetupWeather_Title))
        }

        // Weather passed in the intent takes priority; without it the screen starts from the
        // preset through resetToWeatherInfo.
        actualWeather?.apply {
            presenter.applyActualWeather(this)
        } ?: run { presenter.resetToWeatherInfo() }
    }

    override fun setLoading(loading: Boolean) {
        // Visible only while loading is true, which onValuePicked sets after any pick.
        tvUseFromPreset.visibility = if (loading) View.VISIBLE else View.GONE
    }

    @OnClick(R.id.tvUseFromPreset)
    fun onUseFromPresetClick() {
        // Restores the preset's weather, then hides this button, which onValuePicked had shown by
        // turning loading on.
        presenter.resetToWeatherInfo()
        presenter.setLoading(false)
    }

    override fun setTemperature(paramSetByUser: ParamSetByUser) {
        // Integer.parseInt normalises the stored text before display, e.g. "07" is shown as "7",
        // so currentValue must hold an integer; humidity does the same, while pressure is shown as
        // given.
        temperatureView.setValueWithUnit(Integer.parseInt(paramSetByUser.currentValue).toString(), paramSetByUser.unit)
    }

    override fun setTemperatureValue(rawValue: String, currentUnit: Unit) {
        temperatureView.setValueWithUnitHighlighted(rawValue, currentUnit)
    }

    override fun setPressureValue(rawValue: String, currentUnit: Unit) {
        pressureView.setValueWithUnitHighlighted(rawValue, currentUnit)
    }

    override fun setPressure(paramSetByUser: ParamSetByUser) {
        pressureView.setValueWithUnit(paramSetByUser.currentValue, paramSetByUser.unit)
    }

    override fun setHumidity(paramSetByUser: ParamSetByUser) {
        humidityView.setValueWithUnit(Integer.parseInt(paramSetByUser.currentValue).toString(), paramSetByUser.unit)
    }

    override fun setHumidityValue(rawValue: String, currentUnit: Unit) {
        humidityView.setValueWithUnitHighlighted(rawValue, currentUnit)
    }

    override fun setParamValue(currentValue: String, currentUnit: Unit, param: Param) {
        // The dialog reports the chosen value back through onValuePicked, since this activity is
        // its PickerListener.
        BcPickerDialogFragment.show(this, currentValue, currentUnit, param)
    }

    override fun onValuePicked(rawValue: String, currentUnit: Unit, param: Param) {
        // Loading is turned on for every pick, including a param the when below ignores.
        presenter.setLoading(true)
        when (param) {
            Param.TEMPERATURE -> presenter.setTemperatureByUser(rawValue, currentUnit)
            Param.PRESSURE -> presenter.setPressureByUser(rawValue, currentUnit)
            Param.HUMIDITY -> presenter.setHumidityByUser(rawValue, currentUnit)
            else -> {}
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Both up navigation and back post the event, so the caller gets the weather
                // however the screen is left.
                postWeatherEvent()
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressedDefault() {
        super.onBackPressedDefault()
        postWeatherEvent()
    }

    @OnClick(R.id.outdoor_temperature_tv)
    fun onTemperatureClick(view: TextView) {
        // Passes the shown text and the unit read from the view's tag, with DEGREE_CELSIUS as the
        // getUnitFromTag argument; pressure and humidity below follow the same pattern.
        presenter.setTemperature(view.getTrimmedText(), view.getUnitFromTag(Unit.DEGREE_CELSIUS))
    }

    @OnClick(R.id.outdoor_pressure_tv)
    fun onPressureClick(view: TextView) {
        presenter.setPressure(view.getTrimmedText(), view.getUnitFromTag(Unit.INCH_OF_MERCURY))
    }

    @OnClick(R.id.outdoor_humidity_tv)
    fun onHumidityClick(view: TextView) {
        presenter.setHumidity(view.getTrimmedText(), view.getUnitFromTag(Unit.PERCENT))
    }

    /**
     * Posted sticky, so a subscriber that registers after this screen closes still receives the
     * latest event.
     */
    private fun postWeatherEvent() {
        // Values are rebuilt from the views' current text and unit tags, not read from the
        // presenter, which only reports which of them were edited.
        val temperature = ParamSetByUser(
                temperatureView.getUnitFromTag(Unit.DEGREE_CELSIUS),
                temperatureView.getTrimmedText()
        )
        val pressure = ParamSetByUser(
                pressureView.getUnitFromTag(Unit.INCH_OF_MERCURY),
                pressureView.getTrimmedText()
        )
        val humidity = ParamSetByUser(
                humidityView.getUnitFromTag(Unit.PERCENT),
                humidityView.getTrimmedText()
        )
        // only values edited by the user are sent back
        EventBus.getDefault().postSticky(UpdatedPresetWrapperEvent(
                ActualWeather(
                        temperature = if (presenter.getTemperatureEdited()) temperature else null,
                        pressure = if (presenter.getPressureEdited()) pressure else null,
                        humidity = if (presenter.getHumidityEdited()) humidity else null
                )
        ))
    }
}
