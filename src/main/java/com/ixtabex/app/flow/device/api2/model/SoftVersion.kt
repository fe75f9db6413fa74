/*
 * Holds a dotted software version and packs it into one comparable integer code, which can be
 * decoded back with withCode.
 */
package com.ixtabex.app.flow.device.api2.model

import java.io.Serializable

class SoftVersion(
    val major: Int,
    private val minor: Int,
    private val patch: Int,
    private val suffix: String?
) : Serializable {

    /**
     * For example, 2.5.17 gives 2*100000 + 5*1000 + 17 = 205017; this layout holds only while
     * minor < 100 and patch < 1000.
     */
    val code: Int = major * 100000 + minor * 1000 + patch

    override fun toString(): String {
        // Pads patch to three digits, so 2.5.7 prints as 2.5.007, and leaves out the suffix.
        return "%d.%d.%03d".format(major, minor, patch)
    }

    /**
     * Reverses the code layout, so 205017 becomes 2, 5 and 17, and keeps this instance's suffix.
     */
    fun withCode(code: Int): SoftVersion {
        val major = code / 100000
        val minor = (code % 100000) / 1000
        val patch = code % 1000
        return SoftVersion(major, minor, patch, suffix)
    }

    companion object {
        /**
         * Fewer than three parts throws an index error, and a non-numeric part throws
         * NumberFormatException; "2.5.17.beta" sets suffix "beta", and without a fourth part the
         * suffix is null.
         */
        fun parse(input: String): SoftVersion {
            val parts = input.split(delimiters = *arrayOf("."))
            val major = parts[0].toInt()
            val minor = parts[1].toInt()
            val patch = parts[2].toInt()
            val suffix = try {
                parts[3]
            } catch (e: Exception) {
                null
            }
            return SoftVersion(major, minor, patch, suffix)

        }
    }
}
