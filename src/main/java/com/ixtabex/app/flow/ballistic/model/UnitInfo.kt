/*
 * Describes one measured quantity by its unit, its allowed min/max range, a default value and a
 * display format, and converts numbers between pairs of units. The convert method does not read
 * any field of the instance. It picks a conversion by matching the exact (from, to) pair and hands
 * the value to UnitConverter. A pair that is not listed, including a unit converted to itself,
 * falls through to convertByDefault.
 */
package com.ixtabex.app.flow.ballistic.model

import com.ixtabex.app.flow.ballistic.model.Unit.*
import java.io.Serializable

/**
 * min, max and defaultValue are typed as Number, so callers may store Int or Double values and
 * must convert them before doing arithmetic.
 */
class UnitInfo(val unit: Unit, var min: Number, var max: Number, var defaultValue: Number = 0, var dataFormat: DataFormat) : Convertible, Serializable {

	/**
	 * Gives a zero range, a zero default and DataFormat.UNITS, for cases where only the unit
	 * matters.
	 */
	constructor(unit: Unit) : this(unit, 0, 0, 0, DataFormat.UNITS)

	/**
	 * Each branch tests one distinct pair, so their order never changes the result; for example
	 * convert(10.0, GRAM, GRAIN) takes the first branch, while GRAM to GRAM or YARD to INCH
	 * reaches the else branch.
	 */
	override fun convert(d: Double, fromUnit: Unit, toUnit: Unit): Double = when {
		fromUnit == GRAM && toUnit == GRAIN -> UnitConverter.convertGramToGrain(d)
		fromUnit == GRAIN && toUnit == GRAM -> UnitConverter.convertGrainToGram(d)
		fromUnit == MILLIMETRE && toUnit == INCH -> UnitConverter.convertMillimetreToInch(d)
		// Millimetre and inch convert to each other and to metre, and metre converts back to both,
		// so these three length units can reach one another directly.
		fromUnit == MILLIMETRE && toUnit == METRE -> UnitConverter.convertMillimetreToMetre(d)
		fromUnit == INCH && toUnit == MILLIMETRE -> UnitConverter.convertInchToMillimetre(d)
		fromUnit == INCH && toUnit == METRE -> UnitConverter.convertInchToMetre(d)
		fromUnit == FOOT_PER_SECOND && toUnit == METRE_PER_SECOND -> UnitConverter.convertFpsToMs(d)
		fromUnit == METRE_PER_SECOND && toUnit == FOOT_PER_SECOND -> UnitConverter.convertMsToFps(d)
		fromUnit == METRE && toUnit == MILLIMETRE -> UnitConverter.convertMetreToMillimetre(d)
		fromUnit == METRE && toUnit == INCH -> UnitConverter.convertMetreToInch(d)
		// Yard converts only to and from metre, so going from yard to inch takes two calls, with
		// metre in between.
		fromUnit == METRE && toUnit == YARD -> UnitConverter.convertMetreToYard(d)
		fromUnit == YARD && toUnit == METRE -> UnitConverter.convertYardToMetre(d)
		fromUnit == DEGREE_CELSIUS && toUnit == DEGREE_FAHRENHEIT -> UnitConverter.convertCelciumToFarenheit(d)
        fromUnit == DEGREE_FAHRENHEIT && toUnit == DEGREE_CELSIUS -> UnitConverter.convertFarenheitToCelcium(d)
        // Each of the five pressure units has a direct branch to each of the other four, twenty
        // branches in all, so no pressure conversion needs an intermediate unit.
        fromUnit == INCH_OF_MERCURY && toUnit == MILLIMETRE_OF_MERCURY -> UnitConverter.convert_InHg_to_mmHg(d)
        fromUnit == INCH_OF_MERCURY && toUnit == KILO_PASCAL -> UnitConverter.convert_InHg_to_kPa(d)
        fromUnit == INCH_OF_MERCURY && toUnit == POUNT_PER_SQUARE_INCH -> UnitConverter.convert_InHg_to_PSI(d)
        fromUnit == INCH_OF_MERCURY && toUnit == MILLI_BAR -> UnitConverter.convert_InHg_to_mBar(d)
        fromUnit == MILLIMETRE_OF_MERCURY && toUnit == INCH_OF_MERCURY -> UnitConverter.convert_mmHg_to_InHg(d)
        fromUnit == MILLIMETRE_OF_MERCURY && toUnit == KILO_PASCAL -> UnitConverter.convert_mmHg_to_kPa(d)
        fromUnit == MILLIMETRE_OF_MERCURY && toUnit == POUNT_PER_SQUARE_INCH -> UnitConverter.convert_mmHg_to_PSI(d)
        fromUnit == MILLIMETRE_OF_MERCURY && toUnit == MILLI_BAR -> UnitConverter.convert_mmHg_to_mBar(d)
        fromUnit == KILO_PASCAL && toUnit == INCH_OF_MERCURY -> UnitConverter.convert_kPa_to_InHg(d)
        fromUnit == KILO_PASCAL && toUnit == MILLIMETRE_OF_MERCURY -> UnitConverter.convert_kPa_to_mmHg(d)
        fromUnit == KILO_PASCAL && toUnit == POUNT_PER_SQUARE_INCH -> UnitConverter.convert_kPa_to_PSI(d)
        fromUnit == KILO_PASCAL && toUnit == MILLI_BAR -> UnitConverter.convert_kPa_to_mBar(d)
        fromUnit == POUNT_PER_SQUARE_INCH && toUnit == INCH_OF_MERCURY -> UnitConverter.convert_PSI_to_InHg(d)
        fromUnit == POUNT_PER_SQUARE_INCH && toUnit == MILLIMETRE_OF_MERCURY -> UnitConverter.convert_PSI_to_mmHg(d)
        fromUnit == POUNT_PER_SQUARE_INCH && toUnit == KILO_PASCAL -> UnitConverter.convert_PSI_to_kPa(d)
        fromUnit == POUNT_PER_SQUARE_INCH && toUnit == MILLI_BAR -> UnitConverter.convert_PSI_to_mBar(d)
        fromUnit == MILLI_BAR && toUnit == INCH_OF_MERCURY -> UnitConverter.convert_mBar_to_InHg(d)
        fromUnit == MILLI_BAR && toUnit == MILLIMETRE_OF_MERCURY -> UnitConverter.convert_mBar_to_mmHg(d)
        fromUnit == MILLI_BAR && toUnit == KILO_PASCAL -> UnitConverter.convert_mBar_to_kPa(d)
        fromUnit == MILLI_BAR && toUnit == POUNT_PER_SQUARE_INCH -> UnitConverter.convert_mBar_to_PSI(d)
		else -> UnitConverter.convertByDefault(d)
	}
}
