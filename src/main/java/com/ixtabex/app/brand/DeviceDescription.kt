/*
 * Holds the identity of one device model (sku, display name, brand id), read from JSON through
 * CONVERTER or passed in directly. It also builds the list of parameter rules for that model.
 * Parameters, actions and settings each pick a source: embedded parameters carried by DeviceInfo
 * go through the embedded parsers, and otherwise the built-in tables for this sku and software
 * version are used. collectParameters builds all three on one CommandSender created over a
 * StubCommander, which only logs each command and answers "ok".
 */
package com.ixtabex.app.brand

import android.content.Context
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.ixtabex.app.fake.device.StubCommander
import com.ixtabex.app.flow.device.api2.model.SoftVersion
import com.ixtabex.app.flow.device.api2.network.DeviceInfo
import com.ixtabex.app.flow.device.api2.network.EmbeddedParamsParser
import com.ixtabex.app.flow.settings.ParamSettingsFactory
import com.ixtabex.app.flow.settings.ParameterSettingsFactory
import com.ixtabex.app.flow.settings.SettingItem
import com.ixtabex.app.flow.viewfinder.action.Action
import com.ixtabex.app.flow.viewfinder.command.CommandSender
import com.ixtabex.app.flow.viewfinder.parameter.BaseParameter2
import com.ixtabex.app.flow.viewfinder.parameter.ParameterValidator
import com.ixtabex.app.flow.viewfinder.parameter.ZoomParameterProvider
import com.ixtabex.app.util.CollectionConverter
import com.ixtabex.app.util.getInt
import com.ixtabex.app.util.getString

class DeviceDescription {

    val sku: String
    val brandId: Int
    val deviceName: String

    constructor(sku: String, deviceName: String, brandId: Int) {
        this.sku = sku
        this.deviceName = deviceName
        this.brandId = brandId
    }

    /**
     * Expects {"sku": ..., "name": ..., "brand": {"id": ...}}; a "brand" value that is not an
     * object makes asJsonObject throw.
     */
    private constructor(jsonObject: JsonObject) {
        sku = jsonObject.getString(SKU_FIELD)
        deviceName = jsonObject.getString(NAME_FIELD)
        brandId = jsonObject[BRAND_FIELD].asJsonObject.getInt(ID_FIELD)
    }

    /**
     * Keeps the brand but swaps in the demo sku. For example, "Cam X" becomes "Cam X (Demo)" with
     * sku "100500", the same sku StubDevice reports.
     */
    fun asDemo(): DeviceDescription =
        DeviceDescription(DEMO_SKU, "$deviceName $DEMO_SUFFIX", brandId)

    fun collectParameters(
        context: Context,
        softVersion: SoftVersion,
        deviceInfo: DeviceInfo,
    ): List<ParameterValidator.ParameterRule> {
        // One sender is shared, so parameters, actions and settings all send through the same stub
        // translator.
        val zoomParameterProvider = CommandSender(StubCommander())
        val parameters = getParameters(
            context,
            zoomParameterProvider,
            softVersion,
            deviceInfo,
        )

        val actions = getActions(
            context,
            zoomParameterProvider,
            softVersion,
            deviceInfo,
        )

        val settings = getSettings(
            zoomParameterProvider,
            context,
            softVersion,
            deviceInfo.parameters,
        )

        // Results come in a fixed order (parameters, then actions, then settings) in a new list on
        // every call.
        return ArrayList<ParameterValidator.ParameterRule>().apply {
            addAll(parameters)
            addAll(actions)
            addAll(settings)
        }
    }

    /**
     * A null info or a null info.parameters both select the built-in tables for this sku. With
     * embedded data, the parser gets info.sku rather than this description's sku.
     */
    fun getParameters(
        context: Context,
        poster: CommandSender,
        softVersion: SoftVersion,
        info: DeviceInfo?,
    ): List<BaseParameter2> {
        return if (info == null || info.parameters == null) {
            ZoomParameterProvider(poster).parametersFor(sku, softVersion, context)
        } else {
            EmbeddedParamsParser(context, poster)
                .buildParams(info.parameters, info.zoom, info.sku)
        }
    }

    /**
     * deviceInfo cannot be null here, unlike getParameters; embedded actions are built from its
     * parameters and commands.
     */
    fun getActions(
        context: Context,
        poster: CommandSender,
        version: SoftVersion,
        deviceInfo: DeviceInfo,
    ): List<Action> {
        return if (deviceInfo.parameters == null) {
            ZoomParameterProvider(poster).actionsFor(sku, version, context)
        } else {
            EmbeddedParamsParser(context, poster).buildActions(deviceInfo.parameters, deviceInfo.commands)
        }
    }

    /**
     * Receives only the parameters object; null selects the built-in settings for this sku and
     * version.
     */
    private fun getSettings(
        poster: CommandSender,
        context: Context,
        version: SoftVersion,
        params: JsonObject?
    ): List<SettingItem> {
        return if (params == null) {
            ParameterSettingsFactory(poster, context).itemsForSku(sku, version)
        } else {
            ParamSettingsFactory(poster, context).parseEmbedded(params)
        }
    }

    /**
     * Example: sku "12", brand 3 and name "Cam" give "sku: 12, brandId: 3, deviceName: Cam".
     */
    override fun toString(): String = buildString {
        append("sku: ").append(sku)
        append(", brandId: ").append(brandId)
        append(", deviceName: ").append(deviceName)
    }

    companion object {

        private const val DEMO_SKU = "100500"
        private const val DEMO_SUFFIX = "(Demo)"
        private const val SKU_FIELD = "sku"
        private const val NAME_FIELD = "name"
        private const val BRAND_FIELD = "brand"
        private const val ID_FIELD = "id"
        val CONVERTER: CollectionConverter.Converter<JsonElement, DeviceDescription> = DeviceConverter
    }

    /**
     * A non-object element makes asJsonObject throw IllegalStateException before the constructor
     * runs.
     */
    private object DeviceConverter : CollectionConverter.Converter<JsonElement, DeviceDescription> {
        override fun convert(item: JsonElement): DeviceDescription = DeviceDescription(item.asJsonObject)
    }
}
