/*
 * Describes each ballistic-calculator input as an enum constant that carries its selectable units
 * (each a UnitInfo holding a unit and, for numeric inputs, a min, max, optional default and
 * display format) and a string resource id for its title. The member functions look units up by
 * position, by code or by identity in that one list, so the list order is what ties a UI choice
 * back to a unit. The top-level String extension turns a unit code into a localized label through
 * a Context and returns the code itself for codes it does not know.
 */
package com.ixtabex.app.flow.ballistic.model

import android.content.Context
import com.ixtabex.app.R

/**
 * Every constant must override both abstract properties below; the order of UnitInfo entries in
 * each list is meaningful, since positions returned by units and getLocalizedUnits are fed back
 * into getUnitByIndex.
 */
enum class Param(){
  /**
   * DEFAULT has an empty unit list and title id 0, so units is empty and every lookup function on
   * it throws rather than returning a value.
   */
  DEFAULT {
    override val unitsInfo: List<UnitInfo> = listOf()
    override val titleId: Int = 0
  },
  /**
   * Single-unit parameters use RAW, meaning the number has no unit selector; the one entry here
   * still carries the range 0.001 to 2.0 and the default 0.346.
   */
  BALLISTIC_COEFFICIENT {
    override val unitsInfo: List<UnitInfo> = listOf(UnitInfo(unit = Unit.RAW, min = 0.001,max = 2.0,defaultValue = 0.346, dataFormat = DataFormat.THOUSANDTH))
    override val titleId: Int = R.string.BallisticCalc_SetBullet_BallisticCoefficient
  },
  /**
   * Choice-only parameter: its entries give only a unit, so the list acts as a set of options
   * rather than a numeric range.
   */
  BC_PROFILE {
    override val unitsInfo: List<UnitInfo> = listOf(UnitInfo(unit = Unit.G1), UnitInfo(unit = Unit.G2),
        UnitInfo(unit = Unit.G5), UnitInfo(unit = Unit.G6), UnitInfo(unit = Unit.G7), UnitInfo(unit = Unit.G8), UnitInfo(unit = Unit.GS), UnitInfo(unit = Unit.GP))
    override val titleId: Int = R.string.BallisticCalc_SetBullet_BallisticProfile
  },
  CALIBRE {
    // Where two units are listed, usually only the first carries a defaultValue, and each unit
    // keeps its own min, max and format, e.g. 1 to 20 mm against 0.039 to 0.787 in.
    override val unitsInfo: List<UnitInfo> = listOf(UnitInfo(unit = Unit.MILLIMETRE, min = 1.0,max = 20.0,defaultValue = 7.62, dataFormat = DataFormat.HUNDREDTH),
        UnitInfo(unit = Unit.INCH, min = 0.039,max = 0.787, dataFormat = DataFormat.THOUSANDTH))
    override val titleId: Int = R.string.BallisticCalc_SetBullet_Caliber
  },
  VELOCITY {
    override val unitsInfo: List<UnitInfo> = listOf(UnitInfo(unit = Unit.METRE_PER_SECOND, min = 61,max = 2000,defaultValue = 980, dataFormat = DataFormat.WHOLE),
        UnitInfo(unit = Unit.FOOT_PER_SECOND, min = 200,max = 6561, dataFormat = DataFormat.WHOLE))
    override val titleId: Int = R.string.BallisticCalc_SetBullet_Velocity
  },
  BULLET_WEIGHT {
    override val unitsInfo: List<UnitInfo> = listOf(UnitInfo(unit = Unit.GRAIN, min = 1.0,max = 900.0,defaultValue = 100.0, dataFormat = DataFormat.HUNDREDTH),
        UnitInfo(unit = Unit.GRAM, min = 0.06,max = 58.31, dataFormat = DataFormat.HUNDREDTH))
    override val titleId: Int = R.string.BallisticCalc_SetBullet_Weight
  },
  BULLET_LENGTH {
    override val unitsInfo: List<UnitInfo> = listOf(UnitInfo(unit = Unit.MILLIMETRE, min = 1.0,max = 80.0,defaultValue = 10.0, dataFormat = DataFormat.DECIMAL),
        UnitInfo(unit = Unit.INCH, min = 0.039,max = 3.14, dataFormat = DataFormat.THOUSANDTH))
    override val titleId: Int = R.string.BallisticCalc_SetBullet_Length
  },
  SIGHT_HEIGHT {
    override val unitsInfo: List<UnitInfo> = listOf(UnitInfo(unit = Unit.MILLIMETRE, min = 0,max = 200,defaultValue = 50, dataFormat = DataFormat.WHOLE),
        UnitInfo(unit = Unit.INCH, min = 0.0,max = 7.87, dataFormat = DataFormat.HUNDREDTH))
    override val titleId: Int = R.string.BallisticCalc_SetRifle_SightsHeight
  },
  ZERO_RANGE {
    // Here both units carry a default, and 109 yd is 100 m converted and rounded down (100 /
    // 0.9144 ≈ 109.4).
    override val unitsInfo: List<UnitInfo> = listOf(UnitInfo(unit = Unit.METRE, min = 10,max = 1000,defaultValue = 100, dataFormat = DataFormat.WHOLE),
        UnitInfo(unit = Unit.YARD, min = 10,max = 1094,defaultValue = 109, dataFormat = DataFormat.WHOLE))
    override val titleId: Int = R.string.BallisticCalc_SetRifle_ZeroRange
  },
  /**
   * Click-value options; toLocalizedValue has a branch for each of these five codes, unlike the
   * BC_PROFILE codes.
   */
  CLICK_VALUE {
    override val unitsInfo: List<UnitInfo> = listOf(UnitInfo(unit = Unit.CLICK_1_2_MOA), UnitInfo(unit = Unit.CLICK_1_4_MOA),UnitInfo(unit = Unit.CLICK_1_8_MOA),
        UnitInfo(unit = Unit.CLICK_0_1_MIL),UnitInfo(unit = Unit.CLICK_0_2_MIL))
    override val titleId: Int = R.string.BallisticCalc_SetRifle_ClickValue
  },
  TWIST_TYPE {
    override val unitsInfo: List<UnitInfo> = listOf(UnitInfo(unit = Unit.LEFT), UnitInfo(unit = Unit.RIGHT))
    override val titleId: Int = R.string.BallisticCalc_SetRifle_TwistType_Title
  },
  TWIST_NUMBER {
    override val unitsInfo: List<UnitInfo> = listOf(UnitInfo(unit = Unit.RAW, min = 3,max = 30,defaultValue = 12, dataFormat = DataFormat.WHOLE))
    override val titleId: Int = R.string.BallisticCalc_SetRifle_TwistNumber
  },
  TEMPERATURE {
    override val unitsInfo: List<UnitInfo> = listOf(UnitInfo(unit = Unit.DEGREE_CELSIUS, min = -50,max = 50,defaultValue = 16, dataFormat = DataFormat.WHOLE),
        UnitInfo(unit = Unit.DEGREE_FAHRENHEIT, min = -58,max = 122, dataFormat = DataFormat.WHOLE))
    override val titleId: Int = R.string.BallisticCalc_SetOutdoor_Temperature
  },
  PRESSURE {
    // Five pressure units, where each unit's limits express the same 16 to 32 inHg span, e.g. 16 ×
    // 25.4 ≈ 406.4 mmHg, and only the first unit has a default.
    override val unitsInfo: List<UnitInfo> = listOf(UnitInfo(unit = Unit.INCH_OF_MERCURY, min = 16.0,max = 32.0, defaultValue = 29.92,dataFormat = DataFormat.HUNDREDTH),
        UnitInfo(unit = Unit.MILLIMETRE_OF_MERCURY, min = 406.399, max = 812.799,dataFormat = DataFormat.THOUSANDTH),
        UnitInfo(unit = Unit.KILO_PASCAL, min = 54.182, max = 108.364, dataFormat = DataFormat.THOUSANDTH),
        UnitInfo(unit = Unit.POUNT_PER_SQUARE_INCH, min = 7.85, max = 15.71, dataFormat = DataFormat.HUNDREDTH),
        UnitInfo(unit = Unit.MILLI_BAR, min = 541.82, max = 1083.64, dataFormat = DataFormat.HUNDREDTH)
    )
    override val titleId: Int = R.string.BallisticCalc_SetOutdoor_Pressure
  },
  HUMIDITY {
    override val unitsInfo: List<UnitInfo> = listOf(UnitInfo(unit = Unit.PERCENT, min = 5,max = 100,defaultValue = 50, dataFormat = DataFormat.WHOLE))
    override val titleId: Int = R.string.BallisticCalc_SetOutdoor_Humidity
  },
  DISTANCE_FOR_SPECIFIED {
    override val unitsInfo: List<UnitInfo> = listOf(UnitInfo(unit = Unit.METRE, min = 0,max = 2000,defaultValue = 100, dataFormat = DataFormat.WHOLE),
        UnitInfo(unit = Unit.YARD, min = 0,max = 2000, dataFormat = DataFormat.WHOLE))
    override val titleId: Int = R.string.BallisticCalc_Calculator_Distance
  },
  DISTANCE_FOR_TABLE {
    // Same limits as DISTANCE_FOR_SPECIFIED but formatted with DataFormat.RANGE and with no
    // default, which keeps the table input apart from the single-distance input.
    override val unitsInfo: List<UnitInfo> = listOf(UnitInfo(unit = Unit.METRE, min = 0,max = 2000, dataFormat = DataFormat.RANGE),
        UnitInfo(unit = Unit.YARD, min = 0,max = 2000, dataFormat = DataFormat.RANGE))
    override val titleId: Int = R.string.BallisticCalc_Calculator_Distance
  },
  STEPS {
    override val unitsInfo: List<UnitInfo> = listOf(UnitInfo(unit = Unit.RAW, min = 1,max = 200,defaultValue = 50, dataFormat = DataFormat.WHOLE))
    override val titleId: Int = R.string.BallisticCalc_Calculator_Steps
  },
  ANGLE {
    override val unitsInfo: List<UnitInfo> = listOf(UnitInfo(unit = Unit.DEGREE, min = -90,max = 90, dataFormat = DataFormat.WHOLE))
    override val titleId: Int = R.string.BallisticCalc_Calculator_Angle
  },
  WIND_SPEED {
    override val unitsInfo: List<UnitInfo> = listOf(UnitInfo(unit = Unit.METRE_PER_SECOND, min = 0,max = 50, dataFormat = DataFormat.WHOLE),
        UnitInfo(unit = Unit.FOOT_PER_SECOND, min = 0,max = 164, dataFormat = DataFormat.WHOLE))
    override val titleId: Int = R.string.BallisticCalc_Calculator_WindSpeed
  },
  WIND_DIRECTION {
    override val unitsInfo: List<UnitInfo> = listOf(UnitInfo(unit = Unit.DEGREE, min = 0,max = 360,defaultValue = 0, dataFormat = DataFormat.WHOLE))
    override val titleId: Int = R.string.BallisticCalc_Calculator_WindAngle
  };

