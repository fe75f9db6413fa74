package com.ixtabex.app.flow.ballistic.model

import android.content.Context
import com.ixtabex.app.R

/**
 * Maps a unit code string to its localized display label. Any string that matches none of the
 * codes listed here is returned unchanged, so raw numbers or unlisted units pass through as they
 * are.
 */
fun String.toLocalizedValue(context: Context): String {
    var result = this
    when (this) {
        // Matching uses string equality on each code in turn; if two codes were ever equal, only
        // the first branch would be used.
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
    return result
}
