/*
 * Tests the calculator for a preset. openCalculator makes a manual preset named Hunting, selects
 * its row, starts the calculator from the menu and builds CalculatorActivity from the recorded
 * intent. Values are fed straight into SpecifiedFragment, TableFragment and ActualWeatherActivity
 * through onValuePicked. Results are read back from the shown texts after settle(), which gives
 * the calculation time to post them. Most checks compare results with each other, such as a larger
 * drop at a longer distance; only the table distances and the unit conversion are checked as
 * figures.
 */
package com.ixtabex.app.flow.ballistic

import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtabex.app.R
import com.ixtabex.app.ViewIds
import com.ixtabex.app.flow.ballistic.calculator.ActualWeatherActivity
import com.ixtabex.app.flow.ballistic.calculator.CalculatorActivity
import com.ixtabex.app.flow.ballistic.calculator.specified.SpecifiedFragment
import com.ixtabex.app.flow.ballistic.calculator.table.TableFragment
import com.ixtabex.app.flow.ballistic.list.PresetListFragment
import com.ixtabex.app.flow.ballistic.model.Param
import com.ixtabex.app.flow.ballistic.model.Unit
import com.ixtabex.app.flow.ballistic.view.RangeSeekBar
import com.ixtabex.app.util.ResultUnitsDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The calculator for a preset, its engine (stubs/native/ballistics.c), the table and the current weather. */
@RunWith(RobolectricTestRunner::class)
class CalculatorJobsTest : BallisticScreens() {

