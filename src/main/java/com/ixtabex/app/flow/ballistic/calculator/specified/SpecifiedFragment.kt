/*
 * A ballistic calculator screen where the user sets distance, shot angle, wind speed and wind
 * direction. Each value can be set by dragging a range bar or by choosing it in a picker dialog.
 * The value is shown with its unit in a title TextView, and calculate() reads those four titles
 * rather than the bars, converts them to base units and hands them to the presenter together with
 * any actual weather. Results come back through showDrop, showDrift and showMilAdjustments. The
 * titles must hold numeric text before the first calculate(), so initRangeBars runs first in
 * onActivityCreated.
 */
package com.ixtabex.app.flow.ballistic.calculator.specified

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import butterknife.BindView
import butterknife.OnClick
import com.ixtabex.app.R
import com.ixtabex.app.ViewIds
import com.ixtabex.app.ballistic.host.event.UpdatedPresetWrapperEvent
import com.ixtabex.app.ballistic.input.BcConstants
import com.ixtabex.app.ballistic.input.ParamConverter
import com.ixtabex.app.mvp.MvpFragment
import com.ixtabex.app.rating.RatingReasonUser
import com.ixtabex.app.flow.ballistic.calculator.ActualWeatherActivity
import com.ixtabex.app.flow.ballistic.model.ActualWeather
import com.ixtabex.app.flow.ballistic.model.Param
import com.ixtabex.app.flow.ballistic.model.PresetWrapper
import com.ixtabex.app.flow.ballistic.model.Unit
import com.ixtabex.app.flow.ballistic.view.ReticleController
import com.ixtabex.app.flow.ballistic.view.RangeSeekBar
import com.ixtabex.app.util.BcPickerDialogFragment
import com.ixtabex.app.util.extensions.convertToBaseUnit
import com.ixtabex.app.util.extensions.deviceComponent
import com.ixtabex.app.util.extensions.getTrimmedText
import com.ixtabex.app.util.extensions.getUnitFromTag
import com.ixtabex.app.util.extensions.setValueWithUnitHighlighted
import org.greenrobot.eventbus.EventBus

class SpecifiedFragment : MvpFragment(), SpecifiedView, AdapterView.OnItemSelectedListener, BcPickerDialogFragment.PickerListener {
    /**
     * initRangeBars reads the muzzle velocity from the presenter, so this must be assigned before
     * onActivityCreated runs.
     */
    lateinit var presenter: SpecifiedPresenter

    /**
     * Stays null until onResume finds a sticky UpdatedPresetWrapperEvent. It is passed as is,
     * possibly null, to both startCalculation and the weather activity.
     */
    private var actualWeather: ActualWeather? = null

    @BindView(R.id.distance_rangeBar)
    lateinit var bcDistanceRangeBar: RangeSeekBar
    @BindView(R.id.distance_picker_textView)
    lateinit var bcDistanceTitleView: TextView
    @BindView(R.id.angle_rangeBar)
    lateinit var bcAngleRangeBar: RangeSeekBar
    @BindView(R.id.angle_picker_textView)
    lateinit var bcAngleTitleView: TextView
    @BindView(R.id.wind_speed_rangeBar)
    lateinit var bcWindSpeedRangeBar: RangeSeekBar
    @BindView(R.id.wind_speed_picker_textView)
    lateinit var bcWindSpeedTitleView: TextView
    @BindView(R.id.wind_direction_rangeBar)
    lateinit var bcWindDirectionRangeBar: RangeSeekBar
    @BindView(R.id.wind_direction_picker_textView)
    lateinit var bcWindDirectionTitleView: TextView

    /**
     * Each click handler does not open the picker itself. It hands the title's current text and
     * unit to the presenter, using a default unit when the title has no unit tag. setParamValue is
     * the view method that opens the picker.
     */
    @OnClick(R.id.distanceViewGroup)
    fun onDistanceClick() {
        val currentValue = bcDistanceTitleView.getTrimmedText()
        val currentUnit = bcDistanceTitleView.getUnitFromTag(Unit.METRE)
        presenter.setDistance(currentValue, currentUnit)
    }

    @OnClick(R.id.angleViewGroup)
    fun onAngleClick() {
        val currentValue = bcAngleTitleView.getTrimmedText()
        val currentUnit = bcAngleTitleView.getUnitFromTag(Unit.DEGREE)
        presenter.setAngle(currentValue, currentUnit)
    }

