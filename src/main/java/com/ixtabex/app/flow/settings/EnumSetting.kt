package com.ixtabex.app.flow.settings

import com.google.gson.JsonObject
import com.ixtabex.app.flow.viewfinder.command.CommandSender
import com.ixtabex.app.flow.viewfinder.command.CommandTemplate
import com.ixtabex.app.flow.viewfinder.parameter.NestedConfigKey
import com.ixtabex.app.util.AppLogger

/**
 * An enum setting for values that correspond to more human readable labels.
 * The value in the list of [values] will represent what is sent back in [setValue],
 * and the label will provide a user facing string value.
 */
open class EnumSetting(
    val paramId: Int,
    val values: List<EnumValue>,
    private val commandHelper: CommandTemplate,
    private val commandPoster: CommandSender,
    key1: String = commandHelper.key,
    valueKey: String? = null
) : SettingItem() {

    /**
     * Key from the provided command helper, returned as this setting's name.
     */
    private val prefKey = commandHelper.key

    /**
     * Parameter reader, allowing for possible use of nested configs.
     */
    private val parameter = NestedConfigKey(key1, valueKey)

    /**
     * The name always comes from commandHelper.key, even when key1 reads the value from a
     * different config key.
     */
    override val name: String
        get() = prefKey

    fun getSelectedValue(): Int {
        return parameter.readValue(config)
    }

    override fun createRenderer(): EnumRepresenter {
        return EnumRepresenter(commandHelper.key)
    }

    override fun onConfigChanged() {
        // This relies on renderer being the one from createRenderer; any other type fails the
        // cast.
        val repr = renderer as EnumRepresenter
        repr.refreshSelection()
    }

    fun setValue(value: Int) {
        parameter.writeValue(config, value)
        // The config is updated locally first, then the command is sent as commandPrefix followed
        // by the decimal value, for example the prefix plus "3".
        commandPoster.sendCommand(commandHelper.commandPrefix + value)
    }

    /**
     * Ensure that the value from the specified config is found in [values].
     */
    override fun validate(config: JsonObject): Boolean {
        try {
            val value = parameter.readValue(config)
            // An empty values list, a value not listed, or a read that throws (which is logged)
            // all make validation return false.
            if (values.isNotEmpty()) {
                return values.find { it.value == value } != null
            }
        } catch (e: Exception) {
            AppLogger.YKN.logException(e)
        }

        return false
    }
}
