/*
 * Extends the zoom parameter with a second zoom range, pipConfig, that applies while
 * picture-in-picture is on, keyed by the "PiP" config entry. Validation first requires that entry
 * to pass ParameterValidator.isBooleanFlag. It then checks the config against pipConfig when the
 * entry is "1", and against the inherited zoom rules otherwise. setPipEnabled stores "1" or "0" in
 * the held config and sends the matching command.
 */
package com.ixtabex.app.flow.viewfinder.parameter

import com.google.gson.JsonObject
import com.ixtabex.app.flow.viewfinder.command.CommandSender
import com.ixtabex.app.flow.viewfinder.command.CommandTemplate
import com.ixtabex.app.util.getString

/**
 * Zoom parameter with aditional config for PIP
 */
class PipZoomParameter constructor(zoomConfig: ZoomRange, factor: Float,
                                         val pipConfig: ZoomRange,
                                         commandPoster: CommandSender) : ZoomParameter(
    zoomConfig, factor, commandPoster) {

  companion object {
    private fun isPipEnabledIn(config: JsonObject): Boolean {
      return config.getString("PiP") == "1"
    }
  }

  private val commandHelper: CommandTemplate = CommandTemplate("PiP")

  override fun validate(config: JsonObject): Boolean {
    return if (ParameterValidator.isBooleanFlag("PiP", config)) {
      if (isPipEnabledIn(config)) {
        validateConfig(config, pipConfig)
      } else {
        super.validate(config)
      }
    } else {
      false
    }
  }

  /**
   * Throws if no config has been set yet, because of the non-null assertion.
   */
  fun isPipEnabled() = isPipEnabledIn(config!!)

  override fun createResource(): ZoomRepresenter {
    return PipZoomRepresenter()
  }


  fun setPipEnabled(enabled: Boolean) {
    val value = if (enabled) "1" else "0"
    this.config!!.addProperty(commandHelper.key, value)
    commandPoster.sendCommand(commandHelper.commandPrefix + value)
  }

}
