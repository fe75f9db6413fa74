/*
 * Runs the app's cloud client against a local CloudServer, whose address reaches the app through
 * the ixtabex.cloud.url system property, set before and cleared after each test. Some tests start
 * the home screen and poll until its background work shows on the server or in the devices store.
 * Others call DeviceSyncTask, FirmwareFacade, TokenRegistrar or ErrorParser directly and check
 * their results. Native graphics mode gives real PNG encoding, so logo sizes read back come from
 * real images.
 */
package com.ixtabex.app.net

import android.graphics.Bitmap
import android.os.Looper
import android.provider.Settings
import com.ixtabex.app.YukonApp
import com.ixtabex.app.core.settings.AppStores
import com.ixtabex.app.device.image.DeviceSyncTask
import com.ixtabex.app.flow.device.history.DevicesHistory
import com.ixtabex.app.flow.device.history.HistoryItem
import com.ixtabex.app.flow.files2.content.LocalFileStore
import com.ixtabex.app.flow.firmwares.FirmwareFacade
import com.ixtabex.app.flow.firmwares.RequestRegisterToken
import com.ixtabex.app.flow.main.MainActivity
import com.ixtabex.app.flow.pushes.TokenRegistrar
import com.ixtabex.app.util.AppPreferences
import com.ixtabex.app.util.extensions.appComponent
import com.ixtabex.stub.cloud.CloudServer
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.TimeUnit

