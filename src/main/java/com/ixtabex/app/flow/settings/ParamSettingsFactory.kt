/*
 * Builds setting items from an embedded param JSON group. Each labelled entry is looked up in the
 * group, its "values" array is read as Ints, and the entry's delegate turns that list into a
 * SettingItem. Output order follows the entries list, not the JSON order, and labels absent from
 * the JSON produce no item.
 */
package com.ixtabex.app.flow.settings

import android.content.Context
import com.google.gson.JsonObject
import com.ixtabex.app.flow.viewfinder.command.CommandSender

/**
 * Factory to produce a list of SettingItems to represent various embedded params
 */
class ParamSettingsFactory(commandPoster: CommandSender, context: Context) :
    SettingsItemFactory(commandPoster, context) {

    /** Holder for an embedded param, associated with a name and factory delegate.
     */
    private class EnumParam(
        val label: String,
        val extractedItem: (List<Int>) -> SettingItem
    )

    /**
     * Stored so the entry delegates below can pass it to the items they create.
     */
    private val commandPoster = commandPoster

    /**
     * The order of this list fixes the order of the returned items.
     */
    private val entries = listOf(
        EnumParam("Profile") { values ->
            ProfileSetting(values.mapNotNull(::profileValue), commandPoster)
        },
        EnumParam("ModeShutter") { values ->
            shutterModeItem(values.mapNotNull(::modeShutterValue))
        },
        EnumParam("Units") { values ->
            unitsItem(values.mapNotNull(::unitsValue))
        },
        EnumParam("TimeFormat") {
            // TimeFormat and GunAngle ignore the parsed values and build fixed items.
            DateTimeSettingItem(commandPoster)
        },
        EnumParam("GunAngle") {
            blockageItem()
        },
        EnumParam("AutoOff") { values ->
            autoPowerOffItem(values.mapNotNull(::autoOffValue))
        },
        EnumParam("Language") { values ->
            languageItem(values.mapNotNull(::languageValue))
        }
    )

    /**
     * Parse the embedded param group into setting items.
     */
    fun parseEmbedded(embeddedSettings: JsonObject): List<SettingItem> {
        val paramSettingItems = mutableListOf<SettingItem>()

        entries.forEach { setting ->
            if (embeddedSettings.has(setting.label)) {
                // Each present label must map to an object holding a "values" array of Ints;
                // another shape makes these accessors throw.
                val profileJson = embeddedSettings[setting.label].asJsonObject
                val profileValuesJson = profileJson["values"]
                val profileValuesArray = profileValuesJson.asJsonArray
                val intList: MutableList<Int> = mutableListOf()
                for (i in 0 until profileValuesArray.size()) {
                    intList.add(profileValuesArray[i].asInt)
                }

                // For example, {"Units":{"values":[1,5]}} gives [1,5]; unitsValue turns 1 into
                // yards and 5 into null, so unitsItem receives only yards.
                paramSettingItems.add(setting.extractedItem(intList))
            }
        }

        return paramSettingItems
    }
}
