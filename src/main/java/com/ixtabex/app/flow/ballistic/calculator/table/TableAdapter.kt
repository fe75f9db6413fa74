/*
 * Feeds a RecyclerView with a ballistic results table. Row 0 is a header naming the distance,
 * elevation and windage columns with their current units, and each later row shows one BCResult.
 * The adapter holds the chosen units, click value and results. Each setter replaces one of them
 * and calls notifyDataSetChanged, so every visible row is rebound with the new state. Result rows
 * convert elevation and windage through UnitConverter, round them to two decimals with
 * ValueFormatter and prefix a direction letter, while tapping the header's elevation or windage
 * cell opens a unit picker on the owning fragment.
 */
package com.ixtabex.app.flow.ballistic.calculator.table

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.ixtabex.app.R
import com.ixtabex.app.flow.ballistic.model.BCResult
import com.ixtabex.app.flow.ballistic.model.Unit
import com.ixtabex.app.flow.ballistic.model.UnitConverter
import com.ixtabex.app.flow.ballistic.model.toLocalizedValue
import com.ixtabex.app.util.ResultUnitsDialogFragment

/**
 * Both view types inflate the same layout, but keeping them distinct stops RecyclerView from
 * handing a header holder to a result row or the reverse.
 */
private const val IS_HEADER = 1
private const val NOT_HEADER = 2

/**
 * Passed to ResultUnitsDialogFragment.show, one code per column, so the elevation and windage
 * pickers can be told apart.
 */
internal const val UNITS_SCREEN_ELEVATION_REQUEST_CODE = 4001
internal const val UNITS_SCREEN_WINDAGE_REQUEST_CODE = 4002

