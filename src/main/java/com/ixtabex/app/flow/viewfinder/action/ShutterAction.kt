/*
 * Sends the literal command "shutter" through the CommandSender on each trigger; it keeps no
 * state, accepts any config, and refreshes ShutterRepresenter whenever config is set.
 */
package com.ixtabex.app.flow.viewfinder.action

import com.google.gson.JsonObject
import com.ixtabex.app.flow.viewfinder.command.CommandSender
import com.ixtabex.app.flow.viewfinder.parameter.ViewBindingParameter

class ShutterAction(commandPoster: CommandSender) : Action(commandPoster) {

    override val name: String = "ShutterAction"

    override fun setConfig(config: JsonObject) {
        super.setConfig(config)

        resource.updateWith(this)
    }

    override fun createResource(): ViewBindingParameter {
        return ShutterRepresenter()
    }

    fun triggerShutter() {
        commandPoster.sendCommand("shutter")
    }

    override fun validate(config: JsonObject): Boolean {
        return true
    }
}
