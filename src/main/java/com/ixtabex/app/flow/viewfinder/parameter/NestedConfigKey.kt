package com.ixtabex.app.flow.viewfinder.parameter

import com.google.gson.JsonObject
import com.ixtabex.app.util.getInt

/**
 * Helper extracting values from specified queries
 */
class NestedConfigKey(private val firstKey: String, private val secondKey: String?) {

  /**
   * Writes value to [config] using [firstKey] and [secondKey]
   */
  fun writeValue(config: JsonObject, value: Int) {
    // With no secondKey the value sits at top level. Otherwise firstKey must name an existing
    // nested object, or Gson's getAsJsonObject fails.
    if (secondKey == null) {
      config.addProperty(firstKey, value)
    } else {
      config.getAsJsonObject(firstKey).addProperty(secondKey, value)
    }
  }

  /**
   * Reads value from [config] using [firstKey] and [secondKey]
   */
  fun readValue(config: JsonObject): Int {
    return if (secondKey == null) {
      config.getInt(firstKey)
    } else {
      config.getAsJsonObject(firstKey).getInt(secondKey)
    }
  }
}