    private fun openCalculator(): ActivityController<CalculatorActivity> {
        val host = openBallistic()
        host.makeManualPreset("Hunting")
        val list = host.screen() as PresetListFragment
        list.row(0).findViewById<View>(R.id.theRoot).performClick(); idle()
        host.menu(R.id.bc_start_calculator)
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(CalculatorActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(CalculatorActivity::class.java, intent).setup().also { idle() }
    }

    /**
     * Twenty rounds of idling the main looper and sleeping 20 ms give work finished off the main
     * thread about 400 ms to post its results.
     */
    private fun settle() { repeat(20) { idle(); Thread.sleep(20) } }

    /** The drop as shown: U is negative (aim up), D positive. */
    private fun SpecifiedFragment.shown(id: Int): Double {
        settle()
        // A value is shown either as a sign and a number or as a number alone; with one token the
        // sign is empty. For example, "U 2.5" reads as -2.5, "D 2.5" as 2.5 and "0.0" as 0.0.
        val (sign, value) = requireView().findViewById<TextView>(id).text.toString().split(" ").let { if (it.size == 2) it else listOf("", it[0]) }
        // L, used for windage, is negated like U, so left and up are both negative.
        return value.toDouble() * if (sign == "U" || sign == "L") -1 else 1
    }

    @Test
    fun theDropGrowsWithDistanceFromZeroAtTheZeroRangeAndTheWindageFollowsTheWind() {
        val calculator = openCalculator().get()
        assertEquals("Hunting", calculator.supportActionBar!!.title)
        val specified = calculator.supportFragmentManager.fragments.filterIsInstance<SpecifiedFragment>().single()
        // At the distance the calculator opens with, the drop must be within 0.1 of zero.
        val atZero = specified.shown(R.id.drop_value)
        val aim = specified.requireView().findViewById<View>(ViewIds.aim)
        val aimAtZero = listOf(aim.x, aim.y)
        specified.onValuePicked("300", Unit.METRE, Param.DISTANCE_FOR_SPECIFIED)
        val at300 = specified.shown(R.id.drop_value)
        specified.onValuePicked("600", Unit.METRE, Param.DISTANCE_FOR_SPECIFIED)
        val at600 = specified.shown(R.id.drop_value)
        assertTrue("$atZero $at300 $at600", Math.abs(atZero) < 0.1 && at300 < -1 && at600 < at300)
        // The aim view must have moved once the drop is no longer zero.
        assertNotEquals(aimAtZero, listOf(aim.x, aim.y))

        specified.onValuePicked("5", Unit.METRE_PER_SECOND, Param.WIND_SPEED)
        specified.onValuePicked("90", Unit.DEGREE, Param.WIND_DIRECTION)
        // Wind from 90 degrees must give a negative, leftward drift, and wind from 270 a positive
        // one.
        val fromTheRight = specified.shown(R.id.drift_value)
        specified.onValuePicked("270", Unit.DEGREE, Param.WIND_DIRECTION)
        val fromTheLeft = specified.shown(R.id.drift_value)
        assertTrue("$fromTheRight $fromTheLeft", fromTheRight < -1 && fromTheLeft > 1)
    }

    @Test
    fun aStrongCrossWindKeepsTheAimInsideTheReticle() {
        val calculator = openCalculator().get()
        val specified = calculator.supportFragmentManager.fragments.filterIsInstance<SpecifiedFragment>().single()
        val reticle = specified.requireView().findViewById<View>(ViewIds.reticleViewGroup)
        val aim = specified.requireView().findViewById<View>(ViewIds.aim)
        // At 1000 m, a 30 m/s crosswind drives the drift past 30 in size from either side. The
        // aim's x must still lie between 0 and the reticle width less the aim width.
        specified.onValuePicked("1000", Unit.METRE, Param.DISTANCE_FOR_SPECIFIED)
        specified.onValuePicked("30", Unit.METRE_PER_SECOND, Param.WIND_SPEED)
        for (direction in listOf("90", "270")) {
            specified.onValuePicked(direction, Unit.DEGREE, Param.WIND_DIRECTION)
            val drift = specified.shown(R.id.drift_value)
            assertTrue("$direction: ${reticle.width} ${aim.width} $drift", reticle.width > aim.width && Math.abs(drift) > 30)
            assertTrue("$direction: ${aim.x} of ${reticle.width - aim.width}", aim.x >= 0f && aim.x <= reticle.width - aim.width)
        }
    }

    /** The table's rows as shown, the header first: distance, elevation, windage. */
    private fun TableFragment.cells(): List<List<String>> {
        val rows = requireView().findViewById<RecyclerView>(R.id.bc_table_results)
        // Laid out 8000 px tall so that every row becomes a child view; childCount counts only
        // laid-out rows.
        rows.measure(0, 0); rows.layout(0, 0, 1000, 8000)
        return (0 until rows.childCount).map { r -> listOf(R.id.first, R.id.second, R.id.third).map { rows.getChildAt(r).findViewById<TextView>(it).text.toString() } }
    }

    @Test
    fun aTableInYardsHasItsRowsAtTheYardsAskedWithTheDropsOfTheSingleDistance() {
        val calculator = openCalculator().get()
        val fragments = calculator.supportFragmentManager.fragments
        val table = fragments.filterIsInstance<TableFragment>().single()
        // Four steps over 100 to 500 yd give five rows, (500 - 100) / 4 = 100 yd apart: 100, 200,
        // 300, 400 and 500.
        table.onValuePicked("4", Unit.RAW, Param.STEPS)
        table.onValuePicked("100;500", Unit.YARD, Param.DISTANCE_FOR_TABLE)
        settle()
        val rows = table.cells()
        assertTrue(rows[0][0], rows[0][0].contains("yd"))
        assertEquals(listOf(100, 200, 300, 400, 500), rows.drop(1).map { it[0].toInt() })

        val specified = fragments.filterIsInstance<SpecifiedFragment>().single()
        specified.onValuePicked("300", Unit.YARD, Param.DISTANCE_FOR_SPECIFIED)
        // rows[3] is 300 yd, since the header is rows[0]. Its elevation must match the
        // single-distance drop at 300 yd within 0.02, with U negated as in shown().
        val (sign, moa) = rows[3][1].split(" ")
        assertEquals(specified.shown(R.id.drop_value), moa.toDouble() * if (sign == "U") -1 else 1, 0.02)
    }

    /** Moves the distance window's thumbs to [min]..[max] and lets go; returns the window as realigned. */
    private fun TableFragment.release(min: Int, max: Int): List<Int> {
        val bar = bcDistanceRangeBar
        bar.setCurrentRange(min.toFloat(), max.toFloat())
        // After the thumbs are set, the release is simulated by calling the listener held in the
        // bar's private finalListener field, reached by reflection.
        val listener = RangeSeekBar::class.java.getDeclaredField("finalListener").apply { isAccessible = true }.get(bar)
        (listener as RangeSeekBar.OnFinalRangeBarChangeListener).onFinalRangeChanged(bar, min.toFloat(), max.toFloat())
        settle()
        return bar.currentRange.map { it.toInt() }
    }

    @Test
    fun movingOneThumbOfTheDistanceWindowRealignsThatEndOnly() {
        val table = openCalculator().get().supportFragmentManager.fragments.filterIsInstance<TableFragment>().single()
        table.onValuePicked("10", Unit.RAW, Param.STEPS)
        val top = table.bcDistanceRangeBar.maxValue.toInt()
        // The expected windows are written in tens from the maximum, so the maximum must be a
        // multiple of 10. For example, a lower end released at top - 57 comes back as top - 50.
        assertEquals(0, top % 10)
        // the upper thumb near the end: the window is pinned to the right edge
        assertEquals(listOf(top - 10, top), table.release(0, top - 5))
        // the upper thumb again: the lower end stays
        assertEquals(listOf(top - 10, top), table.release(top - 10, top - 3))
        // the lower thumb: the lower end is realigned
        assertEquals(listOf(top - 50, top), table.release(top - 57, top))
        // the upper thumb: the upper end is realigned, the lower end stays
        assertEquals(listOf(top - 50, top - 20), table.release(top - 50, top - 27))
    }

    @Test
    fun theTableHasARowPerStepInTheUnitsOfItsColumns() {
        val calculator = openCalculator().get()
        val table = calculator.supportFragmentManager.fragments.filterIsInstance<TableFragment>().single()
        settle()
        val rows = table.requireView().findViewById<RecyclerView>(R.id.bc_table_results)
        val moa = table.cells()
        // Both angle columns start in MOA, and the distances must be equally spaced across more
        // than two rows.
        assertTrue(moa[0][1].endsWith("MOA") && moa[0][2].endsWith("MOA"))
        val distances = moa.drop(1).map { it[0].toInt() }
        assertTrue(distances.size > 2 && distances.zipWithNext { a, b -> b - a }.toSet().size == 1)

        // Clicking the header's elevation cell opens the units dialog. Choosing its third entry
        // switches that column alone to Mil, while windage stays in MOA.
        rows.getChildAt(0).findViewById<View>(R.id.second).performClick(); idle()
        val dialog = calculator.supportFragmentManager.fragments.filterIsInstance<ResultUnitsDialogFragment>().single()
        val choices = dialog.dialog!!.findViewById<ListView>(R.id.filters_listView)
        shadowOf(choices).performItemClick(2)
        settle()
        val mil = table.cells()
        assertTrue(mil[0][1], mil[0][1].endsWith("Mil") && mil[0][2].endsWith("MOA"))
        val last = moa.size - 1
        // The last row's elevation in MOA divided by 3.375 must equal its Mil value within 0.01;
        // for example, 6.75 MOA gives 2.0 Mil. split(" ")[1] skips the sign.
        assertEquals(moa[last][1].split(" ")[1].toDouble() / 3.375, mil[last][1].split(" ")[1].toDouble(), 0.01)
    }

    @Test
    fun theCurrentWeatherChangesTheResult() {
        val controller = openCalculator()
        val calculator = controller.get()
        val specified = calculator.supportFragmentManager.fragments.filterIsInstance<SpecifiedFragment>().single()
        specified.onValuePicked("800", Unit.METRE, Param.DISTANCE_FOR_SPECIFIED)
        val before = specified.shown(R.id.drop_value)

        // The weather button starts ActualWeatherActivity, built here from the recorded intent,
        // where the temperature is set to 40 °C before going back.
        specified.requireView().findViewById<View>(R.id.btnSetupWeather).performClick(); idle()
        val intent = shadowOf(calculator).nextStartedActivity
        assertEquals(ActualWeatherActivity::class.java.name, intent.component!!.className)
        val weather = Robolectric.buildActivity(ActualWeatherActivity::class.java, intent).setup().get()
        weather.onValuePicked("40", Unit.DEGREE_CELSIUS, Param.TEMPERATURE)
        weather.onBackPressed(); idle()
        // The calculator is paused and resumed, as when it comes back to the front, and the drop
        // is read again afterwards.
        controller.pause().resume(); idle()
        val after = specified.shown(R.id.drop_value)
        // Since U reads as negative, a larger value means a smaller aim-up correction.
        assertTrue("$before $after", after > before)
    }
}