class TableAdapter(
    tableFragment: Fragment
) : RecyclerView.Adapter<TableAdapter.TableResultsViewHolder>() {

    /**
     * Handed to each header holder so it can read a Context for localised unit names and host the
     * unit dialog.
     */
    private val fragment: Fragment = tableFragment

    /**
     * Unit codes and click value read on every bind; they default to metres for range, MOA for
     * both angles, and CLICK_1_2_MOA.
     */
    private var rangeUnit: String = Unit.METRE.code
    private var elevationUnit: String = Unit.MOA.code
    private var windageUnit: String = Unit.MOA.code
    private var results: List<BCResult> = emptyList()
    private var clickValue: Unit = Unit.CLICK_1_2_MOA

    fun setElevationUnit(value: String) {
        elevationUnit = value
        notifyDataSetChanged()
    }

    fun setRangeUnit(value: String) {
        rangeUnit = value
        notifyDataSetChanged()
    }

    fun setWindageUnit(value: String) {
        windageUnit = value
        notifyDataSetChanged()
    }

    fun setResults(value: List<BCResult>) {
        results = value
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TableResultsViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_calculator_result, parent, false)
        return when (viewType) {
            IS_HEADER -> HeaderViewHolder(view,fragment)
            else -> ResultViewHolder(view)
        }
    }

    fun setClickValue(value: Unit) {
        clickValue = value
        notifyDataSetChanged()
    }

    /**
     * With no results the table shows nothing, not even the header; otherwise there is one extra
     * row for the header, so 5 results give 6 rows.
     */
    override fun getItemCount(): Int = if (results.isEmpty()) 0 else results.size + 1

    override fun onBindViewHolder(holder: TableResultsViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            holder.bindUnits(rangeUnit, elevationUnit, windageUnit)
        } else if (holder is ResultViewHolder) {
            // Position is shifted by one for the header, so position 3 shows results[2].
            holder.bind(results[position - 1], rangeUnit, elevationUnit, windageUnit, clickValue)
        }
    }

    override fun getItemViewType(position: Int): Int = if (position == 0) IS_HEADER else NOT_HEADER

    /**
     * Base holder for both row kinds, holding the three cells and the groups that wrap the second
     * and third cells.
     */
    open class TableResultsViewHolder(
        view: View
    ) : RecyclerView.ViewHolder(view) {
        @BindView(R.id.first)
        @JvmField
        var first: TextView? = null
        @BindView(R.id.second)
        @JvmField
        var second: TextView? = null
        @BindView(R.id.second_viewGroup)
        @JvmField
        var secondViewGroup: ViewGroup? = null
        @BindView(R.id.third)
        @JvmField
        var third: TextView? = null
        @BindView(R.id.third_viewGroup)
        @JvmField
        var thirdViewGroup: ViewGroup? = null

        /**
         * ButterKnife picks the binding class from the holder's runtime class, so a
         * HeaderViewHolder also gets its click wiring, and the fields are filled before any bind
         * call.
         */
        init {
            ButterKnife.bind(this, view)
        }

        /**
         * Fields are non-null only while bound, so these !! calls throw if a holder is used after
         * unbind.
         */
        protected fun bindTexts(
            firstString: String,
            secondString: String?,
            thirdString: String?
        ) {
            first!!.setText(firstString)
            second!!.setText(secondString)
            third!!.setText(thirdString)
        }

        /**
         * Icons go in the start (left) slot, and passing 0 clears that slot.
         */
        protected fun setIcons(secondIcon: Int, thirdIcon: Int) {
            second!!.setCompoundDrawablesWithIntrinsicBounds(secondIcon, 0, 0, 0)
            third!!.setCompoundDrawablesWithIntrinsicBounds(thirdIcon, 0, 0, 0)
        }
    }

    /**
     * Header row: each column title is a label plus the localised unit, and the elevation and
     * windage cells act as buttons.
     */
    class HeaderViewHolder(view: View,tableFragment: Fragment) : TableResultsViewHolder(view) {

        /**
         * Produces the label, a comma, a newline and then the unit name, so the unit sits on its
         * own line.
         */
        private val formatPattern = "%s,\n%s"

        private val fragment=tableFragment

        private fun resolveString(
            id: Int
        ) = itemView.resources.getString(id)

        private fun tintBackground(
            colorRes: Int
        ) {
            val color = first!!.resources.getColor(colorRes)
            first!!.setBackgroundColor(color)
            secondViewGroup!!.setBackgroundColor(color)
            thirdViewGroup!!.setBackgroundColor(color)
        }

        fun bindUnits(
            currentRangeUnit: String,
            currentElevationUnit: String,
            currentWindageUnit: String
        ) {
            // fragment.context!! throws if the fragment is detached when the header is bound.
            val rangeText =
                String.format(
                    formatPattern,
                    resolveString(R.string.BallisticCalc_Calculator_Distance),
                    currentRangeUnit.toLocalizedValue(fragment.context!!)
                )
            val elevationText =
                String.format(
                    formatPattern,
                    resolveString(R.string.BallisticCalc_Calculator_Elevation),
                    currentElevationUnit.toLocalizedValue(fragment.context!!)
                )
            val windageText =
                String.format(
                    formatPattern,
                    resolveString(R.string.BallisticCalc_Calculator_Windage),
                    currentWindageUnit.toLocalizedValue(fragment.context!!)
                )

            bindTexts(rangeText, elevationText, windageText)
            tintBackground(R.color.bc_calc_table_header)

            // The arrow goes in the end (right) slot to mark these cells as pickers; result rows
            // clear these drawables again in bind.
            second!!.setCompoundDrawablesWithIntrinsicBounds(
                0,0,R.drawable.ic_arrow_right_white_18dp,0
            )

            third!!.setCompoundDrawablesWithIntrinsicBounds(
                0,0,R.drawable.ic_arrow_right_white_18dp,0
            )
        }

        /**
         * Both cells share one handler. The clicked view's id picks the request code, and each
         * column is offered the same unit list.
         */
        @OnClick(R.id.second, R.id.third)
        fun onShowUnitsDialog(view: View) {
            val units = view.resources.getStringArray(R.array.bc_calculator_units)

            when (view.id) {
                R.id.second -> ResultUnitsDialogFragment.show(fragment, units,
                    UNITS_SCREEN_ELEVATION_REQUEST_CODE
                )
                R.id.third -> ResultUnitsDialogFragment.show(fragment, units,
                    UNITS_SCREEN_WINDAGE_REQUEST_CODE
                )
            }
        }
    }

    /**
     * Keeps the latest bind arguments in fields so the private helpers can read them without
     * passing them around.
     */
    class ResultViewHolder(view: View) : TableResultsViewHolder(view) {

        private lateinit var elevationUnit: String
        private lateinit var windageUnit: String
        private lateinit var clickValue: Unit
        private lateinit var result: BCResult
        private lateinit var rangeUnit: String

        /** The engine's distance is in metres; a table in yards shows it in yards, rounded (91.44 m shows as 100). */
        private fun rangeText() = Math.round(if (rangeUnit == Unit.YARD.code) UnitConverter.convertMetreToYard(result.distance) else result.distance).toString()

        /**
         * A positive elevation shows as D and a negative one as U, so "3.50" MOA becomes "D 3.5"
         * and "-2.25" becomes "U 2.25". The comma is swapped for a dot first because the text may
         * come from a locale that writes decimals with a comma.
         */
        private fun applyElevationLabel(
            formatted: ValueFormatter.FormattedValue
        ) {
            if (formatted.text.replace(",", ".").toDouble() > 0) {
                labelDown(
                    formatted
                )
            } else if (formatted.text.replace(",", ".").toDouble() < 0) {
                labelUp(
                    formatted
                )
            } else {
                // An exact zero keeps "0.00", except in clicks, where it becomes "0".
                if (elevationUnit == Unit.CLICKS.code) {
                    formatted.text = formatted.text.replace(",", ".").toDouble().toInt().toString()
                }
            }
        }

        /**
         * A negative windage shows as L and a positive one as R.
         */
        private fun applyWindageLabel(
            formatted: ValueFormatter.FormattedValue
        ) {
            if (formatted.text.replace(",", ".").toDouble() < 0) {
                labelLeft(
                    formatted
                )
            } else if (formatted.text.replace(",", ".").toDouble() > 0) {
                labelRight(
                    formatted
                )
            } else {
                if (windageUnit == Unit.CLICKS.code) {
                    formatted.text = formatted.text.toDouble().toInt().toString()
                }
            }
        }

        /**
         * The absolute value drops the sign because the letter carries the direction. Clicks are
         * truncated to whole numbers, so "4.75" becomes "D 4". The other branch prints through
         * Double.toString, so "3.50" becomes "D 3.5".
         */
        private fun labelDown(formatted: ValueFormatter.FormattedValue) {
            formatted.text = if (elevationUnit == Unit.CLICKS.code) {
                "D " + Math.abs(formatted.text.replace(",", ".").toDouble().toInt())
            } else {
                "D " + Math.abs(formatted.text.replace(",", ".").toDouble())
            }
        }

        private fun labelUp(formatted: ValueFormatter.FormattedValue) {
            formatted.text = if (elevationUnit == Unit.CLICKS.code) {
                "U " + Math.abs(formatted.text.replace(",", ".").toDouble().toInt())
            } else {
                "U " + Math.abs(formatted.text.replace(",", ".").toDouble())
            }
        }

        private fun labelLeft(formatted: ValueFormatter.FormattedValue) {
            formatted.text = if (windageUnit == Unit.CLICKS.code) {
                "L " + Math.abs(formatted.text.replace(",", ".").toDouble().toInt())
            } else {
                "L " + Math.abs(formatted.text.replace(",", ".").toDouble())
            }
        }

        private fun labelRight(formatted: ValueFormatter.FormattedValue) {
            formatted.text = if (windageUnit == Unit.CLICKS.code) {
                "R " + Math.abs(formatted.text.replace(",", ".").toDouble().toInt())
            } else {
                "R " + Math.abs(formatted.text.replace(",", ".").toDouble())
            }
        }

        /**
         * An invalid result shows only the distance; the other two cells are emptied and get a
         * cross icon.
         */
        private fun bindInvalidResult() {
            val rangeText = rangeText()
            bindTexts(rangeText, null, null)
            setIcons(
                R.drawable.ic_bc_calculator_table_cross_vector_proxy,
                R.drawable.ic_bc_calculator_table_cross_vector_proxy
            )
        }

        /**
         * Both angles are converted with the row's distance and the shared click value, then
         * rounded and labelled before being set.
         */
        private fun bindValidResult() {
            val elevationValue = UnitConverter.convertToResultUnits(
                elevationUnit, result.elevation, clickValue, result.distance
            )
            val windageValue =
                UnitConverter.convertToResultUnits(windageUnit, result.windage, clickValue, result.distance)

            val rangeText = rangeText()

            val elevationFormatted = ValueFormatter.format(elevationValue)
            val windageFormatted = ValueFormatter.format(windageValue)

            applyElevationLabel(
                elevationFormatted
            )
            applyWindageLabel(
                windageFormatted
            )

            bindTexts(rangeText, elevationFormatted.text, windageFormatted.text)
        }

        private fun setTextColors(colorRes: Int) {
            val color = first!!.resources.getColor(colorRes)
            first!!.setTextColor(color)
            second!!.setTextColor(color)
            third!!.setTextColor(color)
        }

        /**
         * Colours, icons and clickability are reset first because a holder is reused across rows;
         * otherwise an invalid row's cross icons would stay on a later valid row.
         */
        fun bind(
            result: BCResult,
            currentRangeUnit: String,
            currentElevationUnit: String,
            currentWindageUnit: String,
            currentClickValue: Unit
        ) {
            this.result = result
            rangeUnit = currentRangeUnit
            elevationUnit = currentElevationUnit
            windageUnit = currentWindageUnit
            clickValue = currentClickValue

            setTextColors(R.color.bc_calculator_table_item)
            second!!.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)
            third!!.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)
            second!!.isClickable = false
            third!!.isClickable = false
            if (result.isValid) {
                bindValidResult()
            } else {
                bindInvalidResult()
            }
        }

    }

    /**
     * Turns converted values into two-decimal text for ResultViewHolder.
     */
    companion object ValueFormatter {

        fun format(
            value: Double
        ): FormattedValue {

            // Rounds half up to two places by scaling by 100: 1.236 becomes 123.6, rounds to 124,
            // then 1.24. String.format uses the default locale, which is why callers swap commas
            // for dots.
            fun roundString(value: Double): String {
                val precision = 2
                var ten = 1.0

                for (i in 1..precision) {
                    ten *= 10
                }
                var resultValue = value
                resultValue *= ten
                resultValue = Math.round(resultValue).toDouble()
                resultValue /= ten
                // A result of 0.0 or -0.0 falls through to "0.00", because formatting -0.0
                // directly would print "-0.00", as it would for -0.004.
                if (resultValue < 0.0 || resultValue > 0.0) {
                    return String.format("%." + precision + "f", resultValue)
                }
                return "0.00"
            }

            return FormattedValue.fromText(roundString(value))
        }

        /**
         * Mutable holder, because the labelling helpers rewrite text in place.
         */
        class FormattedValue private constructor(
            text: String,
            intValue: Int
        ) {
            var text: String = text

            companion object FormattedValueFactory {
                /**
                 * Parses the text after swapping a comma for a dot and truncates toward zero, so
                 * "1,75" gives 1.
                 */
                fun fromText(value: String): FormattedValue {
                    val roundedValue = value.replace(",", ".").toDouble().toInt()
                    return FormattedValue(value,  roundedValue)
                }
            }
        }
    }
}