/** The brand cloud client on the cloud stand-in: catalog sync, statistics upload, push token, error bodies. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CloudClientTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new test instance per test, so each test starts its own server.
     */
    private val cloud = CloudServer()
    private val devicesStore get() = AppStores(app).createDevicesStore()

    @Before
    fun setUp() {
        cloud.start()
        System.setProperty("ixtabex.cloud.url", cloud.baseUrl())
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "phone0001")
        AppPreferences(app).isPrivacyPolicyAccepted = true
    }

    @After
    fun tearDown() {
        cloud.stop()
        System.clearProperty("ixtabex.cloud.url")
    }

    /**
     * Encodes a blank bitmap of the given size as PNG; the quality 100 is ignored for PNG.
     */
    private fun logo(width: Int, height: Int): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    private fun startHomeScreen() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Polls every 50 ms, running pending main-looper tasks each turn, and throws
     * IllegalStateException("timed out") once 20 s have passed.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    /**
     * Runs one sync on the calling thread; the tests read true, false or null from its value and
     * an error with code and message.
     */
    private fun syncNow() = DeviceSyncTask(ApiService.createService())
            .sync((app as YukonApp).deviceStorage, devicesStore)

    @Test
    fun theHomeScreenSyncsNewDevicesWithTheirLogosFromTheCloud() {
        val added = cloud.addDevice("90001", "Quantum Q19", 1, logo(800, 400))
        startHomeScreen()
        // An 800×400 logo gives a 200 px wide placeholder and a 650 px wide icon; the wait is on
        // the placeholder, then the icon is checked.
        waitFor { app.appComponent.loadPlaceholder(app, "90001")?.width == 200 }
        assertEquals("Quantum Q19", app.appComponent.findDevice("90001")!!.deviceName)
        assertEquals(650, app.appComponent.loadIcon(app, "90001")!!.width)
        assertEquals("Quantum Q19", app.appComponent.loadLabel(app, "90001", "en"))
        assertEquals(added.lastChangedAt, devicesStore.timestamp)

        // the regular sync comes a day later
        val later = cloud.addDevice("90002", "Quantum Q25", 1, logo(40, 40))
        // After 23 hours of looper time sku 90002 still reads as "0", and one more hour brings the
        // sync, so the regular sync falls between 23 and 24 hours.
        ShadowLooper.idleMainLooper(23, TimeUnit.HOURS)
        assertEquals("0", app.appComponent.findDevice("90002")!!.sku)
        ShadowLooper.idleMainLooper(1, TimeUnit.HOURS)
        waitFor { devicesStore.timestamp == later.lastChangedAt }
        assertEquals("Quantum Q25", app.appComponent.findDevice("90002")!!.deviceName)
    }

    @Test
    fun aSyncAsksOnlyForDevicesChangedSinceItsTimestamp() {
        cloud.addDevice("90001", "Quantum Q19", 1, logo(40, 40))
        val openRealms = Realm.getGlobalInstanceCount(Realm.getDefaultConfiguration())
        assertEquals(true, syncNow().value)
        // The same count of open Realm instances before and after shows the sync closes the Realms
        // it opens.
        assertEquals(openRealms, Realm.getGlobalInstanceCount(Realm.getDefaultConfiguration()))
        app.appComponent.refresh()  // drops stored devices, keeps the timestamp
        val second = cloud.addDevice("90002", "Quantum Q25", 1, logo(40, 40))
        assertEquals(true, syncNow().value)
        // The second sync starts from the kept timestamp and brings only 90002, so 90001, dropped
        // by refresh, comes back as an entry with sku "0".
        assertEquals("0", app.appComponent.findDevice("90001")!!.sku)
        assertEquals("Quantum Q25", app.appComponent.findDevice("90002")!!.deviceName)
        assertEquals(second.lastChangedAt, devicesStore.timestamp)
    }

    @Test
    fun aLogoThatFailsIsRetriedOnTheNextSync() {
        cloud.addDevice("90003", "Quantum Q35", 1, null)
        // A device without a logo makes the sync return false and stays in imagesToLoad; once the
        // cloud has a logo, the next sync returns true and empties the list. The placeholder is
        // 200 px wide from a 40×40 logo too.
        assertEquals(false, syncNow().value)
        assertEquals(listOf("90003"), devicesStore.imagesToLoad.map { it.sku })
        cloud.addDevice("90003", "Quantum Q35", 1, logo(40, 40))
        assertEquals(true, syncNow().value)
        assertTrue(devicesStore.imagesToLoad.isEmpty())
        assertEquals(200, app.appComponent.loadPlaceholder(app, "90003")!!.width)
    }

    @Test
    fun anUnreachableCloudLeavesTheTimestampAndReportsConnectionIssues() {
        devicesStore.timestamp = 77
        cloud.stop()
        val result = syncNow()
        assertNull(result.value)
        // An unreachable cloud gives a null value and an error coded 404 with the connection text,
        // and the timestamp stays at 77.
        assertEquals(404, result.error!!.code)
        assertEquals("Connection issues", result.error!!.message)
        assertEquals(77, devicesStore.timestamp)
    }

    private fun historyDevice(): HistoryItem {
        val json = """[{"sku":"78093","serialNumber":"S1","hardwareVersion":"H1","lastConnectionDate":1,""" +
                """"softwareVersion":{"major":2,"minor":3,"patch":1,"code":203001},"deleted":false}]"""
        // commit writes synchronously, so DevicesHistory reads the one device from key_devices
        // right after.
        app.getSharedPreferences("devices_history.pref", 0).edit().putString("key_devices", json).commit()
        return DevicesHistory.getInstance(app).getAll()[0]
    }

    @Test
    fun theFirmwareListOffersTheHistoryDevicesFirmware() {
        val item = historyDevice()
        cloud.addFirmware("78093", "H1", 203005, ByteArray(100) { it.toByte() })
        cloud.addFirmware("78093", "H2", 203009, ByteArray(10))
        val offers = FirmwareFacade.requestUpdatesFor(listOf(item)).value!!
        // Only the H1 firmware matches the device's hardware, so 203005 is offered and the H2 one
        // at 203009 is not.
        assertEquals(listOf(203005), offers.map { it.version })
    }

    @Test
    fun theHomeScreenUploadsAndDeletesAHistoryDevicesStatistics() {
        val item = historyDevice()
        LocalFileStore.create(app, item)  // makes the device's local folder: files/<name serial>
        val stats = byteArrayOf(80, 75, 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)
        val file = File(app.filesDir, "Model 78093 S1/usage_1.zip").apply { writeBytes(stats) }

        startHomeScreen()
        // Waits until the server has an upload and the local zip has been deleted; the upload's
        // token is the ANDROID_ID from setUp.
        waitFor { cloud.statistics().isNotEmpty() && !file.exists() }
        val upload = cloud.statistics().single()
        assertEquals(listOf("78093", "S1", "phone0001", "usage_1.zip"), listOf(upload.sku, upload.serialNumber, upload.token, upload.fileName))
        assertArrayEquals(stats, upload.bytes)
    }

    @Test
    fun aPushTokenIsRegisteredAndABlankOneRefusedWithTheCloudsMessage() {
        assertEquals(null, TokenRegistrar().registerToken("tok-1", "inst-1", "maker").error)
        // Token list then device-id list, so one registration gives tok-1 then inst-1.
        assertEquals(listOf("tok-1", "inst-1"), cloud.tokens().map { it.token } + cloud.tokens().map { it.deviceId })

        val refused = ApiService.createService().uploadToken(RequestRegisterToken("", "inst-1", 2, "maker")).execute()
        assertEquals(400, refused.code())
        // A blank token is refused with HTTP 400, and the message is taken from the first of
        // deviceId and token present in the body.
        assertEquals("This value should not be blank.", ErrorParser.getErrorMessage(400, refused.errorBody()!!.string(), "deviceId", "token"))
        assertEquals(400, TokenRegistrar().registerToken("", "inst-1", "maker").error!!.code)
        assertFalse(cloud.tokens().any { it.token == "" })
    }

    @Test
    fun errorBodiesAreParsedByTheFirstKeyPresent() {
        val body = """{"errors":{"sku":{"errors":["Unknown ","SKU"]},"token":{"errors":["Blank"]}}}"""
        // Keys are tried in order: serial is absent, sku is found and its strings are joined with
        // no separator, so "Unknown " and "SKU" give "Unknown SKU".
        assertEquals("Unknown SKU", ErrorParser.getErrorMessage(422, body, "serial", "sku", "token"))
        assertEquals("Connection issues", ErrorParser.getErrorMessage(404, body, "sku"))
        // 404 and 504 give fixed texts whatever the body holds.
        assertEquals("server.error", ErrorParser.getErrorMessage(504, body, "sku"))
        assertEquals("Some error occurred. Please, try later", ErrorParser.getErrorMessage(422, "<html>", "sku"))
        assertEquals("Some error occurred. Please, try later", ErrorParser.getErrorMessage(500, ""))
        // A body that is not JSON, an empty one, or one with none of the keys gives the general
        // message.
        assertEquals("Some error occurred. Please, try later", ErrorParser.getErrorMessage(422, body, "serial"))
    }
}
