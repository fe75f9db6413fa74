package com.ixtabex.app.ballistic.input.picker

import com.ixtabex.app.ballistic.input.BcConstants

/**
 * Preference keys the value picker reads: the last muzzle velocity saved by the bullet step,
 * in m/s (min) or in ft/s (max), -1 when absent.
 */
object Constants {
    val BC_PICKER_LAST_MIN_RANGE_PREF = BcConstants.mpsKey()
    val BC_PICKER_LAST_MAX_RANGE_PREF = BcConstants.fpsKey()
}
