/*
 * Checks the viewfinder's parameter rules as plain calls, with no device connected:
 * ParameterValidator's range and flag checks, a whole-device check against the rules of a sku, the
 * zoom segments that map seek-bar progress to raw zoom and back, and the sku lookup tables. Inputs
 * are one-property JsonObjects built by config or copies of CameraDefaults' settings, and each
 * result is asserted directly. The Robolectric runner supplies the Application that the validator
 * instance needs.
 */
package com.ixtabex.app.flow.viewfinder

import com.google.gson.JsonObject
import com.ixtabex.app.flow.device.api2.model.SoftVersion
import com.ixtabex.app.flow.device.api2.network.DeviceInfo
import com.ixtabex.app.flow.viewfinder.command.CameraDefaults
import com.ixtabex.app.flow.viewfinder.parameter.ParameterValidator
import com.ixtabex.app.flow.viewfinder.parameter.SkuCatalog
import com.ixtabex.app.flow.viewfinder.parameter.SkuFactorTable
import com.ixtabex.app.flow.viewfinder.parameter.ZoomParameter
import com.ixtabex.app.flow.viewfinder.parameter.ZoomRange
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the viewfinder's parameter controls rest on. */
@RunWith(RobolectricTestRunner::class)
class ParameterRulesTest {
    /**
     * Numbers stay JSON numbers and anything else is stored as its text, so the flag test below
     * passes "0" and "1" as strings.
     */
    private fun config(key: String, value: Any) = JsonObject().apply {
        if (value is Number) addProperty(key, value) else addProperty(key, value.toString())
    }

    @Test
    fun aRangeValueMustLieOnTheStepGridWithinItsBoundsButZoomIsNotChecked() {
        // Bounds 0..20 with step 5: 0, 10 and 20 sit on the grid and pass, 12 is off the grid, and
        // -5 and 25 lie outside the bounds.
        val inRange = { v: Int -> ParameterValidator.isInRange("Brightness", config("Brightness", v), 0, 20, 5) }
        assertTrue(inRange(0) && inRange(10) && inRange(20))
        assertFalse(inRange(12) || inRange(-5) || inRange(25))
        // A missing key fails, and with step 0 even 10, which lies inside the bounds, is rejected.
        assertFalse(ParameterValidator.isInRange("Brightness", JsonObject(), 0, 20, 5))
        assertFalse(ParameterValidator.isInRange("Brightness", config("Brightness", 10), 0, 20, 0))
        // Under the name "Zoom" the value 123456 passes, though it is above 8000 and off the 100
        // grid.
        assertTrue(ParameterValidator.isInRange("Zoom", config("Zoom", 123456), 1000, 8000, 100))
    }

    @Test
    fun aFlagIsOnlyTheText0Or1() {
        // Only the text "0" or "1" counts as a flag; "2", "true" and a missing key all fail.
        assertTrue(ParameterValidator.isBooleanFlag("LCD", config("LCD", "0")))
        assertTrue(ParameterValidator.isBooleanFlag("LCD", config("LCD", "1")))
        assertFalse(ParameterValidator.isBooleanFlag("LCD", config("LCD", "2")))
        assertFalse(ParameterValidator.isBooleanFlag("LCD", config("LCD", "true")))
        assertFalse(ParameterValidator.isBooleanFlag("LCD", JsonObject()))
    }

    @Test
    fun aDeviceIsValidWhenEveryParameterOfItsSkuAcceptsItsParams() {
        val validator = ParameterValidator(RuntimeEnvironment.getApplication())
        // DeviceInfo.parse returns a nullable result, hence the !!; only the sku differs between
        // the devices built here.
        val info = { sku: String -> DeviceInfo.parse("""{"sku":"$sku","serialNumber":"S1","softwareVersion":"3.2.5","hardwareVersion":"2"}""")!! }
        val version = SoftVersion.parse("3.2.5")
        val params = CameraDefaults.getDefaultSettings()
        assertTrue(validator.validateDevice(info("26391"), version, params))
        // deepCopy leaves the shared defaults untouched, so each assertion starts from the same
        // settings; Brightness 999 breaks the rules of sku 26391.
        assertFalse(validator.validateDevice(info("26391"), version, params.deepCopy().apply { addProperty("Brightness", 999) }))
        // An unknown sku falls back to the default description, which has no parameter rules.
        assertTrue(validator.validateDevice(info("99999"), version, params.deepCopy().apply { addProperty("Brightness", 999) }))
    }

