/*
 * Predicate on the config JSON; when it returns false, BaseParameter2 disables the bound view.
 */
package com.ixtabex.app.flow.viewfinder.parameter

import com.google.gson.JsonObject

interface ParameterCondition {
    fun matches(config: JsonObject): Boolean
}
