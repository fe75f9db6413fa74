/*
 * Implemented by types that expose the SoftVersion they refer to.
 */
package com.ixtabex.app.flow.firmwares

import com.ixtabex.app.flow.device.api2.model.SoftVersion

interface Versioned {
    val version: SoftVersion
}
