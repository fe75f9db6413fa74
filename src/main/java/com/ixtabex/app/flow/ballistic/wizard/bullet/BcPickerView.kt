/*
 * Shows a number as several wheels: an integer wheel, up to three single-digit decimal wheels and
 * a unit wheel, or two wheels holding the ends of a range. bindValue sets up single-value mode. It
 * loads the bounds for the chosen unit, resets the wheels to the given value, shows the wheels its
 * DataFormat needs, and clamps the value on every digit change. setupPicker sets up range mode,
 * where two listeners keep the lower end below the upper one and check step alignment through
 * IndexShuffler. In both modes a unit change converts the shown value into the new unit's bounds.
 * One of the two entry points must run first, because the lateinit state they fill is read by
 * every listener and by rawValue.
 */
package com.ixtabex.app.flow.ballistic.wizard.bullet

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.ixtabex.app.R
import com.ixtabex.app.flow.ballistic.model.DataFormat
import com.ixtabex.app.flow.ballistic.model.Param
import com.ixtabex.app.flow.ballistic.model.Unit
import com.ixtabex.app.flow.ballistic.model.UnitInfo
import com.ixtabex.app.flow.ballistic.wizard.sequence.IndexShuffler
import com.ixtabex.app.util.extensions.splitDecimalDigits

/**
 * Implements OnValueChangeListener so that the view itself can be registered on the four digit
 * wheels in single-value mode.
 */
class BcPickerView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), NumberPicker.OnValueChangeListener {
    /**
     * Bound by ButterKnife.bind in init, so none of these views may be touched earlier.
     */
    @BindView(R.id.first_numberPicker) lateinit var firstPicker: NumberPicker
    @BindView(R.id.second_numberPicker) lateinit var secondPicker: NumberPicker
    @BindView(R.id.third_numberPicker) lateinit var thirdPicker: NumberPicker
    @BindView(R.id.fourth_numberPicker) lateinit var fourthPicker: NumberPicker
    @BindView(R.id.units_numberPicker) lateinit var unitPicker: NumberPicker
    @BindView(R.id.dot) lateinit var dot: View
    
    /**
     * Set only by bindValue, and read by applyDefaultValue and by toDisplayedValues for non-unit
     * wheels.
     */
    private lateinit var defaultValue: String
    private lateinit var dataFormat: DataFormat
    private lateinit var currentUnit: Unit
    private lateinit var currentUnitInfo: UnitInfo
    private lateinit var param: Param
    /**
     * Mostly compared through toInt(), so a fractional bound is truncated in those checks; a
     * negative min switches the first wheel to labelled index mode.
     */
    private lateinit var min: Number
    private lateinit var max: Number
    /**
     * Digits of min and max in wheel order (integer part, then decimals); clampPickerValues copies
     * them straight onto the wheels.
     */
    private lateinit var minDigits: List<Int>
    private lateinit var maxDigits: List<Int>

    private var rangeStep: Int = 1
    /**
     * Built only in setupPicker, so the range listeners and convertPickerValues depend on it
     * having run.
     */
    private lateinit var rangeValidation: IndexShuffler

    init {
        // The layout is inflated before binding so that the bound ids exist when ButterKnife looks
        // them up.
        inflate(context, R.layout.view_bc_picker, this)
        ButterKnife.bind(this)
    }

    /**
     * Keeps the lower bound at least rangeStep below the upper one, but not under the wheel's
     * minimum; with step 5 and an upper bound of 20, a lower value of 20 becomes 15.
     */
    private val firstValueListener = NumberPicker.OnValueChangeListener { picker, oldVal, newVal -> 
        var fistValue = firstPicker.value
        val secondValue = secondPicker.value
        if (fistValue >= secondValue) {
            fistValue = maxOf(secondValue - rangeStep, firstPicker.minValue)
            firstPicker.value = fistValue
        }
        // The alignment check gets the possibly corrected lower value; adjustLinkedPicker then
        // moves only the wheel that fired, as chosen by its id.
        if (!rangeValidation.isAligned(fistValue, secondValue)) {
            adjustLinkedPicker(picker, oldVal, firstPicker.value, secondPicker.value)
        }
    }

    /**
     * Unlike the lower-end listener, pulling the upper end below the lower one drags the lower end
     * down to the same value with no step gap; with first 10 and second scrolled to 8, first
     * becomes 8.
     */
    private val secondValueListener: NumberPicker.OnValueChangeListener = NumberPicker.OnValueChangeListener { picker, oldVal, newVal ->
        val firstValue = firstPicker.value
        val secondValue = secondPicker.value
        if (secondValue < firstValue) {
            firstPicker.value = secondValue
        }
        // isAligned sees the first value read before the correction, while adjustLinkedPicker
        // receives the wheels' current values.
        if (!rangeValidation.isAligned(firstValue, secondValue)) {
            adjustLinkedPicker(picker, oldVal, firstPicker.value, secondPicker.value)
        }
    }

