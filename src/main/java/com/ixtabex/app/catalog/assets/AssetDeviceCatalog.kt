/*
 * Reads brand and device lists from JSON arrays in the app assets once, in the constructor, and
 * answers the DescriptionSource lookups from those in-memory lists. Both files go through
 * loadJsonList, which converts each array element with the type's converter and gives an empty
 * list on an IOException. The series names are a fixed list, and refresh does nothing because
 * nothing is reloaded after construction.
 */
package com.ixtabex.app.catalog.assets

import android.content.Context
import android.content.res.AssetManager
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.ixtabex.app.brand.Brand
import com.ixtabex.app.brand.DescriptionSource
import com.ixtabex.app.brand.DeviceDescription
import com.ixtabex.app.flow.files2.content.StreamUtils
import com.ixtabex.app.util.AppLogger
import com.ixtabex.app.util.CollectionConverter
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

class AssetDeviceCatalog(private val context: Context, demo: Boolean = false) : DescriptionSource {

    private val seriesNames = listOf(
        "Digiforce",
        "Trail",
        "Signal",
        "Ranger",
        "Mission",
        "Sightline",
        "Helion",
        "Lexion",
        "Photon",
        "Forward",
        "Vivid",
        "Digisight",
        "Accolade",
        "Axion",
        "Thermion",
        "Digex"
    )

    private val brands: List<Brand>

    /**
     * Outside demo mode this is the very list loaded from devices.json, so the demo copy added
     * below is appended after the real entries.
     */
    private val devices: MutableList<DeviceDescription>

    init {
        val assets = context.assets
        brands = loadJsonList(assets, "brands.json", Brand.CONVERTER)
        val loadedDevices = loadJsonList(assets, "devices.json", DeviceDescription.CONVERTER)
        // In demo mode only the demo copy of device 78093 is listed
        devices = if (demo) mutableListOf() else loadedDevices
        // Only the first device with this SKU is copied; if none exists, nothing is added and demo
        // mode ends up with an empty list.
        loadedDevices.find { it.sku == "78093" }?.let {
            devices.add(it.asDemo())
        }
    }

    override fun getNames(): List<String> {
        return seriesNames
    }

    override fun listDevices(): List<DeviceDescription> {
        return devices
    }

    override fun findDevice(sku: String?, exact: Boolean): DeviceDescription? {
        return sku?.let { devices.find { it.sku == sku } }
    }

    override fun findBrand(device: DeviceDescription?): Brand? {
        return device?.let {
            brands.find { it.id == device.brandId }
        }
    }

    override fun refresh() { }

    private fun <T> loadJsonList(
        manager: AssetManager,
        fileName: String,
        converter: CollectionConverter.Converter<JsonElement, T>
    ): MutableList<T> {
        // Declared outside the try so the finally block can close the stream, which is still null
        // when open fails.
        var inputStream: InputStream? = null
        return try {
            inputStream = manager.open(fileName)
            val jsonArray = JsonParser()
                .parse(InputStreamReader(inputStream))
                .asJsonArray
            CollectionConverter.convertAll(jsonArray, converter)
        } catch (e: IOException) {
            AppLogger.YKN.logException(e)
            mutableListOf()
        } finally {
            StreamUtils.closeQuietly(inputStream)
        }
    }
}
