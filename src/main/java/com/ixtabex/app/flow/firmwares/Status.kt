/*
 * Base type whose subclasses must render themselves as a Gson JsonObject.
 */
package com.ixtabex.app.flow.firmwares

import com.google.gson.JsonObject

abstract class Status {
    abstract fun toJson(): JsonObject
}