    private fun showDecimalPickers() {
        dot.visibility = View.VISIBLE
        secondPicker.visibility = View.VISIBLE
        thirdPicker.visibility = View.GONE
        fourthPicker.visibility = View.GONE
    }

    /**
     * With a negative min the first wheel is left as toDisplayedValues set it; the other three
     * wheels always take entries 1–3, so defaultValue must split into at least four entries.
     */
    private fun applyDefaultValue() {
        val defValues = defaultValue.splitDecimalDigits()
        if (min.toInt() >= 0) {
            if (param == Param.ZERO_RANGE) {
                // ZERO_RANGE starts from the unit's own default rather than the integer part of
                // the bound value.
                firstPicker.value = currentUnitInfo.defaultValue.toInt()
            } else {
                firstPicker.value = defValues[0].toInt()
            }
        }
        secondPicker.value = defValues[1].toInt()
        thirdPicker.value = defValues[2].toInt()
        fourthPicker.value = defValues[3].toInt()
    }

    /**
     * The fourth wheel is made visible and then hidden, so in the end the dot and two decimal
     * wheels show.
     */
    private fun showHundredthPickers() {
        dot.visibility = View.VISIBLE
        secondPicker.visibility = View.VISIBLE
        thirdPicker.visibility = View.VISIBLE
        fourthPicker.visibility = View.VISIBLE
        fourthPicker.visibility = View.GONE
    }

    /**
     * The first wheel spans the integer parts of the bounds (min 0.5 and max 2.5 give 0..2), while
     * every decimal wheel spans 0..9 whatever the bounds are.
     */
    private fun configurePickerRanges() {
        configurePickerRange(firstPicker, minDigits[0], maxDigits[0])
        secondPicker.minValue = 0
        thirdPicker.minValue = 0
        fourthPicker.minValue = 0

        secondPicker.maxValue = 9
        thirdPicker.maxValue = 9
        fourthPicker.maxValue = 9
    }

    private fun updateVisibilityForFormat() {
        when (dataFormat) {
            DataFormat.WHOLE -> showWholePickers()
            DataFormat.DECIMAL -> showDecimalPickers()
            DataFormat.HUNDREDTH -> showHundredthPickers()
            DataFormat.THOUSANDTH -> showThousandthPickers()
            DataFormat.UNITS -> showUnitsOnly()
            DataFormat.RANGE -> showRangePickers()
        }
    }

    /**
     * Joins all four wheels into one decimal regardless of format, so hidden wheels still count:
     * 1, 2, 0, 5 gives 1.205. In labelled index mode the integer part is an index, not a value.
     */
    private val mergedValueFromPicker: Double
        get() = ("${firstPicker.value}." +
                "${secondPicker.value}" +
                "${thirdPicker.value}" +
                fourthPicker.value).toDouble()

    private fun showRangePickers() {
        dot.visibility = View.GONE
        // The hyphen is not a bound field, so it is looked up here each time.
        findViewById<TextView>(R.id.hyphen).visibility = View.VISIBLE
        secondPicker.visibility = View.VISIBLE
        thirdPicker.visibility = View.GONE
        fourthPicker.visibility = View.GONE
    }

    private fun showThousandthPickers() {
        dot.visibility = View.VISIBLE
        secondPicker.visibility = View.VISIBLE
        thirdPicker.visibility = View.VISIBLE
        fourthPicker.visibility = View.VISIBLE
    }

    private fun showUnitsOnly() {
        firstPicker.visibility = View.GONE
        dot.visibility = View.GONE
        secondPicker.visibility = View.GONE
        thirdPicker.visibility = View.GONE
        fourthPicker.visibility = View.GONE
        // The tag is set before toDisplayedValues so that the unit wheel's value is not derived
        // from defaultValue, which bindValue never sets on this path.
        unitPicker.tag = UNITS_PICKER_TAG
        unitPicker.toDisplayedValues(param.getLocalizedUnits(context))
        // The unit wheel index is the position of the current unit's code in param.units.
        unitPicker.value = param.units.indexOf(currentUnit.code)
    }

    private fun showWholePickers() {
        dot.visibility = View.GONE
        secondPicker.visibility = View.GONE
        thirdPicker.visibility = View.GONE
        fourthPicker.visibility = View.GONE
    }

