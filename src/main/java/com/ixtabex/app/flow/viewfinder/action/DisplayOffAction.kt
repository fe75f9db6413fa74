/*
 * Toggles the LCD flag kept in this action's config JSON. The flag reads as on only when its value
 * is "1". A toggle writes the flipped value back, sends the command prefix plus that value through
 * the CommandSender, and refreshes the representer.
 */
package com.ixtabex.app.flow.viewfinder.action

import com.google.gson.JsonObject
import com.ixtabex.app.flow.viewfinder.command.CommandSender
import com.ixtabex.app.flow.viewfinder.command.CommandTemplate
import com.ixtabex.app.flow.viewfinder.parameter.ParameterValidator
import com.ixtabex.app.util.getString

class DisplayOffAction(commandPoster: CommandSender) : Action(commandPoster) {

    override val name: String = "DisplayOff"

    private val displayCommand = CommandTemplate("LCD")

    /**
     * Refreshing here makes the representer show the state from each newly set config.
     */
    override fun setConfig(config: JsonObject) {
        super.setConfig(config)

        resource.updateWith(this)
    }

    override fun createResource(): DisplayOffRepresenter {
        return DisplayOffRepresenter()
    }

    fun isDisplayOn(): Boolean {
        return config!!.getString(displayCommand.key) == "1"
    }

    fun toggleDisplay() {
        val newValue = if (isDisplayOn()) "0" else "1"
        config!!.addProperty("LCD", newValue)

        val command = displayCommand.commandPrefix + newValue
        commandPoster.sendCommand(command)

        resource.updateWith(this)
    }

    override fun validate(config: JsonObject): Boolean {
        return ParameterValidator.isBooleanFlag("LCD", config)
    }
}
