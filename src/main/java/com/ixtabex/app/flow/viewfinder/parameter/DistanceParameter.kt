/*
 * Enum parameter for the selected distance whose options come from the config's Profile.Distances
 * array rather than from a fixed list. updateRepresenter rebuilds that list and refreshes the
 * bound view only if one already exists. validate accepts an unset value of -1 or a value matching
 * one of the current options, and getDisplayText shows -1 as a placeholder string.
 */
package com.ixtabex.app.flow.viewfinder.parameter

import android.content.Context
import android.content.res.Resources
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixtabex.app.R
import com.ixtabex.app.flow.viewfinder.command.CommandSender
import com.ixtabex.app.flow.viewfinder.command.CommandTemplate
import com.ixtabex.app.util.AppLogger
import java.util.Collections

class DistanceParameter(commandPoster: CommandSender) : EnumParameter(
        R.string.Viewfinder_Parameters_Distance, R.drawable.ic_visor_parameter_distances_vector_proxy,
        Collections.emptyList(), CommandTemplate("SelectedDistance"), commandPoster,
        "Profile", "SelectedDistance") {

    private var distances: List<ParameterValue> = Collections.emptyList()

    override val values: List<ParameterValue>
        get() = distances

    override fun updateRepresenter() {
        // Throws if setConfig has not been called yet.
        val config = config!!
        val distances = config.getAsJsonObject("Profile").getAsJsonArray("Distances")
        this.distances = parseDistances(distances)
        if (hasResource()) {
            resource.updateWith(this)
        }
    }

    override fun validate(config: JsonObject): Boolean {
        try {
            // -1 stands for no distance selected and is accepted without checking the options.
            val value = valueStore.readValue(config)

            if (value != -1) {
                // Stores this config before matching against values, which hold whatever distances
                // were last parsed.
                setConfig(config)
                if (values.isNotEmpty()) {
                    for (item in values) {
                        if (item.id == value) {
                            return true
                        }
                    }
                }

                return false
            }

            return true
        } catch (ex: Exception) {
            // Any read or parse failure is logged and treated as invalid.
            AppLogger.YKN.logException(ex)
        }

        return false
    }

    override fun getDisplayText(context: Context, resources: Resources): String {
        val value = currentValue
        return if (value == -1) {
            resources.getString(R.string.Viewfinder_Parameters_Distance_NoValue)
        } else {
            value.toString()
        }
    }

    /**
     * Each entry's integer is both the option id and its label, e.g. [100, 300] yields ids 100 and
     * 300 shown as "100" and "300"; the name resource is 0.
     */
    private fun parseDistances(distances: JsonArray): List<ParameterValue> {
        return distances.asSequence()
                .map {
                    val distance = it.asInt
                    ParameterValue(0, R.drawable.ic_visor_parameter_distances_vector_proxy, distance, distance.toString())
                }
                .toList()
    }

}