    private fun enableWrapSelectors() {
        firstPicker.wrapSelectorWheel = true
        secondPicker.wrapSelectorWheel = true
        thirdPicker.wrapSelectorWheel = true
        fourthPicker.wrapSelectorWheel = true
    }

    /**
     * Expects at least four entries, one per wheel; it is called with minDigits or maxDigits.
     */
    private fun setCurrentValues(pickerValues: List<Int>) {
        firstPicker.value = pickerValues[0]
        secondPicker.value = pickerValues[1]
        thirdPicker.value = pickerValues[2]
        fourthPicker.value = pickerValues[3]
    }

    /**
     * Calling setValue from code does not fire this listener on NumberPicker, so the clamping it
     * does cannot trigger itself again.
     */
    override fun onValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {
        clampPickerValues()
    }

    /**
     * Valid in both modes, since bindValue and setupPicker both fill the unit wheel from the same
     * param.
     */
    fun getCurrentUnit(): Unit {
        return param.getUnitByIndex(unitPicker.value)
    }

    /**
     * WHOLE with a negative min returns the label, because the wheel value is only an index: with
     * min -3, index 0 gives "-3". RANGE joins both ends with ";", and UNITS yields an empty
     * string, since its result comes from getCurrentUnit.
     */
    val rawValue: String
        get() = when (dataFormat) {
            DataFormat.WHOLE -> if (min.toInt() < 0) firstPicker.displayedValues[firstPicker.value] else firstPicker.value.toString()
            DataFormat.DECIMAL -> "${firstPicker.value}.${secondPicker.value}"
            DataFormat.HUNDREDTH -> "${firstPicker.value}.${secondPicker.value}${thirdPicker.value}"
            DataFormat.THOUSANDTH -> "${firstPicker.value}.${secondPicker.value}${thirdPicker.value}${fourthPicker.value}"
            DataFormat.RANGE -> "${firstPicker.value};${secondPicker.value}"
            DataFormat.UNITS -> ""
        }

    /**
     * Range mode. Both wheel ranges are set before first and second are assigned, so the values
     * are not clamped to a range left over from earlier.
     */
    fun setupPicker(first: Int, second: Int, initUnit: Unit, step: Int, param: Param) {
        this.param = param
        currentUnit = initUnit
        rangeStep = step
        currentUnitInfo = param.getCurrentUnitInfo(initUnit)
        dataFormat = currentUnitInfo.dataFormat
        min = currentUnitInfo.min
        max = currentUnitInfo.max

        enableWrapSelectors()
        configurePickerRange(firstPicker, min.toInt(), max.toInt())
        configurePickerRange(secondPicker, min.toInt(), max.toInt())
        firstPicker.value = first
        secondPicker.value = second

        unitPicker.tag = UNITS_PICKER_TAG
        unitPicker.toDisplayedValues(param.getLocalizedUnits(context))
        unitPicker.value = param.units.indexOf(initUnit.code)

        // Always uses the range layout, whatever dataFormat the unit info gives.
        showRangePickers()

        // Built after the ranges are configured so that it captures the new lower and upper wheel
        // limits.
        rangeValidation = IndexShuffler(rangeStep, firstPicker.minValue, secondPicker.maxValue)

        // Listeners are attached last, although programmatic setValue calls would not fire them
        // anyway.
        firstPicker.setOnValueChangedListener(firstValueListener)
        secondPicker.setOnValueChangedListener(secondValueListener)

        unitPicker.setOnValueChangedListener { _, oldIndex, newIndex -> convertPickerValues(param, oldIndex, newIndex) }
    }

    /**
     * Ranges come before applyDefaultValue, so the default digits are not clipped by limits from a
     * previous unit.
     */
    private fun resetPickers() {
        enableWrapSelectors()
        configurePickerRanges()
        applyDefaultValue()
        unitPicker.tag = UNITS_PICKER_TAG
        unitPicker.toDisplayedValues(param.getLocalizedUnits(context))
        unitPicker.value = param.units.indexOf(currentUnit.code)
    }

    /**
     * Only the two range wheels are handled. The lower one takes prevIndex floored at its minimum,
     * the upper one takes nextIndex capped at its maximum, and any other id changes nothing.
     */
    private fun adjustLinkedPicker(picker: NumberPicker, oldVal: Int, firstVal: Int, secondVal: Int) {
        picker.run {
            when {
                id == R.id.first_numberPicker -> firstPicker.value = maxOf(rangeValidation.prevIndex(oldVal, firstVal, secondVal), firstPicker.minValue)
                id == R.id.second_numberPicker -> secondPicker.value = minOf(rangeValidation.nextIndex(oldVal, firstVal, secondVal), secondPicker.maxValue)
            }
        }
    }

