/*
 * Turns the raw four-value calculation array into named distance, elevation, windage and validity
 * fields.
 */
package com.ixtabex.app.flow.ballistic.model

class BCResult private constructor(
    val distance: Double,
    val elevation: Double,
    val windage: Double,
    val isValid: Boolean
) {

    companion object {
        //    BCResult Attribute Numbering
        //    0 - Distance
        //    1 - Elevation
        //    2 - Windage
        //    3 - Valid (1 when valid)
        fun getWrappedResult(array: DoubleArray): BCResult {
            val distance = array[0]
            val elevation = array[1]
            val windage = array[2]
            // Validity rounds the fourth value first, so 0.9 and 1.4 count as valid, while 0 and 2
            // do not.
            val valid = Math.round(array[3]) == 1L
            return BCResult(distance, elevation, windage, valid)
        }
    }
}
