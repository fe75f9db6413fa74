/*
 * Checks the unit arithmetic that the picker, the engine input and the result display share. It
 * covers conversions between a param's units, conversion to the engine's base units, angle output
 * in MOA, mil, clicks and lengths, and the limits ParamConverter writes into a param's unitsInfo.
 * The ZERO_RANGE and DISTANCE_FOR_TABLE tests change that shared unitsInfo in place and read it
 * back at once, so each assertion depends on the call just before it.
 */
package com.ixtabex.app.flow.ballistic

import com.ixtabex.app.ballistic.input.ParamConverter
import com.ixtabex.app.flow.ballistic.model.Param
import com.ixtabex.app.flow.ballistic.model.ParamSetByUser
import com.ixtabex.app.flow.ballistic.model.Unit
import com.ixtabex.app.flow.ballistic.model.UnitConverter
import com.ixtabex.app.util.extensions.convertToBaseUnit
import com.ixtabex.app.util.extensions.splitDecimalDigits
import org.junit.Assert.assertEquals
import org.junit.Test

/** The unit rules the preset wizard, the picker and the engine rest on. */
class UnitRulesTest {
    /**
     * Looks up the unit info on the param for the source unit and converts through it, the same
     * path the picker takes, so only units that the param holds together can be converted.
     */
    private fun convert(param: Param, value: Double, from: Unit, to: Unit) = param.getCurrentUnitInfo(from).convert(value, from, to)

    @Test
    fun thePickerConvertsBetweenTheUnitsOfAParam() {
        // Expected values are rounded standard factors, which is why the tolerances are 0.01 or
        // 0.1. Fahrenheit to Celsius is an offset plus a factor, gives exactly 100, and is held to
        // 1e-9.
        assertEquals(154.32, convert(Param.BULLET_WEIGHT, 10.0, Unit.GRAM, Unit.GRAIN), 0.01)
        assertEquals(10.0, convert(Param.BULLET_WEIGHT, 154.32, Unit.GRAIN, Unit.GRAM), 0.01)
        assertEquals(2624.67, convert(Param.VELOCITY, 800.0, Unit.METRE_PER_SECOND, Unit.FOOT_PER_SECOND), 0.01)
        assertEquals(100.0, convert(Param.TEMPERATURE, 212.0, Unit.DEGREE_FAHRENHEIT, Unit.DEGREE_CELSIUS), 1e-9)
        assertEquals(760.0, convert(Param.PRESSURE, 29.92, Unit.INCH_OF_MERCURY, Unit.MILLIMETRE_OF_MERCURY), 0.1)
        assertEquals(1013.2, convert(Param.PRESSURE, 29.92, Unit.INCH_OF_MERCURY, Unit.MILLI_BAR), 0.1)
        assertEquals(109.36, convert(Param.ZERO_RANGE, 100.0, Unit.METRE, Unit.YARD), 0.01)
    }

    @Test
    fun theEngineGetsBaseUnits() {
        // Base units as asserted: pascals for pressure (29.92 inHg is about 101320 Pa, within 5),
        // kelvin for temperature (20 °C and 68 °F are both 293.15 K), a fraction for percent (50
        // is 0.5) and metres for yards (100 yd is 91.44 m).
        assertEquals(101320.0, convertToBaseUnit(29.92, Unit.INCH_OF_MERCURY), 5.0)
        assertEquals(293.15, convertToBaseUnit(20.0, Unit.DEGREE_CELSIUS), 1e-9)
        assertEquals(293.15, convertToBaseUnit(68.0, Unit.DEGREE_FAHRENHEIT), 1e-9)
        assertEquals(0.5, convertToBaseUnit(50.0, Unit.PERCENT), 1e-9)
        assertEquals(91.44, convertToBaseUnit(100.0, Unit.YARD), 1e-9)
        // The base for weight is grains, not grams: 10 g becomes 154.32, and 175 gr passes through
        // unchanged.
        assertEquals(154.32, convertToBaseUnit(10.0, Unit.GRAM), 0.01)
        // bullet length and caliber reach the engine in metres whichever unit they were entered in
        assertEquals(convertToBaseUnit(0.308, Unit.INCH, true), convertToBaseUnit(7.8232, Unit.MILLIMETRE, true), 1e-9)
        assertEquals(175.0, convertToBaseUnit(175.0, Unit.GRAIN), 1e-9)
        // Angles go to radians, so 45° becomes π/4. Wind side becomes a flag, 1.0 for RIGHT and
        // 0.0 for LEFT, whatever number is given.
        assertEquals(Math.PI / 4, convertToBaseUnit(45.0, Unit.DEGREE), 1e-12)
        assertEquals(1.0, convertToBaseUnit(7.0, Unit.RIGHT), 0.0)
        assertEquals(0.0, convertToBaseUnit(7.0, Unit.LEFT), 0.0)
    }

