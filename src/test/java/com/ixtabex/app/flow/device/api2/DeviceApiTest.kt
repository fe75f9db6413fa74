/*
 * Exercises the api2 objects the connected device hands out: a raw command through its translator,
 * its session's parameter pushes, its status calls, its card file system, its statistics files and
 * its firmware updater. Every test begins with link.connect() and checks results against the
 * server behind the rule, namely its parameters, card storage, firmware images and software
 * version. Pushes, events and update callbacks are not awaited by the calls that cause them. They
 * are polled with waitFor before anything that depends on them is asserted.
 */
package com.ixtabex.app.flow.device.api2

import com.google.gson.JsonObject
import com.ixtabex.app.ConnectedDevice
import com.ixtabex.app.ConnectedDevice.Companion.waitFor
import com.ixtabex.app.flow.device.api2.model.RecordMode
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream

/** The api2 layer the screens call, through the one device object the app connected to. */
@RunWith(RobolectricTestRunner::class)
class DeviceApiTest {
    @get:Rule val link = ConnectedDevice()

    /** The app's transfer streams read only into an 8192-byte array. */
    private fun InputStream.drain(): ByteArray {
        // Each read is written out only up to the count it returned, and the first -1 returns
        // everything collected. For example, 20,000 bytes come back as reads of 8192, 8192 and
        // 3616.
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(8192)
        while (true) read(buffer).takeIf { it >= 0 }?.let { out.write(buffer, 0, it) } ?: return out.toByteArray()
    }

    /**
     * Counts card files in every folder but leaves out .stt statistics files, so only media files
     * change the number.
     */
    private fun cardFiles() = link.server.storage().walk().filter { it.isFile && !it.name.endsWith(".stt") }.count()

    @Test
    fun aParameterSetByRawCommandReachesTheDeviceAndComesBackInAPush() {
        val device = link.connect()
        var pushed: JsonObject? = null
        // The listener is added before the command so that the push following it cannot be missed.
        device.session.addParamsListener(object : DeviceSession.ParamsListener {
            override fun onParamsChanged(params: JsonObject) { pushed = params }
        })
        assertEquals(OwnerMode.OWNER, device.session.ownerMode)
        // The command replies "ok" and the server then holds 15; the out-of-range 99 at the end
        // gets "fail".
        assertEquals("ok", device.translator.translate("setBrightness?newValue=15"))
        assertEquals(15, link.server.param("Brightness"))
        // The push may arrive after the reply, so it is awaited before the session's own params
        // copy is checked.
        waitFor { pushed?.get("Brightness")?.asInt == 15 }
        assertEquals(15, device.session.params["Brightness"].asInt)
        assertEquals("fail", device.translator.translate("setBrightness?newValue=99"))
    }

    @Test
    fun statusCommandsTakeASnapshotSwitchModesAndRecord() {
        val device = link.connect()
        val events = mutableListOf<DeviceEvent>()
        device.cleaner.addListener(object : DeviceEventListener {
            override fun onEvent(event: DeviceEvent) { events += event }
        })
        // The order of these calls matters because the asserted states change between them. After
        // isOnline a snapshot event arrives and the card gains a file. After isReady the mode
        // reads VIDEO, and after the second isSupported it reads VIDEO_RECORDING. After isUpdating
        // a second new file is on the card, and by the end the server's RecMode is 0.
        val status = device.status
        val files = cardFiles()
        assertTrue(status.isOnline())
        waitFor { DeviceEvent.SnapshotTaken in events }
        assertEquals(files + 1, cardFiles())

        assertEquals(RecordMode.PHOTO, status.statusInfo)
        assertFalse(status.isSupported())
        assertTrue(status.isReady())
        assertEquals(RecordMode.VIDEO, status.statusInfo)
        assertTrue(status.isSupported())
        assertEquals(RecordMode.VIDEO_RECORDING, status.statusInfo)
        assertFalse(status.isLocked())
        assertTrue(status.isUpdating())
        assertEquals(files + 2, cardFiles())
        assertTrue(status.isLocked())
        assertEquals(0, link.server.param("RecMode"))
    }

