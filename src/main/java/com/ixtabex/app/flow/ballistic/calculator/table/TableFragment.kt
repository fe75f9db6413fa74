/*
 * Shows a ballistic results table and the controls that set its inputs: a distance interval, a
 * step count, a shot angle, a wind speed and a wind direction. Each control is a RangeSeekBar
 * paired with a title TextView. The title holds the value and its tag holds the unit, and
 * calculateTable reads both and sends base-unit values and the current actual weather to
 * TablePresenter. Distance and step changes first pass through adjustDistanceRange, which keeps
 * the interval consistent with the step count and records the last accepted values. Tapping a
 * control asks the presenter for a picker; picked values return through onValuePicked, and results
 * arrive back through the TableView callbacks.
 */
package com.ixtabex.app.flow.ballistic.calculator.table

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.OnClick
import com.ixtabex.app.R
import com.ixtabex.app.ballistic.host.event.UpdatedPresetWrapperEvent
import com.ixtabex.app.ballistic.input.BcConstants
import com.ixtabex.app.ballistic.input.ParamConverter
import com.ixtabex.app.mvp.MvpFragment
import com.ixtabex.app.rating.RatingReasonUser
import com.ixtabex.app.flow.ballistic.calculator.ActualWeatherActivity
import com.ixtabex.app.flow.ballistic.calculator.TableView
import com.ixtabex.app.flow.ballistic.model.ActualWeather
import com.ixtabex.app.flow.ballistic.model.BCResult
import com.ixtabex.app.flow.ballistic.model.Param
import com.ixtabex.app.flow.ballistic.model.PresetWrapper
import com.ixtabex.app.flow.ballistic.model.Unit
import com.ixtabex.app.flow.ballistic.view.RangeSeekBar
import com.ixtabex.app.flow.ballistic.wizard.sequence.IndexShuffler
import com.ixtabex.app.util.BcPickerDialogFragment
import com.ixtabex.app.util.ResultUnitsDialogFragment
import com.ixtabex.app.util.extensions.*
import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import org.greenrobot.eventbus.EventBus

