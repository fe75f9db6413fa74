/*
 * Toggles the Sharpness flag kept in the config JSON the same way DisplayOffAction handles LCD. A
 * value of "1" means on, and a toggle stores the flipped value, sends the command prefix plus that
 * value through the CommandSender, and refreshes SharpnessRepresenter.
 */
package com.ixtabex.app.flow.viewfinder.action

import com.google.gson.JsonObject
import com.ixtabex.app.flow.viewfinder.command.CommandSender
import com.ixtabex.app.flow.viewfinder.command.CommandTemplate
import com.ixtabex.app.flow.viewfinder.parameter.ViewBindingParameter
import com.ixtabex.app.flow.viewfinder.parameter.ParameterValidator
import com.ixtabex.app.util.getString

class SharpnessAction(commandPoster: CommandSender) : Action(commandPoster) {

    override val name: String = "Sharpness"

    private val sharpnessCommand = CommandTemplate("Sharpness")

    override fun setConfig(config: JsonObject) {
        super.setConfig(config)

        resource.updateWith(this)
    }

    override fun createResource(): ViewBindingParameter {
        return SharpnessRepresenter()
    }

    /**
     * Requires setConfig to have run first, or config!! throws; any value other than "1" reads as
     * off.
     */
    fun isSharpnessOn(): Boolean {
        return config!!.getString(sharpnessCommand.key) == "1"
    }

    fun toggleSharpness() {
        val newValue = if (isSharpnessOn()) "0" else "1"
        // Config is updated before sending, so isSharpnessOn already reports the new state when
        // the representer refreshes.
        config!!.addProperty("Sharpness", newValue)

        val command = sharpnessCommand.commandPrefix + newValue
        commandPoster.sendCommand(command)

        resource.updateWith(this)
    }

    override fun validate(config: JsonObject): Boolean {
        return ParameterValidator.isBooleanFlag("Sharpness", config)
    }
}