    /**
     * MOA has no base unit, so asking for one throws IllegalArgumentException.
     */
    @Test(expected = IllegalArgumentException::class)
    fun aUnitWithoutABaseIsRefused() {
        convertToBaseUnit(1.0, Unit.MOA)
    }

    @Test
    fun anglesBecomeMoaMilClicksAndLengthsAtTheDistance() {
        // 0.001 rad is 0.001 × 180/π × 60 ≈ 3.438 MOA and 0.001 × 6400/(2π) ≈ 1.0186 mil. A 1/4
        // MOA click count is therefore four times the MOA value, and a 0.1 mil click count is ten
        // times the mil value.
        assertEquals(3.438, UnitConverter.convertToMoa(0.001), 0.001)
        assertEquals(1.0186, UnitConverter.convertToMil(0.001), 0.0001)
        assertEquals(4 * 3.438, UnitConverter.convertToResultUnits(Unit.CLICKS.code, 0.001, Unit.CLICK_1_4_MOA), 0.01)
        assertEquals(10.186, UnitConverter.convertToResultUnits(Unit.CLICKS.code, 0.001, Unit.CLICK_0_1_MIL), 0.01)
        val moa = UnitConverter.convertToMoa(0.001)
        // Length results use the distance: one MOA spans about 2.9089 cm at 100 m and about 1.047
        // in at 91.44 m (100 yd), so the result is the MOA count times that span. An unknown
        // result code such as "furlong" gives 0.0 instead of an exception.
        assertEquals(moa * 2.9089, UnitConverter.convertToResultUnits(Unit.Cm.code, 0.001, Unit.CLICK_1_4_MOA, 100.0), 1e-9)
        assertEquals(moa * 1.047, UnitConverter.convertToResultUnits(Unit.INCH.code, 0.001, Unit.CLICK_1_4_MOA, 91.44), 1e-9)
        assertEquals(0.0, UnitConverter.convertToResultUnits("furlong", 0.001, Unit.CLICK_1_4_MOA), 0.0)
    }

    @Test
    fun theZeroRangeIsHalfTheLastRangeWithItsDefaultCapped() {
        // As the numbers show, the arguments are a last range in metres and one in yards, with -1
        // meaning none. 301 m halves to a max of 150 m (164 yd), and the default is capped at 100
        // m (109 yd). 100 yd alone halves to 50 yd, so the default drops to that max: 45 m / 50
        // yd.
        ParamConverter.setZeroRangeDefaults(Param.ZERO_RANGE, 301, -1)
        assertEquals(listOf(100, 109), Param.ZERO_RANGE.unitsInfo.map { it.defaultValue.toInt() })
        assertEquals(listOf(150, 164), Param.ZERO_RANGE.unitsInfo.map { it.max.toInt() })
        ParamConverter.setZeroRangeDefaults(Param.ZERO_RANGE, -1, 100)
        assertEquals(listOf(45, 50), Param.ZERO_RANGE.unitsInfo.map { it.defaultValue.toInt() })
    }

    @Test
    fun theDistanceLimitIsTwiceTheMuzzleVelocityInEitherSystem() {
        // The velocity's unit picks the system. 400 m/s gives 800 m (875 yd), and 1000 ft/s gives
        // 2000 yd (1829 m).
        ParamConverter.applyUserValue(Param.DISTANCE_FOR_TABLE, ParamSetByUser(Unit.METRE_PER_SECOND, "400"))
        assertEquals(listOf(800, 875), Param.DISTANCE_FOR_TABLE.unitsInfo.map { it.max.toInt() })
        ParamConverter.applyUserValue(Param.DISTANCE_FOR_TABLE, ParamSetByUser(Unit.FOOT_PER_SECOND, "1000"))
        assertEquals(listOf(1829, 2000), Param.DISTANCE_FOR_TABLE.unitsInfo.map { it.max.toInt() })
    }

    @Test(expected = IllegalArgumentException::class)
    fun aVelocityWithoutASpeedUnitIsRefused() {
        // RAW is not a speed unit, so no distance limit can be derived from it and applyUserValue
        // throws.
        ParamConverter.applyUserValue(Param.DISTANCE_FOR_TABLE, ParamSetByUser(Unit.RAW, "400"))
    }

    @Test
    fun thePickerWheelsTakeTheDigitsOfAValue() {
        // The result is the integer digit followed by three decimal digits, padded with zeros; a
        // comma is read as the decimal separator.
        assertEquals(listOf(0, 5, 0, 5), "0,505".splitDecimalDigits())
        assertEquals(listOf(2, 5, 0, 0), "2.5".splitDecimalDigits())
        // 0.29 * 100 is 28.999..., a truncated wheel would show 0.28
        assertEquals(listOf(0, 2, 9, 0), "0.29".splitDecimalDigits())
    }
}