    @OnClick(R.id.windDirectionViewGroup)
    fun onWindDirectionClick() {
        val currentValue = bcWindDirectionTitleView.getTrimmedText()
        val currentUnit = bcWindDirectionTitleView.getUnitFromTag(Unit.DEGREE)
        presenter.setWindDirection(currentValue, currentUnit)
    }

    @OnClick(R.id.windSpeedViewGroup)
    fun onWindSpeedClick() {
        val currentValue = bcWindSpeedTitleView.getTrimmedText()
        val currentUnit = bcWindSpeedTitleView.getUnitFromTag(Unit.METRE_PER_SECOND)
        presenter.setWindSpeed(currentValue, currentUnit)
    }

    @SuppressLint("SetTextI18n")
    private fun initRangeBars() {
        // Must run before unitsInfo is read on the next line, so that the distance maximum below
        // reflects the preset's muzzle velocity.
        ParamConverter.applyUserValue(Param.DISTANCE_FOR_SPECIFIED, presenter.getMuzzleVelocity())
        val unitsInfos = Param.DISTANCE_FOR_SPECIFIED.unitsInfo

        // Index 0 is read as the metre entry, as in onValuePicked. Distance starts at 100, and the
        // other three bars start at 0.
        bcDistanceRangeBar.setRange(0F, unitsInfos[0].max.toFloat(), 100F)
        bcAngleRangeBar.setRange(-90F, 90F, 0F)
        bcWindSpeedRangeBar.setRange(0F, 50F, 0F)
        bcWindDirectionRangeBar.setRange(0F, 360F, 0F)

        // Seeds every title from its bar with a fixed default unit, for example "100" in METRE.
        // calculate() parses these titles, so they must be filled before any calculation.
        bcDistanceTitleView.setValueWithUnitHighlighted(formatRangeValue(bcDistanceRangeBar), Unit.METRE)
        bcAngleTitleView.setValueWithUnitHighlighted(formatRangeValue(bcAngleRangeBar), Unit.DEGREE)
        bcWindSpeedTitleView.setValueWithUnitHighlighted(formatRangeValue(bcWindSpeedRangeBar), Unit.METRE_PER_SECOND)
        bcWindDirectionTitleView.setValueWithUnitHighlighted(formatRangeValue(bcWindDirectionRangeBar), Unit.DEGREE)

        // Any bar change refreshes its title and recalculates
        val rangeBars = arrayOf(bcDistanceRangeBar, bcAngleRangeBar, bcWindSpeedRangeBar, bcWindDirectionRangeBar)
        rangeBars.forEach { rangeBar ->
            rangeBar.setOnRangeChangedListener(object : RangeSeekBar.OnRangeChangedListener {
                override fun onRangeChanged(view: RangeSeekBar?, min: Float, max: Float, isFromUser: Boolean) {
                    // The listener assumes the bar always passes itself as a non-null view; the !!
                    // throws otherwise.
                    updateRangeTitle(view!!)
                    calculate()
                }

            })
        }
    }

    /**
     * Uses the first value of the current range and truncates it toward zero, so 12.7 becomes "12"
     * and -3.9 becomes "-3".
     */
    private fun formatRangeValue(rangeSeekBar: RangeSeekBar) = rangeSeekBar.getCurrentRange()[0].toInt().toString()

