/*
 * Runs the firmware updater against a server built with embeddedParameters off. A header-less
 * image is only sent, not installed, so the server keeps version 3.2.5. An image naming sku 11111
 * is aborted, yet the server ends up holding two images. The local upload helper shares one
 * updater across calls and returns the first outcome reported.
 */
package com.ixtabex.app.flow.device.api2

import com.ixtabex.app.ConnectedDevice
import com.ixtabex.app.ConnectedDevice.Companion.waitFor
import com.ixtabex.stub.device.DeviceServer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** A device that reports no Parameters: a firmware upload acknowledges every chunk (downloads: OlderDeviceTest). */
@RunWith(RobolectricTestRunner::class)
class LegacyDeviceTest {
    @get:Rule val link = ConnectedDevice(DeviceServer.Options().apply { embeddedParameters = false })

    @Test
    fun firmwareIsSentForLaterOrRefusedForAnotherModel() {
        val updater = link.connect().firmwareUpdater
        fun upload(content: ByteArray): String {
            val image = File.createTempFile("firmware", ".bin").apply { writeBytes(content) }
            var outcome = ""
            updater.start(image.path, object : FirmwareUpdater.UpdateCallback {
                override fun onAborted() { outcome = "aborted" }
                override fun onProgress(percentage: Int) {}
                override fun onDeviceUpdated() { outcome = "updated" }
                override fun onFirmwareSent() { outcome = "sent" }
                override fun onCanceled() { outcome = "canceled" }
            })
            waitFor(60) { outcome.isNotEmpty() }
            return outcome
        }
        // 8192 * 2 + 100 = 16,484 bytes, which is two full 8192-byte chunks and a 100-byte rest,
        // with no sku or version header.
        assertEquals("sent", upload(ByteArray(8192 * 2 + 100) { it.toByte() }))
        assertEquals("aborted", upload("sku=11111 version=9.9.9\n".toByteArray()))
        assertEquals(2, link.server.firmwareImages().size)
        assertEquals("3.2.5", link.server.softwareVersion())
    }
}