class TableFragment : MvpFragment(), TableView, ResultUnitsDialogFragment.ResultUnitsDialogListener,
        BcPickerDialogFragment.PickerListener {

    /**
     * create stores the preset under KEY_PRESET, which providePresenter reads back, so the
     * fragment has to be built through create for its presenter to be constructed.
     */
    companion object Factory {

        fun create(presetWrapper: PresetWrapper): Fragment {
            val args = Bundle()
            args.putParcelable(BcConstants.KEY_PRESET, presetWrapper)
            val fragment = TableFragment()
            fragment.arguments = args
            return fragment
        }
    }

    @InjectPresenter
    lateinit var presenter: TablePresenter

    @BindView(R.id.bc_table_results) lateinit var bcResultsList: RecyclerView
    @BindView(R.id.bc_calculator_progress) lateinit var bcProgressView: View

    @BindView(R.id.distance_rangeBar)
    lateinit var bcDistanceRangeBar: RangeSeekBar

    @BindView(R.id.distance_picker_textView)
    lateinit var bcDistanceTitleView: TextView

    @BindView(R.id.steps_rangeBar)
    lateinit var bcStepsRangeBar: RangeSeekBar

    @BindView(R.id.steps_picker_textView)
    lateinit var bcStepsTitleView: TextView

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
     * Stays null until onResume consumes a sticky UpdatedPresetWrapperEvent; it is passed into
     * every calculation and forwarded to ActualWeatherActivity.
     */
    private var actualWeather: ActualWeather? = null

    private lateinit var tableListAdapter: TableAdapter
    /**
     * Positions chosen in the unit dialogs index into this list in setStepIndex and
     * setDistanceIndex, so only positions 0 to 4 are valid.
     */
    private val units = listOf(Unit.MOA, Unit.CLICKS, Unit.Mil, Unit.Cm, Unit.INCH)

    /**
     * Snapshot of the distance interval and step count after the last adjustment;
     * adjustDistanceRange compares the current values against it to tell which control moved.
     */
    private var lastMinDistance: Int = 0
    private var lastMaxDistance: Int = 0
    /**
     * Because this starts at 1, the first adjustDistanceRange call from initRangeBars takes the
     * steps-changed branch whenever the steps title holds any other number.
     */
    private var lastSteps: Int = 1

    /**
     * applyUserValue runs before the distance maximum is read, so the max comes from
     * DISTANCE_FOR_TABLE after the muzzle velocity has been applied. Listeners are bound last,
     * after the titles and the first distance adjustment are set, so those setup calls reach no
     * listener.
     */
    private fun initRangeBars() {
        ParamConverter.applyUserValue(Param.DISTANCE_FOR_TABLE, presenter.getMuzzleVelocity())
        val maxDistance = Param.DISTANCE_FOR_TABLE.unitsInfo[0].max.toFloat()
        bcDistanceRangeBar.setRange(0f, maxDistance, 100f)
        bcDistanceRangeBar.setCurrentRange(0f, presenter.getZeroingRange().toFloat())
        bcStepsRangeBar.setRange(1f, 200f, 50f)
        bcAngleRangeBar.setRange(-90f, 90f, 0f)
        bcWindSpeedRangeBar.setRange(0f, 50f, 0f)
        bcWindDirectionRangeBar.setRange(0f, 360f, 0f)

        bcDistanceTitleView.setValueWithUnitHighlighted("${rangeMin(bcDistanceRangeBar)} - ${rangeMax(bcDistanceRangeBar)}",
                Unit.METRE)
        bcStepsTitleView.text = formatMin(bcStepsRangeBar)
        bcAngleTitleView.setValueWithUnitHighlighted(formatMin(bcAngleRangeBar), Unit.DEGREE)
        bcWindSpeedTitleView.setValueWithUnitHighlighted(formatMin(bcWindSpeedRangeBar), Unit.METRE_PER_SECOND)
        bcWindDirectionTitleView.setValueWithUnitHighlighted(formatMin(bcWindDirectionRangeBar), Unit.DEGREE)
        val steps = formatMin(bcStepsRangeBar).toInt()
        val shuffler = IndexShuffler(steps, 0, maxDistance.toInt())

        adjustDistanceRange()
        updateRangeTitle(bcDistanceRangeBar)
        bindRangeListeners()
    }

    private fun calculateTable() {
        // Distances are taken from the bar positions rather than the title text; the unit comes
        // from the title tag and falls back to METRE.
        val distanceMin = convertToBaseUnit(rangeMin(bcDistanceRangeBar).toDouble(), bcDistanceTitleView.getUnitFromTag(Unit.METRE))
        val distanceMax = convertToBaseUnit(rangeMax(bcDistanceRangeBar).toDouble(), bcDistanceTitleView.getUnitFromTag(Unit.METRE))
        // The steps title must hold a plain integer, or toInt throws NumberFormatException.
        val steps = bcStepsTitleView.text.toString().trim().toInt()

        // Values come from the title text (distances from the bar) and units from the tag (default
        // when unset), and are converted to base units before reaching the presenter.
        val angle = convertToBaseUnit(bcAngleTitleView.getTrimmedText().toDouble(),
                bcAngleTitleView.getUnitFromTag(Unit.DEGREE))
        val windSpeed = convertToBaseUnit(bcWindSpeedTitleView.getTrimmedText().toDouble(),
                bcWindSpeedTitleView.getUnitFromTag(Unit.METRE_PER_SECOND))
        val windDirection = convertToBaseUnit(bcWindDirectionTitleView.getTrimmedText().toDouble(),
                bcWindDirectionTitleView.getUnitFromTag(Unit.DEGREE))

        presenter.startCalculation(distanceMin, distanceMax, steps, angle, windSpeed,
                windDirection, actualWeather)
    }

    private fun formatMin(rangeBar: RangeSeekBar): String{
        return rangeMin(rangeBar).toString()
    }

    /**
     * Truncates the float thumb position, so 99.7 becomes 99; single-thumb bars use this lower
     * value as their value.
     */
    private fun rangeMin(rangeBar: RangeSeekBar): Int {
        return rangeBar.currentRange[0].toInt()
    }

    private fun rangeMax(rangeBar: RangeSeekBar): Int {
        return rangeBar.currentRange[1].toInt()
    }

    /**
     * Picks the title by comparing the bar against each field. Only the distance bar shows both
     * ends, as "min - max", and onDistanceClick parses that exact format back.
     */
    private fun updateRangeTitle(rangeBar: RangeSeekBar) {
        val value = formatMin(rangeBar)
        if (rangeBar == bcDistanceRangeBar) {
            bcDistanceTitleView.setValueWithUnitHighlighted("${rangeMin(bcDistanceRangeBar)} - ${rangeMax(bcDistanceRangeBar)}",
                    bcDistanceTitleView.getUnitFromTag(Unit.METRE))
        } else if (rangeBar == bcStepsRangeBar) {
            bcStepsTitleView.setValueWithUnitHighlighted(value, bcStepsTitleView.getUnitFromTag(Unit.RAW))
        } else if (rangeBar == bcAngleRangeBar) {
            bcAngleTitleView.setValueWithUnitHighlighted(value, bcAngleTitleView.getUnitFromTag(Unit.DEGREE))
        } else if (rangeBar == bcWindSpeedRangeBar) {
            bcWindSpeedTitleView.setValueWithUnitHighlighted(value,
                    bcWindSpeedTitleView.getUnitFromTag(Unit.METRE_PER_SECOND))
        } else if (rangeBar == bcWindDirectionRangeBar) {
            bcWindDirectionTitleView.setValueWithUnitHighlighted(value,
                    bcWindDirectionTitleView.getUnitFromTag(Unit.DEGREE))
        }
    }

    // cases:
    // change Steps, don't change distance range
    // change Steps and distance range
    // change distance range
    private fun adjustDistanceRange() {
        val currentMin = rangeMin(bcDistanceRangeBar)
        val currentMax = rangeMax(bcDistanceRangeBar)
        var newMin = currentMin
        var newMax = currentMax
        // Steps are read from the title, not the bar, so callers such as onValuePicked must update
        // the title before calling here.
        val newSteps = bcStepsTitleView.text.toString().trim().toInt()

        val maxDistance: Int = when(presenter.unit) {
            Unit.METRE -> {
                Param.DISTANCE_FOR_TABLE.unitsInfo[0].max.toInt()
            }
            else -> {
                Param.DISTANCE_FOR_TABLE.unitsInfo[1].max.toInt()
            }
        }
        var shuffler = IndexShuffler(newSteps, 0, maxDistance)
        if (newSteps != lastSteps) {
            if (!shuffler.isAligned(newMin, newMax)) {
                var nextIndex = shuffler.nextIndex(newMax, newMin, newMax)
                // When the aligned upper end would reach the limit, the interval is pinned to the
                // right edge; with a maximum of 1500 and 50 steps it becomes 1450 to 1500.
                if (nextIndex < maxDistance) {
                    newMax = nextIndex
                } else {
                    // крайнее правое положение
                    nextIndex = maxDistance - newSteps
                    newMin = nextIndex
                    newMax = maxDistance
                }
            }
            bcDistanceRangeBar.setCurrentRange(newMin.toFloat(), newMax.toFloat())
            // точно на границе слева
            if (currentMax == bcDistanceRangeBar.minValue.toFloat().toInt()) {
                val nextIndex = bcDistanceRangeBar.minValue.toFloat().toInt() + newSteps
                bcDistanceRangeBar.setCurrentRange(currentMin.toFloat(), nextIndex.toFloat())
            }
            // The snapshot is read back from the bar, so it holds what the bar accepted rather
            // than the computed numbers.
            lastMinDistance = rangeMin(bcDistanceRangeBar)
            lastMaxDistance = rangeMax(bcDistanceRangeBar)
            lastSteps = newSteps
            calculateTable()
        } else {
            if (newMin != lastMinDistance) {
                // сужаем справа
                if (newMin >= newMax) {
                    newMin = newMax - newSteps
                }
                if (!shuffler.isAligned(newMin, newMax)) {
                    newMin = shuffler.prevIndex(currentMin, newMin, newMax)
                    // If alignment pushes the lower end below zero, the interval restarts at 0 to
                    // steps, for example 0 to 50.
                    if (newMin < 0) {
                        newMin = 0
                        newMax = newMin + newSteps
                    }
                }

                bcDistanceRangeBar.setCurrentRange(newMin.toFloat(), newMax.toFloat())
                lastMinDistance = rangeMin(bcDistanceRangeBar)
                lastMaxDistance = rangeMax(bcDistanceRangeBar)
                lastSteps = newSteps
                calculateTable()
            } else if (newMax != lastMaxDistance) {
                // расширяем сверху
                if (!shuffler.isAligned(newMin, newMax)) {
                    var nextIndex = shuffler.nextIndex(newMax, newMin, newMax)
                    if (nextIndex < maxDistance) {
                        newMax = nextIndex
                    } else {
                        // крайнее правое положение
                        nextIndex = maxDistance - newSteps
                        newMin = nextIndex
                        newMax = maxDistance
                    }
                }
                bcDistanceRangeBar.setCurrentRange(newMin.toFloat(), newMax.toFloat())

                // точно на границе слева
                if (currentMax == bcDistanceRangeBar.minValue.toFloat().toInt()) {
                    val nextIndex = bcDistanceRangeBar.minValue.toFloat().toInt() + newSteps
                    bcDistanceRangeBar.setCurrentRange(currentMin.toFloat(), nextIndex.toFloat())
                }
                lastMinDistance = rangeMin(bcDistanceRangeBar)
                lastMaxDistance = rangeMax(bcDistanceRangeBar)
                lastSteps = newSteps
                calculateTable()
            }
        }
    }


    /**
     * While a thumb moves, only its title is refreshed; on release, distance and steps go through
     * adjustDistanceRange and the other three bars recalculate directly.
     */
    private fun bindRangeListeners() {
        bcDistanceRangeBar.setOnFinalRangeBarChangeListener(object : RangeSeekBar.OnFinalRangeBarChangeListener {
            override fun onFinalRangeChanged(bar: RangeSeekBar, min: Float, max: Float) {
                adjustDistanceRange()
            }
        })

        bcDistanceRangeBar.setOnRangeChangedListener(object : RangeSeekBar.OnRangeChangedListener {
            override fun onRangeChanged(bar: RangeSeekBar, min: Float, max: Float, fromUser: Boolean) {
                updateRangeTitle(bar)
            }
        })

        bcStepsRangeBar.setOnFinalRangeBarChangeListener(object : RangeSeekBar.OnFinalRangeBarChangeListener {
            override fun onFinalRangeChanged(bar: RangeSeekBar, min: Float, max: Float) {
                adjustDistanceRange()
            }
        })

        bcStepsRangeBar.setOnRangeChangedListener(object : RangeSeekBar.OnRangeChangedListener {
            override fun onRangeChanged(bar: RangeSeekBar, min: Float, max: Float, fromUser: Boolean) {
                updateRangeTitle(bar)
            }
        })

        val windRangeBars = arrayOf(bcAngleRangeBar, bcWindSpeedRangeBar, bcWindDirectionRangeBar)
        for (rangeBar in windRangeBars) {
            rangeBar.setOnFinalRangeBarChangeListener(object : RangeSeekBar.OnFinalRangeBarChangeListener {
                override fun onFinalRangeChanged(bar: RangeSeekBar, min: Float, max: Float) {
                    calculateTable()
                }
            })

            rangeBar.setOnRangeChangedListener(object : RangeSeekBar.OnRangeChangedListener {
                override fun onRangeChanged(bar: RangeSeekBar, min: Float, max: Float, fromUser: Boolean) {
                    updateRangeTitle(bar)
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()

        // The sticky event is removed after use, so a later resume does not apply the same weather
        // twice; only its actualWeather is taken.
        val event = EventBus.getDefault().getStickyEvent(UpdatedPresetWrapperEvent::class.java)
        event?.let {
            actualWeather = event.actualWeather
            calculateTable()
            EventBus.getDefault().removeStickyEvent(it)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fr_calculator_table
    }

    @OnClick(R.id.distanceViewGroup)
    fun onDistanceClick() {
        // Splits the distance title on " - ". firstToken is applied to the second part before
        // parsing, and a title without the separator throws IndexOutOfBoundsException.
        val min: Int = bcDistanceTitleView.text.toString().split(" - ")[0].toInt()
        val max: Int = bcDistanceTitleView.text.toString().split(" - ")[1].firstToken().toInt()
        presenter.setDistanceRange(min, max, bcDistanceTitleView.getUnitFromTag(Unit.METRE))
    }

    @OnClick(R.id.stepsViewGroup)
    fun onStepsClick() {
        // Steps have no unit, so RAW is always passed.
        presenter.setSteps(bcStepsTitleView.getTrimmedText(), Unit.RAW)
    }

    @OnClick(R.id.angleViewGroup)
    fun onAngleClick() {
        presenter.setAngle(bcAngleTitleView.getTrimmedText(), bcAngleTitleView.getUnitFromTag(Unit.DEGREE))
    }

    @OnClick(R.id.windSpeedViewGroup)
    fun onWindSpeedClick() {
        presenter.setWindSpeed(bcWindSpeedTitleView.getTrimmedText(),
                bcWindSpeedTitleView.getUnitFromTag(Unit.METRE_PER_SECOND))
    }

    @OnClick(R.id.windDirectionViewGroup)
    fun onWindDirectionClick() {
        presenter.setWindDirection(bcWindDirectionTitleView.getTrimmedText(),
                bcWindDirectionTitleView.getUnitFromTag(Unit.DEGREE))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The adapter is created before initRangeBars because that setup can already start a
        // calculation whose results are delivered to tableListAdapter.
        bcResultsList.layoutManager = LinearLayoutManager(context)

        tableListAdapter = TableAdapter(this)
        tableListAdapter.setClickValue(presenter.getClickUnit())
        bcResultsList.adapter = tableListAdapter

        initRangeBars()

        calculateTable()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Only the two request codes are handled: the elevation dialog sets the range index and the
     * windage dialog sets the table step. Other codes are ignored.
     */
    override fun onUnitSelected(position: Int, requestCode: Int) {
        when (requestCode) {
            UNITS_SCREEN_ELEVATION_REQUEST_CODE -> {
                presenter.setRangeIndex(position)
            }
            UNITS_SCREEN_WINDAGE_REQUEST_CODE -> {
                presenter.setTableStep(position)
            }
        }
    }

    override fun setDropUnit(unit: String) {
        tableListAdapter.setRangeUnit(unit)
    }

    /**
     * Opens a single-value picker; its result comes back through onValuePicked.
     */
    override fun setParamValue(currentValue: String, currentUnit: Unit, param: Param) {
        BcPickerDialogFragment.showForFragment(this, currentValue, currentUnit, param)
    }

    /**
     * Each branch moves the bar and the title together, because calculateTable reads values from
     * the title text. The distance case is left out of the final recalculation because setDistance
     * already calculates. The steps case may calculate twice, once inside adjustDistanceRange and
     * once below. Params not listed here change nothing but still recalculate.
     */
    override fun onValuePicked(rawValue: String, currentUnit: Unit, param: Param) {
        when (param) {
            Param.DISTANCE_FOR_TABLE -> {
                setDistance(currentUnit, rawValue)
            }

            Param.STEPS -> {
                bcStepsRangeBar.setValue(rawValue.toFloat())
                bcStepsTitleView.setValueWithUnitHighlighted(rawValue, currentUnit)

                adjustDistanceRange()
            }

            Param.ANGLE -> {
                bcAngleRangeBar.setValue(rawValue.toFloat())
                bcAngleTitleView.setValueWithUnitHighlighted(rawValue, currentUnit)
            }

            Param.WIND_SPEED -> {
                // The wind speed bar is rescaled to the maximum for the picked unit, unitsInfo[0]
                // for METRE_PER_SECOND and unitsInfo[1] otherwise, and the picked value is passed
                // in the same setRange call.
                val newSpeedRangeMax: Float = if (currentUnit == Unit.METRE_PER_SECOND) {
                    Param.WIND_SPEED.unitsInfo[0].max.toFloat()
                } else {
                    Param.WIND_SPEED.unitsInfo[1].max.toFloat()
                }
                bcWindSpeedRangeBar.setRange(0f, newSpeedRangeMax, rawValue.toFloat())
                bcWindSpeedTitleView.setValueWithUnitHighlighted(rawValue, currentUnit)
            }
            Param.WIND_DIRECTION -> {
                bcWindDirectionRangeBar.setValue(rawValue.toFloat())
                bcWindDirectionTitleView.setValueWithUnitHighlighted(rawValue, currentUnit)
            }
            else -> {
            }
        }
        if (param != Param.DISTANCE_FOR_TABLE) {
            calculateTable()
        }
    }

    /**
     * rawValue holds the two ends joined by ';', so "100;800" gives 100 and 800; without a ';'
     * indexing arr[1] throws. The presenter's unit is set first so that adjustDistanceRange later
     * chooses the matching maximum. The last* snapshot is not updated here, so the next adjustment
     * compares against values from before the pick.
     */
    private fun setDistance(currentUnit: Unit, rawValue: String) {
        presenter.selectUnit(currentUnit.code)
        presenter.unit = currentUnit
        val arr = rawValue.split(";")
        val min = arr[0]
        val max = arr[1]
        // YARD uses the unitsInfo[1] maximum and every other unit uses unitsInfo[0].
        if (currentUnit == Unit.YARD) {
            val maxNewRange = Param.DISTANCE_FOR_TABLE.unitsInfo[1].max.toFloat()
            bcDistanceRangeBar.setRange(0f, maxNewRange, 100f)
        } else {
            val maxNewRange = Param.DISTANCE_FOR_TABLE.unitsInfo[0].max.toFloat()
            bcDistanceRangeBar.setRange(0f, maxNewRange, 100f)
        }
        bcDistanceRangeBar.setCurrentRange(min.toFloat(), max.toFloat())
        bcDistanceTitleView.setValueWithUnitHighlighted("$min - $max", currentUnit)

        calculateTable()
    }

    /**
     * Sets the windage column unit from the shared units list.
     */
    override fun setStepIndex(position: Int) {
        tableListAdapter.setWindageUnit(units[position].code)
    }

    /**
     * Readiness is marked only while the fragment has a context, but the results are handed to the
     * adapter either way.
     */
    override fun showResults(data: List<BCResult>) {
        context?.let {

            it.deviceComponent.markReady(RatingReasonUser())
        }

        tableListAdapter.setResults(data)
    }

    override fun setLoading(loading: Boolean) {
        // INVISIBLE rather than GONE keeps both views' layout space, so the screen does not shift
        // while loading.
        bcProgressView.visibility = if (loading) View.VISIBLE else View.INVISIBLE
        bcResultsList.visibility = if (loading) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Sets the elevation column unit from the shared units list.
     */
    override fun setDistanceIndex(position: Int) {
        tableListAdapter.setElevationUnit(units[position].code)
    }

    override fun setCell(value: Int, modStep: Int, currentUnit: Unit, param: Param) {
        // The current step count goes to the range picker along with the cell value and modStep.
        val stepText = bcStepsTitleView.text.toString().trim().toInt()
        BcPickerDialogFragment.showForRange(this, value, modStep, currentUnit, stepText, param)
    }

    @ProvidePresenter
    fun providePresenter(): TablePresenter {
        // requireArguments throws if the fragment has no arguments, and the cast fails if
        // KEY_PRESET is missing or holds another type.
        val extras = requireArguments()
        val presetWrapper = extras.getParcelable<Parcelable>(BcConstants.KEY_PRESET) as PresetWrapper
        return TablePresenter(presetWrapper)
    }

    @OnClick(R.id.btnSetupWeather)
    fun setupActualWeather() {
        val intent = Intent(activity, ActualWeatherActivity::class.java)
        intent.putExtra(BcConstants.KEY_PRESET, presenter.presetWrapper)
        intent.putExtra(BcConstants.KEY_ACTUAL_WEATHER, actualWeather)
        activity!!.startActivity(intent)
    }
}
