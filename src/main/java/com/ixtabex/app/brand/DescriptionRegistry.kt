/*
 * Merges several DescriptionSource and DescriptionProvider instances behind one interface. It asks
 * each one in the order it was added and returns the first non-null answer. An sku lookup that
 * finds nothing retries once with the default sku "0", so a missing device or image resolves to
 * the default's entry when one exists. refresh passes on to every describer and provider.
 */
package com.ixtabex.app.brand

import android.content.Context
import android.graphics.Bitmap

class DescriptionRegistry : DescriptionSource, NameMatcher {

    private val describers: MutableList<DescriptionSource> = mutableListOf()
    private val providers: MutableList<DescriptionProvider> = mutableListOf()
    private val defaultSku = "0"

    /**
     * The empty check keeps "" from matching when some describer reports "" as a name, because
     * "".contains("") is true.
     */
    override fun matches(name: String): Boolean {
        return name.isNotEmpty() && matchesName(name)
    }

    override fun refresh() {
        describers.forEach { it.refresh() }
        providers.forEach { it.reset() }
    }

    /**
     * Gives the union of all describers' names in first-seen order; distinct drops names reported
     * by more than one describer.
     */
    override fun getNames(): List<String> {
        val names = mutableListOf<String>()
        describers.forEach {
            names.addAll(it.getNames())
        }
        return names.distinct()
    }

    fun addDescriber(describer: DescriptionSource) {
        describers.add(describer)
    }

    fun addProvider(descriptionProvider: DescriptionProvider) {
        providers.add(descriptionProvider)
    }

    /**
     * Duplicates are kept here, unlike getNames, so a device reported by two describers appears
     * twice.
     */
    override fun listDevices(): List<DeviceDescription> {
        val devices = mutableListOf<DeviceDescription>()
        describers.forEach { describer ->
            devices.addAll(describer.listDevices())
        }
        return devices
    }

    /**
     * Each registered name is tested as a substring of the given name; for example, names ["Cam"]
     * match "Cam Pro 2" but not "Ca".
     */
    private fun matchesName(name: String): Boolean =
        getNames().any { name.contains(it) }

    /**
     * A failing provider is skipped. For sku "7" with no image, the call recurses once with "0";
     * for "0" itself it returns null, which ends the recursion.
     */
    fun loadPlaceholder(context: Context, sku: String): Bitmap? {
        providers.forEach {
            try {
                it.loadPlaceholder(context, sku)?.let { bitmap ->
                    return bitmap
                }
            } catch (_: RuntimeException) { }
        }
        return if (sku == defaultSku) null else loadPlaceholder(context, defaultSku)
    }

    /**
     * Exceptions from describers are not caught here. For example, findDevice("42") with no match
     * becomes findDevice("0", true), which returns a match or null.
     */
    override fun findDevice(sku: String?, exact: Boolean): DeviceDescription? {
        describers.forEach {
            // Called without exact, so each describer gets its default of false.
            val description = it.findDevice(sku)
            if (description != null) {
                return description
            }
        }
        // Falls back once to the description of the default sku.
        return if (exact) null else findDevice(defaultSku, true)
    }

    /**
     * A describer that throws is skipped and the next is tried; there is no default-sku fallback,
     * so no match gives null.
     */
    override fun findBrand(brand: DeviceDescription?): Brand? {
        describers.forEach {
            try {
                val findBrand = it.findBrand(brand)
                if (findBrand != null) {
                    return findBrand
                }
            } catch (_: RuntimeException) { }
        }
        return null
    }

    /**
     * Follows the same provider order and single "0" fallback as loadPlaceholder.
     */
    fun loadIcon(context: Context, sku: String): Bitmap? {
        providers.forEach {
            try {
                it.loadIcon(context, sku)
                    ?.let { bitmap ->
                        return bitmap
                    }
            } catch (_: RuntimeException) { }
        }
        return if (sku == defaultSku) null else loadIcon(context, defaultSku)
    }

    /**
     * The locale is kept on the fallback: a missing label for sku "5" in "de" retries as sku "0"
     * in "de".
     */
    fun loadLabel(context: Context, sku: String, locale: String): String? {
        providers.forEach {
            try {
                it.loadLabel(context, sku, locale)
                    ?.let { label ->
                        return label
                    }
            } catch (_: RuntimeException) { }
        }
        return if (sku == defaultSku) null else loadLabel(context, defaultSku, locale)
    }
}