    fun bindValue(value: String, initUnit: Unit, param: Param) {
        this.param = param
        currentUnit = initUnit
        currentUnitInfo = param.getCurrentUnitInfo(initUnit)
        dataFormat = currentUnitInfo.dataFormat

        // UNITS returns early, so min, max, the digit lists and defaultValue keep their earlier
        // values and no digit listeners are attached.
        if (dataFormat == DataFormat.UNITS) {
            showUnitsOnly()
            return
        }

        min = currentUnitInfo.min
        max = currentUnitInfo.max
        defaultValue = value
        // The digit lists are computed before resetPickers because configurePickerRanges reads
        // them.
        minDigits = min.toString().splitDecimalDigits()
        maxDigits = max.toString().splitDecimalDigits()

        resetPickers()
        updateVisibilityForFormat()

        firstPicker.setOnValueChangedListener(this)
        secondPicker.setOnValueChangedListener(this)
        thirdPicker.setOnValueChangedListener(this)
        fourthPicker.setOnValueChangedListener(this)
        unitPicker.setOnValueChangedListener { picker, oldVal, newVal -> handleUnitChange(param, oldVal, newVal) }
    }

    /**
     * The old and new unit wheel indexes are used directly on param.unitsInfo, so that list must
     * be in the same order as the labels on the unit wheel.
     */
    private fun handleUnitChange(param: Param, oldIndex: Int, newIndex: Int) {
        val unitInfo = param.unitsInfo[newIndex]
        val fromUnit = param.unitsInfo[oldIndex].unit
        val toUnit = param.unitsInfo[newIndex].unit
        // Read before the bounds change, so it reflects the value in the old unit.
        var valueToConvert = mergedValueFromPicker

        // negative ranges are shown as displayed values, so the picker value is only an index
        if (min.toInt() < 0) {
            // Turns the index back into its label: with min -10, index 12 gives "2" and so 2.0.
            // toInt() drops any decimal part of the merged value.
            valueToConvert = firstPicker.displayedValues[valueToConvert.toInt()].toDouble()
        }

        // The new bounds and digits are loaded before the wheels are reconfigured and refilled.
        dataFormat = unitInfo.dataFormat
        minDigits = unitInfo.min.toString().splitDecimalDigits()
        maxDigits = unitInfo.max.toString().splitDecimalDigits()
        min = unitInfo.min
        max = unitInfo.max
        configurePickerRanges()
        updateVisibilityForFormat()
        // digitsFor swaps in the bound's digits when the converted value lies outside the new
        // bounds, and the rounded integer is used only for the negative-min index.
        val newValue = unitInfo.convert(valueToConvert, fromUnit, toUnit)
        val newValueDigits = newValue.digitsFor()
        setPickerValues(Math.round(newValue).toInt(), newValueDigits)
    }

    /**
     * The range-mode counterpart of handleUnitChange. Both wheel values are taken as numbers in
     * the old unit, converted, rounded to whole numbers, clamped to the new bounds and then put
     * back in order.
     */
    private fun convertPickerValues(param: Param, oldIndex: Int, newIndex: Int) {
        val unitInfo = param.unitsInfo[newIndex]
        val fromUnit = param.unitsInfo[oldIndex].unit
        val toUnit = param.unitsInfo[newIndex].unit

        val firstValue = firstPicker.value
        val secondValue = secondPicker.value

        dataFormat = unitInfo.dataFormat

        minDigits = unitInfo.min.toString().splitDecimalDigits()
        maxDigits = unitInfo.max.toString().splitDecimalDigits()
        min = unitInfo.min
        max = unitInfo.max

        configurePickerRange(firstPicker, min.toInt(), max.toInt())
        configurePickerRange(secondPicker, min.toInt(), max.toInt())

        showRangePickers()

        var newFirst = Math.round(unitInfo.convert(firstValue.toDouble(), fromUnit, toUnit)).toInt()
        var newSecond = Math.round(unitInfo.convert(secondValue.toDouble(), fromUnit, toUnit)).toInt()

        if (newFirst < min.toInt()) {
            newFirst = min.toInt()
        }
        if (newFirst > max.toInt()) {
            newFirst = max.toInt()
        }
        if (newSecond < min.toInt()) {
            newSecond = min.toInt()
        }
        if (newSecond > max.toInt()) {
            newSecond = max.toInt()
        }

        firstPicker.value = newFirst
        secondPicker.value = newSecond

        // Read back from the wheels because NumberPicker may clamp a value to its own range.
        val firstCorrectedValue = firstPicker.value
        val secondCorrectedValue = secondPicker.value
        
        // If clamping left the ends inverted, the lower end is pulled up to match the upper one.
        if (secondCorrectedValue < firstCorrectedValue) {
            firstPicker.value = secondCorrectedValue
        }
        if (!rangeValidation.isAligned(firstCorrectedValue, secondCorrectedValue)) {
            secondPicker.value = minOf(rangeValidation.nextIndex(oldIndex, firstPicker.value, secondPicker.value), secondPicker.maxValue)
        }
    }

