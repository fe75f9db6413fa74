/*
 * Converts between mass, length, speed, temperature and pressure units, and turns an angle into
 * MOA, mils, scope clicks or a linear value. Each conversion and its reverse share one factor,
 * multiplied one way and divided the other, so a round trip returns the input up to rounding.
 * convertToResultUnits picks the output form from a unit code string. The click and linear helpers
 * build on convertToMoa and convertToMil.
 */
package com.ixtabex.app.flow.ballistic.model

class UnitConverter {
    companion object {
        fun convertByDefault(number: Double): Double {
            return number
        }

        /**
         * A grain is 0.0647989 g, so 1 g gives about 15.43 grains.
         */
        fun convertGramToGrain(number: Double): Double {
            return number / 0.0647989
        }

        fun convertGrainToGram(number: Double): Double {
            return number * 0.0647989
        }

        fun convertInchToMetre(number: Double): Double {
            return number * 0.0254
        }

        /**
         * Dividing by 0.0393701 inches per millimetre gives about 25.4 mm per inch.
         */
        fun convertInchToMillimetre(number: Double): Double {
            return number / 0.0393701
        }

        fun convertMetreToInch(number: Double): Double {
            return number / 0.0254
        }

        fun convertMetreToMillimetre(number: Double): Double {
            return number / 0.001
        }

        fun convertMetreToYard(number: Double): Double {
            return number / 0.9144
        }

        fun convertMillimetreToInch(number: Double): Double {
            return number * 0.0393701
        }

        fun convertMillimetreToMetre(number: Double): Double {
            return number * 0.001
        }

        fun convertMsToFps(number: Double): Double {
            return number * 3.28084
        }

        fun convertFpsToMs(number: Double): Double {
            return number / 3.28084
        }

        fun convertYardToMetre(number: Double): Double {
            return number * 0.9144
        }

        /**
         * Reverses convertCelciumToFarenheit: 212 F gives (212 - 32) / 1.8 = 100 °C.
         */
        fun convertFarenheitToCelcium(number: Double): Double {
            return (number - 32.0) / 1.8
        }

        fun convertCelciumToFarenheit(number: Double): Double {
            return number * 1.8 + 32.0
        }

        /**
         * Divides by the same factor that convert_PSI_to_InHg multiplies by, so 29.92 inHg gives
         * about 14.70 PSI.
         */
        fun convert_InHg_to_PSI(number: Double): Double {
            return number / 2.0360250417132
        }

        fun convert_InHg_to_kPa(number: Double): Double {
            return number * 3.38639
        }

        fun convert_InHg_to_mBar(number: Double): Double {
            return number * 33.863753
        }

        fun convert_InHg_to_mmHg(number: Double): Double {
            return number * 25.399999704976
        }

        fun convert_PSI_to_InHg(number: Double): Double {
            return number * 2.0360250417132
        }

        fun convert_PSI_to_kPa(number: Double): Double {
            return number * 6.894744825494
        }

        fun convert_PSI_to_mBar(number: Double): Double {
            return number * 68.94744825494
        }

        fun convert_PSI_to_mmHg(number: Double): Double {
            return number * 51.71484
        }

        fun convert_kPa_to_InHg(number: Double): Double {
            return number / 3.38639
        }

        fun convert_kPa_to_PSI(number: Double): Double {
            return number / 6.894744825494
        }

        fun convert_kPa_to_mmHg(number: Double): Double {
            return number * 7.500617
        }

        /**
         * 1 kPa is 10 mBar, so 101.325 kPa gives 1013.25 mBar.
         */
        fun convert_kPa_to_mBar(number: Double): Double {
            return number * 10.0
        }

        fun convert_mBar_to_InHg(number: Double): Double {
            return number / 33.863753
        }

        fun convert_mBar_to_PSI(number: Double): Double {
            return number / 68.94744825494
        }

        fun convert_mBar_to_mmHg(number: Double): Double {
            return number / 1.3332236534674
        }

        fun convert_mmHg_to_InHg(number: Double): Double {
            return number / 25.399999704976
        }

        fun convert_mmHg_to_PSI(number: Double): Double {
            return number / 51.71484
        }

        fun convert_mmHg_to_kPa(number: Double): Double {
            return number / 7.500617
        }

        fun convert_mmHg_to_mBar(number: Double): Double {
            return number * 1.3332236534674
        }

        fun convert_mBar_to_kPa(number: Double): Double {
            return number / 10.0
        }

        /**
         * Multiplies by 10800 / π, the number of arcminutes in π radians, so an input of 0.001
         * gives about 3.438 MOA.
         */
        fun convertToMoa(number: Double): Double {
            return (number * 10800.0) / 3.141592653589793
        }

        /**
         * 3200 / π means 6400 mils per full turn, so 0.001 gives about 1.019 Mil.
         */
        fun convertToMil(number: Double): Double {
            return (number * 3200.0) / 3.141592653589793
        }

        /**
         * Only four click sizes are matched by name. CLICK_0_2_MIL and every other unit fall
         * through to 0.2 Mil clicks.
         */
        private fun convertToClicks(unit: Unit, number: Double): Double {
            return when (unit) {
                Unit.CLICK_1_2_MOA -> convert_1_2_Moa_To_Clicks(number)
                Unit.CLICK_1_4_MOA -> convert_1_4_Moa_To_Clicks(number)
                Unit.CLICK_1_8_MOA -> convert_1_8_Moa_To_Clicks(number)
                Unit.CLICK_0_1_MIL -> convert_0_1_Mil_To_Clicks(number)
                else -> convert_0_2_Mil_To_Clicks(number)
            }
        }

        /**
         * A 0.1 Mil click is a tenth of a mil, so 0.001 gives about 10 × 1.019 ≈ 10.19 clicks.
         */
        fun convert_0_1_Mil_To_Clicks(number: Double): Double {
            return 10.0 * convertToMil(number)
        }

        fun convert_0_2_Mil_To_Clicks(number: Double): Double {
            return 5.0 * convertToMil(number)
        }

        /**
         * The number of clicks per MOA equals the denominator of the click size, so a 1/2 MOA
         * click on 0.001 gives 2 × 3.438 ≈ 6.88 clicks.
         */
        fun convert_1_2_Moa_To_Clicks(number: Double): Double {
            return 2.0 * convertToMoa(number)
        }

        fun convert_1_4_Moa_To_Clicks(number: Double): Double {
            return 4.0 * convertToMoa(number)
        }

        fun convert_1_8_Moa_To_Clicks(number: Double): Double {
            return 8.0 * convertToMoa(number)
        }

        /**
         * currentUnit is matched against the MOA, Clicks, Mil, Cm and inch codes, ignoring case.
         * clickValueUnit is used only for Clicks. sightHeightInMillimeters is used only for Cm and
         * inch, and at its -1.0 default those branches return 0.0.
         */
        fun convertToResultUnits(
            currentUnit: String,
            distanceInMeters: Double,
            clickValueUnit: Unit,
            sightHeightInMillimeters: Double = -1.0,
        ): Double {
            return when (currentUnit.lowercase()) {
                Unit.MOA.code.lowercase() -> {
                    convertToMoa(distanceInMeters)
                }
                Unit.CLICKS.code.lowercase() -> {
                    convertToClicks(clickValueUnit, distanceInMeters)
                }
                Unit.Mil.code.lowercase() -> {
                    convertToMil(distanceInMeters)
                }
                Unit.Cm.code.lowercase() -> {
                    convertToCm(distanceInMeters, sightHeightInMillimeters)
                }
                Unit.INCH.code.lowercase() -> {
                    convertToInches(distanceInMeters, sightHeightInMillimeters)
                }
                else -> {
                    IllegalArgumentException("wrong unit")
                    0.0
                }
            }
        }

        /**
         * Otherwise the MOA angle is scaled by sightHeightInMillimeters / 100 and 2.9089, so 0.001
         * with 300 gives 3.438 × 3 × 2.9089 ≈ 30.0.
         */
        private fun convertToCm(meters: Double, sightHeightInMillimeters: Double): Double {
            if (sightHeightInMillimeters != -1.0) {
                val resultAngleInMoa: Double = convertToMoa(meters)
                return resultAngleInMoa * (sightHeightInMillimeters / 100.0) * 2.9089
            }
            return 0.0
        }

        private fun convertToInches(meters: Double, sightHeightInMillimeters: Double): Double {
            // As in convertToCm, a value of -1.0 returns 0.0 without any conversion.
            if (sightHeightInMillimeters != -1.0) {
                val resultAngleInMoa: Double = convertToMoa(meters)
                // 1.047 is the number of inches per MOA at 100 yd, so the distance in metres is
                // taken in yards first. For example, 2 MOA at 300 m (328 yd) gives 6.87.
                return resultAngleInMoa * (convertMetreToYard(sightHeightInMillimeters) / 100.0) * 1.047
            }
            return 0.0
        }
    }
}