  /**
   * Ordered list of units this parameter can be entered in; the index of an entry is the index
   * used by getUnitByIndex.
   */
  abstract val unitsInfo: List<UnitInfo>
  /**
   * Android string resource id for the parameter's title, passed to resource lookups elsewhere.
   */
  abstract val titleId: Int

  /**
   * Unit codes in list order, e.g. CALIBRE gives the millimetre code then the inch code, so
   * position 1 maps back to Unit.INCH via getUnitByIndex.
   */
  val units
    get() = unitsInfo.map { unitInfo -> unitInfo.unit.code }

  /**
   * Throws IndexOutOfBoundsException when the index is outside unitsInfo, which is always the case
   * for DEFAULT.
   */
  fun getUnitByIndex(index: Int) = unitsInfo[index].unit

  /**
   * Matches on the unit code and returns the first unit in list order; throws
   * NoSuchElementException if no unit of this parameter has that code.
   */
  fun getUnitByName(name: String) = unitsInfo.map { unitInfo -> unitInfo.unit }.first { unit -> unit.code == name }

  /**
   * Same order as units, so the two lists can back one picker, with a label at index i belonging
   * to the code at index i.
   */
  fun getLocalizedUnits(context: Context) = unitsInfo.map { unitInfo -> unitInfo.unit.code.toLocalizedValue(context) }