    override fun onResume() {
        super.onResume()

        // getStickyEvent does not remove the event, so every resume while it is posted reloads the
        // weather and recalculates.
        EventBus.getDefault().getStickyEvent(UpdatedPresetWrapperEvent::class.java)?.let { event ->
            this.actualWeather = event.actualWeather
            calculate()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Fills the titles that calculate() parses on the next line; reversing the two calls would
        // fail.
        initRangeBars()

        calculate()
        // Both spinners share this listener, and onItemSelected tells them apart by the parent's
        // id.
        requireView().findViewById<AppCompatSpinner>(ViewIds.spinner_drop).apply {
            onItemSelectedListener = this@SpecifiedFragment
        }
        requireView().findViewById<AppCompatSpinner>(ViewIds.spinner_drift).apply {
            onItemSelectedListener = this@SpecifiedFragment
        }
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Order matches the spinner entries
        val listOfUnits = listOf(Unit.MOA, Unit.CLICKS, Unit.Mil, Unit.Cm, Unit.INCH)
        // The position indexes straight into the list; for example, position 2 selects Mil. A
        // spinner with more than five entries would throw IndexOutOfBoundsException.
        val selectedUnit = listOfUnits[position]
        (parent?.getChildAt(0) as TextView?)?.setTextColor(Color.WHITE)
        // Any parent id other than the two spinners leaves the adjustments unchanged.
        when (parent?.id) {
            R.id.spinner_drop -> {
                // The distance title text must parse as a Double here as well; it goes in metres.
                presenter.applyDropAdjustment(selectedUnit.code, convertToBaseUnit(bcDistanceTitleView.getTrimmedText().toDouble(), bcDistanceTitleView.getUnitFromTag(Unit.METRE)))
            }
            R.id.spinner_drift -> {
                // Drift uses the same distance value as drop, converted to its base unit from the
                // title's unit.
                presenter.applyDriftAdjustment(selectedUnit.code,
                    convertToBaseUnit(bcDistanceTitleView.getTrimmedText().toDouble(), bcDistanceTitleView.getUnitFromTag(Unit.METRE)))
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Opens the picker with the title's current value and unit; onValuePicked receives the
     * choice.
     */
    override fun setParamValue(currentValue: String, currentUnit: Unit, param: Param) {
        BcPickerDialogFragment.showForFragment(this, currentValue, currentUnit, param)
    }

    @SuppressLint("SetTextI18n")
    private fun updateRangeTitle(rangeSeekBar: RangeSeekBar) {
        val value = formatRangeValue(rangeSeekBar)
        // Picks the title by comparing the bar instance. The unit is kept from the title's tag, so
        // a drag shows the new number in whatever unit the picker last set.
        when (rangeSeekBar) {
            bcDistanceRangeBar -> bcDistanceTitleView.setValueWithUnitHighlighted(
                value,
                bcDistanceTitleView.getUnitFromTag(Unit.METRE)
            )
            bcAngleRangeBar -> bcAngleTitleView.setValueWithUnitHighlighted(
                value,
                bcAngleTitleView.getUnitFromTag(Unit.DEGREE)
            )
            bcWindSpeedRangeBar -> bcWindSpeedTitleView.setValueWithUnitHighlighted(
                value,
                bcWindSpeedTitleView.getUnitFromTag(Unit.METRE_PER_SECOND)
            )
            bcWindDirectionRangeBar -> bcWindDirectionTitleView.setValueWithUnitHighlighted(
                value,
                bcWindDirectionTitleView.getUnitFromTag(Unit.DEGREE)
            )
        }
    }

    override fun onValuePicked(rawValue: String, currentUnit: Unit, param: Param) {
        // rawValue must parse as a Float. Distance and wind speed rebuild their range with a
        // maximum chosen by unit, while angle and direction keep their fixed ranges and only move
        // the thumb. Params not handled here are ignored, but a recalculation still runs.
        when (param) {
            Param.DISTANCE_FOR_SPECIFIED -> {
                // Index 0 is used for METRE and index 1 for any other unit. The bar restarts at 0
                // with the picked value as its current value.
                val maxValue = if (currentUnit == Unit.METRE) {
                    Param.DISTANCE_FOR_SPECIFIED.unitsInfo[0].max.toFloat()
                } else {
                    Param.DISTANCE_FOR_SPECIFIED.unitsInfo[1].max.toFloat()
                }

                bcDistanceRangeBar.setRange(0F, maxValue, rawValue.toFloat())
                bcDistanceTitleView.setValueWithUnitHighlighted(rawValue, currentUnit)
            }
            Param.ANGLE -> {
                bcAngleRangeBar.setValue(rawValue.toFloat())
                bcAngleTitleView.setValueWithUnitHighlighted(rawValue, currentUnit)
            }
            Param.WIND_SPEED -> {
                // Same rule as distance: index 0 for METRE_PER_SECOND and index 1 for any other
                // unit.
                val maxValue = if (currentUnit == Unit.METRE_PER_SECOND) {
                    Param.WIND_SPEED.unitsInfo[0].max.toFloat()
                } else {
                    Param.WIND_SPEED.unitsInfo[1].max.toFloat()
                }

                bcWindSpeedRangeBar.setRange(0F, maxValue, rawValue.toFloat())
                bcWindSpeedTitleView.setValueWithUnitHighlighted(rawValue, currentUnit)
            }
            Param.WIND_DIRECTION -> {
                bcWindDirectionRangeBar.setValue(rawValue.toFloat())
                bcWindDirectionTitleView.setValueWithUnitHighlighted(rawValue, currentUnit)
            }
            else -> {}
        }
        // Runs for every picked param, even one that changed nothing.
        calculate()
    }

    override fun showMilAdjustments(vertical: Float, horizontal: Float) {
        // Skipped when the fragment has no context. Otherwise the rating reason is marked on every
        // result.
        getContext()?.deviceComponent?.markReady(RatingReasonUser())
        // A new controller is built around the reticle and aim views on each call.
        ReticleController(
            requireView().findViewById(ViewIds.reticleViewGroup),
            requireView().findViewById(ViewIds.aim)
        ).moveAim(vertical, horizontal)
    }

    @SuppressLint("SetTextI18n")
    override fun showDrop(drop: Double, dropUnit: String) {
        // U = up, D = down
        val sign: String = when {
            drop < 0 -> "U"
            drop > 0 -> "D"
            else -> ""
        }
        val value: String = when {
            Unit.CLICKS.code == dropUnit -> Math.abs(drop).toInt( ).toString()
            else -> String.format("%.2f", Math.abs(drop))
        }
        requireView().findViewById<TextView>(ViewIds.drop_value).text = if (sign.isNotEmpty()) "$sign $value" else value
    }

    @SuppressLint("SetTextI18n")
    override fun showDrift(drift: Double, driftUnit: String) {
        // L = left, R = right
        val sign: String = when {
            drift < 0 -> "L"
            drift > 0 -> "R"
            else -> ""
        }
        val value: String = when {
            Unit.CLICKS.code == driftUnit -> Math.abs(drift).toInt( ).toString()
            else -> String.format("%.2f", Math.abs(drift))
        }
        requireView().findViewById<TextView>(ViewIds.drift_value).text = if (sign.isNotEmpty()) "$sign $value" else value
    }


    override fun getLayoutResId() = R.layout.fr_calculator_specified

    @OnClick(R.id.btnSetupWeather)
    fun setupActualWeather() {
        val intent = Intent(requireContext(), ActualWeatherActivity::class.java)
        // The weather screen receives the preset and the current actual weather, which may be
        // null.
        intent.putExtra(BcConstants.KEY_PRESET, presenter.presetWrapper)
        intent.putExtra(BcConstants.KEY_ACTUAL_WEATHER, actualWeather)
        requireActivity().startActivity(intent)
    }

    fun createPresenter(): SpecifiedPresenter {
        // Needs the arguments set by newInstance. Missing arguments make requireArguments throw,
        // and a null value fails the cast to PresetWrapper.
        val presetWrapper = requireArguments().getParcelable<Parcelable>(BcConstants.KEY_PRESET) as PresetWrapper
        return SpecifiedPresenter(presetWrapper)
    }

    private fun calculate() {
        val range = convertToBaseUnit(bcDistanceTitleView.getTrimmedText().toDouble(), bcDistanceTitleView.getUnitFromTag(Unit.METRE))
        val angle = convertToBaseUnit(bcAngleTitleView.getTrimmedText().toDouble(), bcAngleTitleView.getUnitFromTag(Unit.DEGREE))
        val windSpeed = convertToBaseUnit(bcWindSpeedTitleView.getTrimmedText().toDouble(), bcWindSpeedTitleView.getUnitFromTag(Unit.METRE_PER_SECOND))
        val windDirection = convertToBaseUnit(bcWindDirectionTitleView.getTrimmedText().toDouble(), bcWindDirectionTitleView.getUnitFromTag(Unit.DEGREE))

        presenter.startCalculation(range, angle, windSpeed, windDirection, actualWeather)
    }

    companion object {
        /**
         * Stores the preset under KEY_PRESET, where createPresenter reads it back.
         */
        fun newInstance(presetWrapper: PresetWrapper): Fragment {
            val args = Bundle()
            args.putParcelable(BcConstants.KEY_PRESET, presetWrapper)
            val fragment = SpecifiedFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
