/*
 * Maps raw device indices to ParameterValue entries. Reticle colors cover 0 to 10, and work modes
 * cover 0 to 3. Any other index gives null, so callers using mapNotNull drop unsupported values.
 */
package com.ixtabex.app.flow.device.api2.network

import com.ixtabex.app.flow.viewfinder.parameter.MarkerColorValues
import com.ixtabex.app.flow.viewfinder.parameter.ParameterValue
import com.ixtabex.app.flow.viewfinder.parameter.WorkModeValues

fun createPrimaryParam(markerColor: Int): ParameterValue? {
    return createPrimaryParamByIndex(markerColor)
}

fun createSecondaryParam(modeValue: Int): ParameterValue? {
    return createSecondaryParamByIndex(modeValue)
}

private fun createPrimaryParamByIndex(markerColor: Int): ParameterValue? {
    return when (markerColor) {
        // Each color receives its own index as its argument, keeping the device's number attached
        // to the value.
        0 -> MarkerColorValues.blackRed(0)
        1 -> MarkerColorValues.whiteRed(1)
        2 -> MarkerColorValues.blackGreen(2)
        3 -> MarkerColorValues.whiteGreen(3)
        4 -> MarkerColorValues.red(4)
        5 -> MarkerColorValues.green(5)
        6 -> MarkerColorValues.yellow(6)
        7 -> MarkerColorValues.blue(7)
        8 -> MarkerColorValues.orange(8)
        9 -> MarkerColorValues.blackWhite(9)
        10 -> MarkerColorValues.whiteBlack(10)
        else -> null
    }
}

private fun createSecondaryParamByIndex(modeValue: Int): ParameterValue? {
    return when (modeValue) {
        // Work mode values take no index argument, unlike marker colors.
        0 -> WorkModeValues.rocks()
        1 -> WorkModeValues.forest()
        2 -> WorkModeValues.identification()
        3 -> WorkModeValues.custom()
        else -> null
    }
}