    @Test
    fun mediaFilesAreListedDownloadedAndDeleted() {
        val fs = link.connect().fileSystem
        // single() fails unless the card holds exactly one folder and that folder exactly one
        // .avi.
        val folder = fs.listFolders().single()
        val clip = fs.listFiles(folder).single { it.name.endsWith(".avi") }
        val onCard = File(link.server.storage(), "${folder.name}/${clip.name}")
        var content = ByteArray(0)
        // The consumer drains the stream and returns true, and the cancel check always answers
        // false, so the download runs to its end.
        assertTrue(fs.download(clip, folder, DeviceFileSystem.StreamConsumer { content = it.drain(); true },
                DeviceFileSystem.CancelCheck { false }))
        assertArrayEquals(onCard.readBytes(), content)

        assertTrue(fs.deleteFile(folder.name, clip.name))
        assertFalse(onCard.exists())
        assertEquals(listOf("img_0001.jpg"), fs.listFiles(folder).map { it.name })
        // Deleting the same file a second time returns false. The folder can still be deleted
        // while img_0001.jpg remains in it.
        assertFalse(fs.deleteFile(folder.name, clip.name))
        assertTrue(fs.deleteFolder(folder.name))
        assertTrue(fs.listFolders().isEmpty())
    }

    @Test
    fun statisticsFilesAreListedDownloadedAndDeleted() {
        val stats = link.connect().settings
        val usage = stats.listFiles().single { it.name == "jrnl.stt" }
        var text = ""
        assertTrue(stats.downloadFile(usage, object : RemoteFileService.StreamReader {
            override fun read(stream: InputStream): Boolean { text = String(stream.drain()); return true }
        }))
        // take(size) cuts the card file to the size the listing reported, and startsWith lets the
        // download run longer than that. The downloaded text is the failure message.
        assertTrue(text, text.startsWith(File(link.server.storage(), usage.name).readText().take(usage.size.toInt())))
        assertTrue(text.contains("power_on sku=26391"))
        assertTrue(stats.deleteFile(usage.name))
        assertFalse(File(link.server.storage(), usage.name).exists())
    }

    @Test
    fun firmwareIsUploadedAndInstalled() {
        // The sku 26391 matches the one in the device's usage file, and version 3.3.0 is what the
        // server reports once the image is installed. The 20,000 body bytes count from 0 to 127
        // and then wrap to negatives.
        val image = File.createTempFile("firmware", ".bin").apply {
            writeBytes("sku=26391 version=3.3.0\n".toByteArray() + ByteArray(20000) { it.toByte() })
        }
        val updater = link.connect().firmwareUpdater
        var outcome = ""
        var progress = 0
        updater.start(image.path, object : FirmwareUpdater.UpdateCallback {
            override fun onAborted() { outcome = "aborted" }
            override fun onProgress(percentage: Int) { progress = percentage }
            override fun onDeviceUpdated() { outcome = "updated" }
            override fun onFirmwareSent() { outcome = "sent" }
            override fun onCanceled() { outcome = "canceled" }
        })
        waitFor(60) { outcome.isNotEmpty() }
        // The outcome is "updated" rather than only "sent", progress ends at 100, and the server
        // holds exactly one image, byte-equal to this file.
        assertEquals("updated", outcome)
        assertEquals(100, progress)
        assertEquals("3.3.0", link.server.softwareVersion())
        assertArrayEquals(image.readBytes(), link.server.firmwareImages().single())
    }

    @Test
    fun anUpdateCancelledAndStartedAgainReportsTheSecondOutcome() {
        val image = File.createTempFile("firmware", ".bin").apply {
            writeBytes("sku=26391 version=3.3.0\n".toByteArray() + ByteArray(20000) { it.toByte() })
        }
        val updater = link.connect().firmwareUpdater
        val outcomes = mutableListOf<String>()
        val callback = object : FirmwareUpdater.UpdateCallback {
            override fun onAborted() { outcomes += "aborted" }
            override fun onProgress(percentage: Int) {}
            override fun onDeviceUpdated() { outcomes += "updated" }
            override fun onFirmwareSent() { outcomes += "sent" }
            override fun onCanceled() { outcomes += "canceled" }
        }
        updater.start(image.path, callback)
        // Cancel comes straight after the first start, and the second start reuses the same
        // callback. Exactly two outcomes are awaited, "canceled" first, so each start reports
        // once.
        updater.cancel()
        updater.start(image.path, callback)
        waitFor(60) { outcomes.size == 2 }
        assertEquals(listOf("canceled", "updated"), outcomes)
        assertEquals("3.3.0", link.server.softwareVersion())
    }
}
