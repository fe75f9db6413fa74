/*
 * Checks the path of the device's usage log. On the first start with the device connected, the log
 * files leave the device and a single zip appears in the local file store. On the next start that
 * zip is uploaded to the CloudServer and removed. The upload must carry the device's SKU and
 * serial, the phone's Android ID, and the two log files in order.
 */
package com.ixtabex.app.flow.main

import android.os.Looper
import android.provider.Settings
import com.ixtabex.app.ConnectedDevice
import com.ixtabex.app.ConnectedDevice.Companion.waitFor
import com.ixtabex.app.flow.files2.content.LocalFileStore
import com.ixtabex.stub.cloud.CloudServer
import com.ixtabex.stub.device.DeviceServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.zip.ZipInputStream

/** The device's usage log: zipped on connect, uploaded to the cloud at the next start. */
@RunWith(RobolectricTestRunner::class)
class StatisticsUploadTest {
    @get:Rule val device = ConnectedDevice()
    /**
     * apply keeps the server itself as the property's value, whatever start() returns.
     */
    private val cloud = CloudServer().apply { start() }

    @After
    fun stopCloud() = cloud.stop()

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun theUsageLogIsZippedOnConnectAndUploadedAtTheNextStart() {
        // Set before the first start, so it already holds this server's URL when the app first
        // reads it.
        System.setProperty("ixtabex.cloud.url", cloud.baseUrl())
        Settings.Secure.putString(device.app.contentResolver, Settings.Secure.ANDROID_ID, "phone0001")
        start()
        // Built for the device that connect() returns, so it lists that device's local files.
        val cache = LocalFileStore.create(device.app, device.connect())
        val zips = { cache.listLocalFiles()!!.filter { it.name.endsWith(".zip") } }
        // Done when exactly one zip is stored locally and no .stt file remains on the device's
        // storage.
        waitFor { zips().size == 1 && device.server.storage().list()!!.none { it.endsWith(".stt") } }

        // The second start uploads the zip; the wait holds until the cloud has it and the local
        // zip is gone.
        start()
        waitFor { cloud.statistics().isNotEmpty() && zips().isEmpty() }
        val upload = cloud.statistics().single()
        // The token is the Android ID set above, "phone0001".
        assertEquals(listOf(DeviceServer.SKU, DeviceServer.SERIAL, "phone0001"), listOf(upload.sku, upload.serialNumber, upload.token))
        val names = ZipInputStream(upload.bytes.inputStream()).use { zip -> generateSequence { zip.nextEntry?.name }.toList() }
        assertEquals(listOf("info.stt", "jrnl.stt"), names)
    }
}
