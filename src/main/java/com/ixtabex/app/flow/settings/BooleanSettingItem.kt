/*
 * Holds one on/off device setting under its CommandTemplate key, storing it in config as "1" or
 * "0" and sending the matching command when it changes. Config changes reach its
 * BooleanRepresenter through onConfigChanged.
 */
package com.ixtabex.app.flow.settings

import com.google.gson.JsonObject
import com.ixtabex.app.flow.viewfinder.command.CommandSender
import com.ixtabex.app.flow.viewfinder.command.CommandTemplate
import com.ixtabex.app.flow.viewfinder.parameter.ParameterValidator
import com.ixtabex.app.util.getString

class BooleanSettingItem(
        val position: Int,
        private val commandHelper: CommandTemplate,
        private val commandPoster: CommandSender
) : SettingItem() {

    override val name = commandHelper.key

    override fun createRenderer(): PreferenceRenderer = BooleanRepresenter(commandHelper.key)

    override fun onConfigChanged() {
        (renderer as BooleanRepresenter).refresh()
    }

    fun isEnabled(): Boolean {
        val value = config.getString(commandHelper.key)
        // Only the exact string "1" counts as on; "0" or any other value reads as off.
        return value == "1"
    }

    fun setEnabled(enabled: Boolean) {
        val state = if (enabled) "1" else "0"
        // config is updated before the command goes out; with prefix P, enabling sends "P1".
        config.addProperty(commandHelper.key, state)
        commandPoster.sendCommand("${commandHelper.commandPrefix}$state")
    }

    override fun validate(config: JsonObject): Boolean {
        return ParameterValidator.isBooleanFlag(commandHelper.key, config)
    }
}