  /**
   * Returns the UnitInfo whose unit equals currentUnit, giving access to that unit's range,
   * default and format; throws NoSuchElementException for a unit the parameter does not list, e.g.
   * Unit.YARD on CALIBRE.
   */
  fun getCurrentUnitInfo(currentUnit: Unit) = unitsInfo.first { currentUnit == it.unit }

}


/**
 * Called on a unit code string; only codes with a branch below get a translated label.
 */
fun String.toLocalizedValue(context: Context): String {
    // Starting from the receiver makes any unmatched code, such as the RAW or G1 to GP codes, come
    // back unchanged.
    var result = this
    // Branches are tried in order and the first code that is equal wins, so if two units shared a
    // code only the earlier branch would ever apply.
    when (this) {
        Unit.LEFT.code -> result = context.getString(R.string.BallisticCalc_SetRifle_TwistType_Left)
        Unit.RIGHT.code -> result = context.getString(R.string.BallisticCalc_SetRifle_TwistType_Right)
        Unit.MILLIMETRE.code -> result = context.getString(R.string.BallisticCalc_Units_Millimetre)
        Unit.METRE.code -> result = context.getString(R.string.BallisticCalc_Units_Metre)
        Unit.METRE_PER_SECOND.code -> result = context.getString(R.string.BallisticCalc_Units_MetrePerSecond)
        Unit.Cm.code -> result = context.getString(R.string.BallisticCalc_Units_Cm)
        Unit.YARD.code -> result = context.getString(R.string.BallisticCalc_Units_Yard)
        Unit.INCH.code -> result = context.getString(R.string.BallisticCalc_Units_Inch)
        Unit.INCH_OF_MERCURY.code -> result = context.getString(R.string.BallisticCalc_Units_InchOfMercury)
        Unit.MILLIMETRE_OF_MERCURY.code -> result = context.getString(R.string.BallisticCalc_Units_mmHg)
        Unit.KILO_PASCAL.code -> result = context.getString(R.string.BallisticCalc_Units_kPa)
        Unit.POUNT_PER_SQUARE_INCH.code -> result = context.getString(R.string.BallisticCalc_Units_PSI)
        Unit.MILLI_BAR.code -> result = context.getString(R.string.BallisticCalc_Units_mbar)
        Unit.FOOT_PER_SECOND.code -> result = context.getString(R.string.BallisticCalc_Units_FootPerSecond)
        Unit.GRAIN.code -> result = context.getString(R.string.BallisticCalc_Units_Grain)
        Unit.GRAM.code -> result = context.getString(R.string.BallisticCalc_Units_Gram)
        Unit.DEGREE.code -> result = context.getString(R.string.BallisticCalc_Units_Degree)
        Unit.DEGREE_CELSIUS.code -> result = context.getString(R.string.BallisticCalc_Units_DegreeCelsius)
        Unit.DEGREE_FAHRENHEIT.code -> result = context.getString(R.string.BallisticCalc_Units_DegreeFahrenheit)
        Unit.HECTOPASCAL.code -> result = context.getString(R.string.BallisticCalc_Units_Hectopascal)
        Unit.PERCENT.code -> result = context.getString(R.string.BallisticCalc_Units_Percent)
        Unit.CLICKS.code -> result = context.getString(R.string.BallisticCalc_Units_Clicks)
        Unit.Mil.code -> result = context.getString(R.string.BallisticCalc_Units_Mildots)
        Unit.CLICK_1_2_MOA.code -> result = context.getString(R.string.BallisticCalc_Units_1_002f2Moa)
        Unit.CLICK_1_4_MOA.code -> result = context.getString(R.string.BallisticCalc_Units_1_002f4Moa)
        Unit.CLICK_1_8_MOA.code -> result = context.getString(R.string.BallisticCalc_Units_1_002f8Moa)
        Unit.CLICK_0_1_MIL.code -> result = context.getString(R.string.BallisticCalc_Units_1_002f10Mil)
        Unit.CLICK_0_2_MIL.code -> result = context.getString(R.string.BallisticCalc_Units_2_002f10Mil)
        Unit.MOA.code -> result = context.getString(R.string.BallisticCalc_Units_MOA)
    }
    // Either the localized string from Context.getString or the original code, never null.
    return result
}
