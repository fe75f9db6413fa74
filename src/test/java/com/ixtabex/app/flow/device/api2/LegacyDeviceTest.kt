package com.ixtabex.app.flow.device.api2

import com.ixtabex.app.ConnectedDevice
import com.ixtabex.app.ConnectedDevice.Companion.waitFor
import com.ixtabex.stub.device.DeviceServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.File

/** A device that reports no Parameters: transfers acknowledge every chunk. */
@RunWith(RobolectricTestRunner::class)
class LegacyDeviceTest {
    @get:Rule val link = ConnectedDevice(DeviceServer.Options().apply { embeddedParameters = false })

    @Test
    fun aFileIsDownloadedChunkByChunk() {
        val fs = link.connect().fileSystem
        val folder = fs.listFolders().single()
        val clip = fs.listFiles(folder).single { it.name.endsWith(".avi") }
        val out = ByteArrayOutputStream()
        assertTrue(fs.download(clip, folder, DeviceFileSystem.StreamConsumer {
            val buffer = ByteArray(8192)
            while (true) { val n = it.read(buffer); if (n < 0) break; out.write(buffer, 0, n) }
            true
        }, DeviceFileSystem.CancelCheck { false }))
        assertArrayEquals(File(link.server.storage(), "${folder.name}/${clip.name}").readBytes(), out.toByteArray())
    }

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
        assertEquals("sent", upload(ByteArray(8192 * 2 + 100) { it.toByte() }))
        assertEquals("aborted", upload("sku=11111 version=9.9.9\n".toByteArray()))
        assertEquals(2, link.server.firmwareImages().size)
        assertEquals("3.2.5", link.server.softwareVersion())
    }
}