    /**
     * Splits the value's text into digits; when the value is out of bounds, the bound's digits are
     * placed in front so that setPickerValues reads the bound and not the value.
     */
    private fun Double.digitsFor(): List<Int> {
        val newValueDigits = toString().splitDecimalDigits().toMutableList()
        if (this < min.toDouble()) {
            newValueDigits.prependDigits(minDigits)
        } else if (this > max.toDouble()) {
            newValueDigits.prependDigits(maxDigits)
        }
        return newValueDigits
    }

    private fun MutableList<Int>.prependDigits(digits: List<Int>): List<Int> {
        // The range is fixed at the starting size n, so n bound digits go in at positions 0..n-1
        // ahead of the original entries, and digits needs at least n entries.
        for (i in 0 until size) {
            add(i, digits[i])
        }
        return this
    }

    private fun clampPickerValues() {
        if (min.toInt() >= 0) {
            val pickerValue = mergedValueFromPicker
            if (pickerValue > max.toDouble()) {
                setCurrentValues(maxDigits)
            }
            if (pickerValue < min.toDouble()) {
                setCurrentValues(minDigits)
            }
        }
    }

    /**
     * With a negative min the first wheel takes the index value - min: min -10 and value 3 give
     * index 13. The else branch covers every other format and reads four digits.
     */
    private fun setPickerValues(newValue: Int, newValueDigits: List<Int>) {
        if (min.toInt() < 0) {
            firstPicker.value = Math.abs(min.toInt()) + newValue
        } else {
            firstPicker.value = newValueDigits[0]
        } 
        when (dataFormat) {
            DataFormat.DECIMAL -> {
                secondPicker.value = newValueDigits[1]
            }
            DataFormat.HUNDREDTH -> {
                secondPicker.value = newValueDigits[1]
                thirdPicker.value = newValueDigits[2]
            }
            else -> {
                secondPicker.value = newValueDigits[1]
                thirdPicker.value = newValueDigits[2]
                fourthPicker.value = newValueDigits[3]
            }
        }
    }

    /**
     * Only the first wheel with a negative min gets labels: min -2 and max 2 give labels "-2" to
     * "2" on values 0..4. Every other wheel takes the bounds as its value range.
     */
    private fun configurePickerRange(numberPicker: NumberPicker, min: Int, max: Int) {
        val displayedValues = mutableListOf<String>()
        if (numberPicker.id == R.id.first_numberPicker && min < 0) {
            for (i in min..max) {
                displayedValues.add(i.toString())
            }
            numberPicker.toDisplayedValues(displayedValues)
        } else {
            numberPicker.minValue = min
            numberPicker.maxValue = max
            numberPicker.wrapSelectorWheel = true
        }
    }

    /**
     * A list holding only the RAW unit hides the wheel. Otherwise the labels are installed, and a
     * non-unit wheel selects defaultValue minus the first label: a default of 3 with a first label
     * of -2 gives index 5.
     */
    private fun NumberPicker.toDisplayedValues(displayedValuesList: List<String>): Array<String> {
        val values = Array(displayedValuesList.size) { displayedValuesList[it] }
        if (displayedValuesList.size == 1 && displayedValuesList[0] == Unit.RAW.code) {
            this.visibility = View.GONE
            return values
        }
        changePickerWheelsDisplayValues(values)
        if (this.tag != UNITS_PICKER_TAG) {
            this.value = defaultValue.toInt() - displayedValuesList[0].toInt()
        }

        return values
    }

    private fun NumberPicker.changePickerWheelsDisplayValues(values: Array<String>) {
        // The old labels are cleared before the range changes, so an old label array is never
        // paired with the new range.
        this.displayedValues = null
        this.minValue = 0
        this.maxValue = values.size - 1
        this.wrapSelectorWheel = false
        this.displayedValues = values
        this.wrapSelectorWheel = true
    }

    companion object {
        /**
         * Marks the unit wheel so that toDisplayedValues leaves its selection to the caller.
         */
        private const val UNITS_PICKER_TAG = "unit_picker"
    }
}
