package com.ixtabex.app.flow.settings

import com.google.gson.JsonObject

object ParamsComparator {

    /**
     * Equality is by serialized JSON text, so member order counts. remove("RecTime") runs on both
     * objects first.
     */
    fun areParamsEqual(currentParams: JsonObject, newParams: JsonObject): Boolean {
        currentParams.remove("RecTime")
        newParams.remove("RecTime")
        return currentParams.toString() == newParams.toString()
    }
}
