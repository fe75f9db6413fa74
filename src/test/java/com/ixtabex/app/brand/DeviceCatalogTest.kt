/*
 * Checks device lookup by SKU in the catalog reached through the application's component: names,
 * brands, icons, localized labels, placeholders and the matching of network names. Descriptions
 * saved through DeviceRepository change what the same lookups return until refresh() is called, so
 * the test that saves them ends by calling refresh and checking that the asset name is back.
 */
package com.ixtabex.app.brand

import android.graphics.Bitmap
import com.ixtabex.app.R
import com.ixtabex.app.description.DetailLocale
import com.ixtabex.app.description.DeviceRepository
import com.ixtabex.app.util.extensions.appComponent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.ixtabex.app.description.DeviceDescription as StoredDescription

/** The device catalog as the app joins it (Context.appComponent): stored descriptions first, then the assets. */
@RunWith(RobolectricTestRunner::class)
class DeviceCatalogTest {
    /**
     * Read through a getter on each access, so every use sees the application Robolectric set up
     * for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val registry get() = app.appComponent

    @Test
    fun aKnownSkuIsNamedAndPicturedFromTheAssets() {
        val device = registry.findDevice("78093")!!
        assertEquals("Model 78093", device.deviceName)
        assertEquals(1, registry.findBrand(device)!!.id)
        assertNotNull(registry.loadIcon(app, "78093"))
        // the demo copy of 78093 is listed too
        assertTrue(registry.listDevices().any { it.sku == "100500" && it.deviceName == "Model 78093 (Demo)" })
    }

    @Test
    fun anUnknownSkuFallsBackToTheDefaultDevice() {
        // With one argument an unknown SKU yields the default device, SKU "0". With true as the
        // second argument the same SKU yields null instead.
        val device = registry.findDevice("55555")!!
        assertEquals("0", device.sku)
        assertEquals("Unknown device", device.deviceName)
        assertNull(registry.findDevice("55555", true))
        assertEquals(app.getString(R.string.DeviceDetails_Description_0), registry.loadLabel(app, "55555", "en"))
        // Both placeholders are compared by content, since the two calls may return different
        // Bitmap objects.
        assertSameImage(registry.loadPlaceholder(app, "0")!!, registry.loadPlaceholder(app, "55555")!!)
    }

    @Test
    fun aStoredDescriptionWinsOverTheAssetsUntilRefreshed() {
        DeviceRepository().saveDescription(StoredDescription("78093", "Thermion Z50", 1, "http://x/78093.png",
                listOf(DetailLocale("de", "Beschreibung"), DetailLocale("en", "Description"))))
        assertEquals("Thermion Z50", registry.findDevice("78093")!!.deviceName)
        assertEquals("Description", registry.loadLabel(app, "78093", "en"))
        // There is no French entry, and the first entry in the saved list, the German one, is
        // returned.
        assertEquals("Beschreibung", registry.loadLabel(app, "78093", "fr"))
        // saving the same SKU again replaces it
        DeviceRepository().saveDescription(StoredDescription("78093", "Thermion Z60", 1, "", emptyList()))
        assertEquals(1, registry.listDevices().count { it.deviceName.startsWith("Thermion") })
        // An empty locale list gives an empty label, not the label from the assets.
        assertEquals("", registry.loadLabel(app, "78093", "en"))

        registry.refresh()
        assertEquals("Model 78093", registry.findDevice("78093")!!.deviceName)
    }

    @Test
    fun networkNamesMatchTheSeriesNamesAndStoredNames() {
        assertTrue(registry.matches("Thermion XM38-01234"))
        assertFalse(registry.matches("HomeWifi"))
        assertFalse(registry.matches(""))
        DeviceRepository().saveDescription(StoredDescription("90001", "Quantum Q19", 1, "", emptyList()))
        // Saving a description makes a network name built from the first word of the saved name
        // and its SKU match.
        assertTrue(registry.matches("Quantum 90001"))
    }

    private fun assertSameImage(expected: Bitmap, actual: Bitmap) = assertTrue(expected.sameAs(actual))
}
