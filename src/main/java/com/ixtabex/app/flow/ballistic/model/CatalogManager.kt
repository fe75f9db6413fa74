/*
 * Loads the ammunition and bullet catalogs from semicolon-separated asset files into model
 * objects, with each list sorted by manufacturer. Both readers skip the header line and split each
 * row on ';'. They strip double quotes from the text fields and parse most numbers through
 * tryToGetDouble, then wrap the values in ParamSetByUser with fixed units. The reader is closed in
 * finally, even when a row throws.
 */
package com.ixtabex.app.flow.ballistic.model

import android.content.Context

object CatalogManager {
    /**
     * Removes every double quote anywhere in the string, not only the ones at the ends.
     */
    private fun removeQuote(s: String) = s.replace("\"", "")

    /**
     * Returns 0.0 instead of throwing, so "abc" or an empty field ends up stored as "0.0".
     */
    private fun tryToGetDouble(s: String): Double {
        var d = 0.0
        try {
            d = s.toDouble()
        } catch (e: NumberFormatException) {
        }
        return d
    }

    fun readAmmunitionsFromCsvFile(context: Context): List<CatalogAmmunitionInfo> {
        val reader = context.assets.open("ammunitions0.csv").bufferedReader()
        try {
        // skip the header line
        reader.readLine()
        val result = ArrayList<CatalogAmmunitionInfo>()
        while (true) {
            val line = reader.readLine() ?: break
            // Indexes up to 9 are read, so a row with fewer than ten fields throws and ends the
            // whole read.
            val array = line.split(";")

            val manufacturer = removeQuote(array[0])
            val name = array[1].replace("\"", "")
            val catalogCaliber = removeQuote(array[2])

            // Numbers are stored as Double.toString text, so "800" becomes "800.0". Columns 4 and
            // 7 are not read here.
            val caliber = tryToGetDouble(array[3].trim()).toString()
            val muzzleVelocity = tryToGetDouble(removeQuote(array[5])).toString()
            val ballisticCoefficientValue = tryToGetDouble(removeQuote(array[6])).toString()
            val weight = tryToGetDouble(removeQuote(array[8])).toString()

            val category = removeQuote(array[9])

            val info = CatalogAmmunitionInfo().apply {
                this.manufacturer = manufacturer
                this.name = name
                this.category = category

                // No unit is passed, so the coefficient takes ParamSetByUser's default unit.
                this.ballisticCoefficient = ParamSetByUser(currentValue = ballisticCoefficientValue)
                this.muzzleVelocity = ParamSetByUser(Unit.METRE_PER_SECOND, muzzleVelocity)
                this.weight = ParamSetByUser(Unit.GRAIN, weight)
                this.catalogCaliber = catalogCaliber
                this.caliber = ParamSetByUser(Unit.INCH, caliber)
            }
            result.add(info)
        }

        // sortedBy is stable, so entries from one manufacturer keep their file order.
        return result.sortedBy { it.manufacturer }
        } finally {
            reader.close()
        }
    }

    fun readBulletsFromCsvFile(context: Context): List<CatalogBulletInfo> {
        val reader = context.assets.open("bullets_without_maches.csv").bufferedReader()
        try {
        // skip the header line
        reader.readLine()
        val result = ArrayList<CatalogBulletInfo>()
        while (true) {
            val line = reader.readLine() ?: break
            val array = line.split(";")

            val manufacturer = removeQuote(array[0])
            val name = array[1].replace("\"", "")
            val catalogCaliber = removeQuote(array[2])

            // Caliber is only trimmed, not unquoted, before parsing.
            val caliber = tryToGetDouble(array[3].trim()).toString()
            // Length is parsed strictly, so a non-numeric value throws NumberFormatException and
            // aborts the read.
            val bulletLength: String = array[4].toDouble().toString()

            val bulletProfile: Unit
            var bulletBallisticCoefficientValue: String?
            // a blank G1 column means the coefficient is given for G7
            if (array[5].isBlank()) {
                bulletProfile = Unit.G7
                // In this case the G7 coefficient is read from column 6.
                bulletBallisticCoefficientValue = tryToGetDouble(removeQuote(array[6])).toString()
            } else {
                bulletProfile = Unit.G1
                bulletBallisticCoefficientValue = tryToGetDouble(removeQuote(array[5])).toString()
            }

            val weight = tryToGetDouble(removeQuote(array[7])).toString()

            val info = CatalogBulletInfo().apply {
                this.manufacturer = manufacturer
                this.name = name
                this.catalogCaliber = catalogCaliber
                this.caliber = ParamSetByUser(Unit.INCH, caliber)
                this.length = ParamSetByUser(Unit.INCH, bulletLength)
                this.ballisticCoefficient = ParamSetByUser(currentValue = bulletBallisticCoefficientValue)
                // The profile is kept only as the unit of a ParamSetByUser.
                this.ballisticProfile = ParamSetByUser(bulletProfile)
                this.weight = ParamSetByUser(Unit.GRAIN, weight)
            }
            result.add(info)
        }

        return result.sortedBy { it.manufacturer }
        } finally {
            reader.close()
        }
    }
}
