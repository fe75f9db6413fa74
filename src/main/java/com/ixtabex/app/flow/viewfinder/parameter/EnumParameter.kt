/*
 * Single-choice parameter whose value is read from and written to the config through
 * NestedConfigKey. When a config is set, the view is redrawn first, and then the representer page
 * for the current value is selected. Picking a different item writes its value into the config,
 * sends a command and redraws the view. The text for the current value is found by matching it
 * against values.
 */
package com.ixtabex.app.flow.viewfinder.parameter

import android.content.Context
import android.content.res.Resources

import com.google.gson.JsonObject
import com.ixtabex.app.BuildFlags
import com.ixtabex.app.flow.viewfinder.command.CommandSender
import com.ixtabex.app.flow.viewfinder.command.CommandTemplate
import com.ixtabex.app.util.AppLogger
import com.ixtabex.app.util.ParamErrorLogger

/**
 * Radio-style parameter whose config value must be one of values; picking an item stores it
 * and sends commandPrefix followed by the value.
 */
open class EnumParameter(
    titleRes: Int,
    iconRes: Int,
    open val values: List<ParameterValue>,
    private val commandHelper: CommandTemplate,
    private val commandPoster: CommandSender,
    key1: String = commandHelper.key,
    secondKey: String? = null
) : BaseParameter2(titleRes, iconRes),
    MultiRadioPagerAdapter.ItemSelectionListener {

    /**
     * Always the command key, even when key1 stores the value under another key.
     */
    override val name: String = commandHelper.key
    protected val valueStore = NestedConfigKey(key1, secondKey)
    override fun setConfig(config: JsonObject) {
        super.setConfig(config)
        // Runs after the redraw in super; currentValue needs the config set just now.
        updateRepresenter()
    }

    /**
     * The cast relies on createResource returning an EnumRepresenter.
     */
    protected open fun updateRepresenter() {
        if (isEnabledByCondition() && hasResource()) {
            (resource as EnumRepresenter).selectPage(currentValue)
        }
    }

    /**
     * config!! throws if read before the first setConfig.
     */
    val currentValue: Int
        get() = valueStore.readValue(config!!)

    /**
     * A value outside values, or one that cannot be read, rejects the config instead of
     * throwing.
     */
    override fun validate(config: JsonObject): Boolean {
        return try {
            val value = valueStore.readValue(config)
            values.any { it.value == value }
        } catch (ex: Exception) {
            AppLogger.YKN.logException(ex)
            false
        }
    }

    override fun createResource(): EnumRepresenter {
        return EnumRepresenter()
    }

    override fun onItemSelected(item: MultiRadioPagerAdapter.DisplayingItem) {
        item as ParameterValue
        // Picking the current value again writes nothing and sends no command.
        if (this.currentValue != item.value) {
            config?.let {
                valueStore.writeValue(it, item.value)
            }
            // With value 2000 the command is the prefix followed by "2000".
            commandPoster.sendCommand(commandHelper.commandPrefix + item.value)
            // Redraws after the write, so the text shows the new value.
            refreshView()
        }
    }

    override fun onClearSelection() {
        /*NO OP*/
    }

    override fun getDisplayText(context: Context, resources: Resources): String {
        val currentValue = currentValue
        val currentParamValue = values.find { it.value == currentValue }
        // A value not found in values falls back to its number as text; a label takes priority
        // over the title string.
        return when {
            currentParamValue == null -> {
                ParamErrorLogger.logParamError(
                    context,
                    "Strange value of parameter: ${commandHelper.key}, currentValue = $currentValue"
                )
                // In demo mode an unknown value throws instead of falling back.
                if (BuildFlags.isDemoMode) throw RuntimeException("Strange value of parameter: ${commandHelper.key}, currentValue = $currentValue")
                currentValue.toString()
            }

            currentParamValue.label != null -> {
                currentParamValue.label
            }

            else -> resources.getString(currentParamValue.title)
        }
    }
}
