/*
 * Builds the JSON object of fallback camera settings and decides, from a device's SKU and a flag,
 * whether settings are supported. Callers use the companion functions directly. getDefaultSettings
 * builds a new object on every call, so a caller can edit the result without affecting later
 * calls. The nested Profile object comes from a separate helper.
 */
package com.ixtabex.app.flow.viewfinder.command

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixtabex.app.flow.device.api2.DeviceEssential
import com.ixtabex.app.flow.settings.DateTimeConfig
import com.ixtabex.app.flow.viewfinder.parameter.SkuCatalog

class CameraDefaults {

  companion object DefaultsCompanion {

    fun getDefaultSettings() = createDefaultSettings()

    /**
     * Properties are added in a fixed order with literal values. PiP, LCD, DateTime and TimeFormat
     * are stored as JSON strings and the rest as numbers, so readers must use the matching getter.
     */
    private fun createDefaultSettings(): JsonObject {
      val defaultSettings = JsonObject()
      defaultSettings.addProperty("RecMode", 0)
      defaultSettings.addProperty("RecStatus", 0)
      defaultSettings.addProperty("Battery", 42)
      defaultSettings.addProperty("Contrast", 7)
      defaultSettings.addProperty("Brightness", 13)
      defaultSettings.addProperty("Palette", 1)
      defaultSettings.addProperty("Mode", 2)
      defaultSettings.addProperty("IR", 0)

      defaultSettings.add("Profile", createProfileSettings())
      defaultSettings.addProperty("ReticleType", 0)
      defaultSettings.addProperty("ReticleColor", 1)
      defaultSettings.addProperty("ReticleBrightness", 4)
      defaultSettings.addProperty("Zoom", 2000)
      defaultSettings.addProperty("PiP", "0")
      defaultSettings.addProperty("LCD", "0")
      defaultSettings.addProperty("Language", 2)
      defaultSettings.addProperty("Units", 1)
      defaultSettings.addProperty("ModeShutter", 0)
      defaultSettings.addProperty("AutoOff", 3)
      defaultSettings.addProperty("GunAngle", 1)
      defaultSettings.addProperty("DateTime", "2016-07-25 08:23:45")
      defaultSettings.addProperty("TimeFormat", "0")
      // Stamps the arrival time last, after every property is set.
      DateTimeConfig.stampArrival(defaultSettings)
      return defaultSettings
    }

    /**
     * Sets Index 1 and SelectedDistance -1, and fills Distances from the range 1..10, giving ten
     * entries [1, 2, ..., 10].
     */
    private fun createProfileSettings(): JsonObject {
      val profile = JsonObject()
      profile.addProperty("Index", 1)
      profile.addProperty("SelectedDistance", -1)
      val distances = JsonArray()
      for (distance in 1..10) {
        distances.add(distance)
      }
      profile.add("Distances", distances)
      return profile
    }

    /**
     * True only when the SKU is in neither SkuCatalog exclusion list and isNew3Disabled is false.
     * For example, a SKU on neither list with the flag set still yields false.
     */
    fun isSettingsSupported(essential: DeviceEssential, isNew3Disabled: Boolean): Boolean {
      return !SkuCatalog.excludedSkus().contains(essential.sku) && !SkuCatalog.additionalExcludedSkus().contains(essential.sku) && !isNew3Disabled
    }
  }
}
