/*
 * A base factory that builds device setting items. Each item is tied to a named device command and
 * sends changes through the shared CommandSender. Subclasses choose which items to offer and
 * supply the allowed values, and most items are enum choices built through createItem.
 */
package com.ixtabex.app.flow.settings

import android.content.Context
import com.ixtabex.app.R
import com.ixtabex.app.flow.viewfinder.command.CommandSender
import com.ixtabex.app.flow.viewfinder.command.CommandTemplate

open class SettingsItemFactory(private val commandPoster: CommandSender, context: Context) {
    private val appContext = context.applicationContext!!

    protected fun shutterModeItem(allowedModes: List<EnumValue>) = createItem(R.string.Settings_ShutterMode, allowedModes, "ModeShutter")

    protected fun languageItem(languages: List<EnumValue>) = createItem(R.string.Settings_Language, languages, "Language")

    /**
     * This builds the same kind of EnumSetting as createItem, written out directly.
     */
    protected fun unitsItem(allowedUnits: List<EnumValue>) = EnumSetting(R.string.Settings_Units, allowedUnits, CommandTemplate("Units"), commandPoster)

    private fun createItem(nameRes: Int, allowedModes: List<EnumValue>, command: String): SettingItem = EnumSetting(nameRes, allowedModes, CommandTemplate(command), commandPoster)

    /**
     * Offers the three PresetOptions presets in the order A, B, C.
     */
    protected fun createFormatItem() = ProfileSetting(listOf(
        PresetOptions.presetA(), PresetOptions.presetB(), PresetOptions.presetC()), commandPoster)

    /**
     * Holds four auto-power-off choices in display order, for subclasses to pass to
     * autoPowerOffItem.
     */
    protected val options = listOf(
        AutoPowerOffOptions.oneMinute(),
        AutoPowerOffOptions.threeMinutes(),
        AutoPowerOffOptions.fiveMinutes(),
        AutoPowerOffOptions.off())

    protected fun autoPowerOffItem(options: List<EnumValue>) = createItem(R.string.Settings_AutoPowerOff, options, "AutoOff")

    /**
     * Unlike the enum items, this is a boolean switch whose CommandTemplate takes a second string
     * argument.
     */
    protected fun blockageItem() = BooleanSettingItem(R.string.Settings_Blockage, CommandTemplate("GunAngle", "enableGunAngle?newValue="), commandPoster)
}
