package com.ixtabex.app.flow.settings

import com.google.gson.JsonObject

object ParamsComparator {

    /**
     * Equality is by serialized JSON text, so member order counts. f("RecTime") runs on both
     * objects first.
     */
    fun areParamsEqual(currentParams: JsonObject, newParams: JsonObject): Boolean {
        currentParams.f("RecTime")
        newParams.f("RecTime")
        return currentParams.toString() == newParams.toString()
    }
}