    @Test
    fun zoomSegmentsShareOneWidthAndMapProgressToZoomAndBack() {
        // 1000..2000 has 10 steps, 2000..4000 has 20: both segments get 20 progress cells.
        val (low, high) = ZoomParameter.buildZoomRanges(ZoomRange(1000, 4000, 100, intArrayOf(2000)))
        // The low segment takes progress 0..19 and the high one 20..40, so no progress value
        // belongs to both; boundary 20 maps to 2000 in the high segment.
        assertEquals(listOf(0, 19, 20, 40), listOf(low.min, low.max, high.min, high.max))
        // Ten steps over twenty cells give two cells per step, so toRaw(1) still reads 1000 and
        // toRaw(19) reads 1900; the high segment has one cell per step, so 20 maps to 2000 and 40
        // to 4000.
        assertEquals(listOf(1000, 1000, 1900, 2000, 4000), listOf(low.toRaw(0), low.toRaw(1), low.toRaw(19), high.toRaw(20), high.toRaw(40)))
        // Going back, 1500 is five steps into the low segment, and five steps times two cells
        // gives 10.
        assertEquals(listOf(0, 10, 20, 40), listOf(low.toRange(1000), low.toRange(1500), high.toRange(2000), high.toRange(4000)))

        // The segments have 10, 20 and 40 steps; all take the widest, 40 cells, so they start at
        // 0, 40 and 80 and the last ends at 120.
        val three = ZoomParameter.buildZoomRanges(ZoomRange(1000, 8000, 100, intArrayOf(2000, 4000)))
        assertEquals(120, three.last().max)
        assertEquals(listOf(1000, 2000, 4000, 8000), listOf(three[0].toRaw(0), three[1].toRaw(40), three[2].toRaw(80), three[2].toRaw(120)))

        // With no split points there is one segment: 20 steps of 100 give 0..20, and cell 10 maps
        // to 2000 + 10 × 100 = 3000.
        val single = ZoomParameter.buildZoomRanges(ZoomRange(2000, 4000, 100, intArrayOf())).single()
        assertEquals(listOf(0, 20, 3000), listOf(single.min, single.max, single.toRaw(10)))
    }

    @Test
    fun skuTablesMatchExactCodesOnly() {
        // Codes must match exactly: a leading space or an unknown code yields the default factor
        // 1.0.
        assertEquals(4.5f, SkuFactorTable.getFactorForSku("26391"))
        assertEquals(4.5f, SkuFactorTable.getFactorForSku("76618X"))
        assertEquals(1.0f, SkuFactorTable.getFactorForSku(" 26391"))
        assertEquals(1.0f, SkuFactorTable.getFactorForSku("99999"))

        assertTrue(SkuCatalog.isSpecialSku("77391") && SkuCatalog.isSpecialSku("76501"))
        assertFalse(SkuCatalog.isSpecialSku("77403"))
        // 76512 counts as multi but is neither triple nor dual, so the multi check is not just the
        // union of the other two.
        assertTrue(SkuCatalog.isMultiSku("76512") && !SkuCatalog.isTripleSku("76512") && !SkuCatalog.isDualSku("76512"))
        assertTrue(SkuCatalog.isTripleSku("76518") && !SkuCatalog.isTripleSku("76517"))
        val combined = SkuCatalog.combinedSkus
        // combinedSkus keeps an order whose first entry is 77391 and whose last is 77445, and it
        // leaves out 26391.
        assertEquals(listOf("77391", "77445"), listOf(combined.first(), combined.last()))
        assertTrue("26391" !in combined)
    }
}
