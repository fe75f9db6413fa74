/*
 * Integer setting shown as a slider, whose value is stored under the command template's key in the
 * shared JSON config. Validation delegates to ParameterValidator.isInRange with the slider bounds
 * and the default, and the display text is the stored value passed through valueModifier. setValue
 * stores the value, sends the prefixed command and refreshes the view. setConfig only pushes the
 * value into a slider that already exists.
 */
package com.ixtabex.app.flow.viewfinder.parameter

import android.content.Context
import android.content.res.Resources
import com.google.gson.JsonObject
import com.ixtabex.app.flow.viewfinder.command.CommandSender
import com.ixtabex.app.flow.viewfinder.command.CommandTemplate
import com.ixtabex.app.util.getInt

/**
 * Parameter acting as numeric slider limited by borders
 */
class SliderParameter(
    titleRes: Int,
    iconRes: Int,
    private val sliderMin: Int,
    private val sliderMax: Int,
    private val commandHelper: CommandTemplate,
    private val commandPoster: CommandSender,
    val defaultValue: Int,
    private val valueModifier: ValueModifier) : BaseParameter2(titleRes, iconRes) {


  private val configKey = commandHelper.key

  val max
    get() = sliderMax

  val min
    get() = sliderMin

  /**
   * Throws before setConfig has run, because of the non-null assertion.
   */
  val value
    get() = config!!.getInt(commandHelper.key)

  override val name
    get() = configKey


  override fun getDisplayText(context: Context, resources: Resources) = valueModifier.modify(value).toString()

  override fun validate(config: JsonObject) =
      ParameterValidator.isInRange(commandHelper.key, config, sliderMin, sliderMax, defaultValue)

  override fun createResource() = SliderRepresenter()

  override fun setConfig(config: JsonObject) {
    super.setConfig(config)
    if (isEnabledByCondition() && hasResource()) {
      (resource as SliderRepresenter).setProgressValue(value)
    }
  }

  fun setValue(newValue: Int) {
    // With no config yet, nothing is stored, but the command is still sent.
    config?.addProperty(commandHelper.key, newValue)
    commandPoster.sendCommand(commandHelper.commandPrefix + newValue)
    refreshView()
  }
}
