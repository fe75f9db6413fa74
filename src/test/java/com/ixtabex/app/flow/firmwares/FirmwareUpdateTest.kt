/*
 * Checks the firmware update flow against a CloudServer that each test instance starts on
 * construction. UpdateChecker compares offers with a seeded history device and leaves a status in
 * UpdateManager. The download is then checked against a CRC32 of the served bytes.
 * UpdateScheduler's daily check is shown to post one notification once a full day of looper time
 * has passed. The server's URL reaches the app through system properties, which tearDown clears
 * after stopping the server.
 */
package com.ixtabex.app.flow.firmwares

import android.app.NotificationManager
import com.ixtabex.app.flow.device.history.HistoryItem
import com.ixtabex.app.flow.firmwares.statuses.AlreadyUpToDateStatus
import com.ixtabex.app.flow.mydevice.HistorySeed
import com.ixtabex.app.flow.firmwares.statuses.UpdateDownloadedStatus
import com.ixtabex.app.flow.firmwares.statuses.UpdateExistsStatus
import com.ixtabex.app.flow.updating.DownloadUpdateProcess
import com.ixtabex.stub.cloud.CloudServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import java.util.zip.CRC32

/**
 * The firmware jobs with the cloud stand-in: the update
 * check, the download checked by its CRC, and the daily background check (UpdateScheduler on the
 * JobDispatcher stand-in) that posts the update notification.
 */
@RunWith(RobolectricTestRunner::class)
class FirmwareUpdateTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * 5,000 bytes of firmware; the offer and the size check below use this length.
     */
    private val firmware = ByteArray(5000) { (it * 7).toByte() }
    /**
     * CRC32 gives an unsigned 32-bit value in a Long, printed below as eight hex digits.
     */
    private val crc = CRC32().apply { update(firmware) }.value
    /**
     * JUnit makes a new instance for each test, so each test gets its own running server.
     */
    private val cloud = CloudServer(null).start()

    @After
    fun tearDown() {
        cloud.stop()
        System.clearProperty("ixtabex.firmware.url")
        System.clearProperty("ixtabex.cloud.url")
    }

    /**
     * Seeds the history with one device whose sku, 77441, matches the offers and the served
     * firmware.
     */
    private fun historyItem(): HistoryItem = HistorySeed.oneDevice(app, "77441")

    /**
     * Version 203005 is read later as 2.3.005; the CRC is passed as text so tests can vary its
     * case and value.
     */
    private fun offer(crcText: String) =
            ResponseFirmware("77441", 203005, firmware.size, crcText, "H1", "Fixes")

    private fun serveFirmware() {
        cloud.addFirmware("77441", "H1", 203005, firmware)
        System.setProperty("ixtabex.firmware.url", cloud.baseUrl())
    }

    /**
     * Returns the first callback's outcome, or an empty string if none arrives within 10 seconds.
     */
    private fun download(item: HistoryItem): String {
        var result = ""
        UpdateManager.getInstance(app).startDownloadUpdateProcess(item, app, object : DownloadUpdateProcess.DownloadListener {
            override fun onDataReceived(progress: Int) {}
            override fun onCrcCheckStarted() {}
            override fun onCanceled() { result = "canceled" }
            override fun onDownloadError() { result = "download error" }
            override fun onCheckError() { result = "crc error" }
            override fun onSuccess() { result = "downloaded" }
        })
        val end = System.currentTimeMillis() + 10000
        while (result == "" && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            // Callbacks may be posted to the main looper, so it is run on each round.
            ShadowLooper.idleMainLooper()
        }
        return result
    }

    @Test
    fun newerFirmwareIsFoundAndDownloadedWithItsCrc() {
        val item = historyItem()
        serveFirmware()
        val manager = UpdateManager.getInstance(app)

        // Upper-case hex here and lower-case below both match, so the CRC text is compared without
        // regard to case.
        UpdateChecker(app).checkForUpdate(listOf(item), listOf(offer("%08X".format(crc))))
        assertTrue(manager.getStatusOf(item) is UpdateExistsStatus)

        assertEquals("downloaded", download(item))
        val status = manager.getStatusOf(item) as UpdateDownloadedStatus
        // 203005 is shown as 2, 03 and 005, giving 2.3.005.
        assertEquals("2.3.005", status.version.toString())
        val file = UpdateManager.getUpdateFileFor(app, item, status.version)
        assertEquals(firmware.size.toLong(), file.length())

        // The same offer again keeps the download.
        UpdateChecker(app).checkForUpdate(listOf(item), listOf(offer("%08x".format(crc))))
        assertTrue(manager.getStatusOf(item) is UpdateDownloadedStatus)

        // No newer firmware: up to date, and the downloaded file is removed.
        UpdateChecker(app).checkForUpdate(listOf(item), emptyList())
        assertTrue(manager.getStatusOf(item) is AlreadyUpToDateStatus)
        assertTrue(!file.exists())
    }

    @Test
    fun sameVersionIsUpToDate() {
        val item = historyItem()
        // Version 203001 is the seeded device's own version; the size and CRC do not matter, since
        // no download follows.
        UpdateChecker(app).checkForUpdate(listOf(item),
                listOf(ResponseFirmware("77441", 203001, 10, "0", "H1", "")))
        assertTrue(UpdateManager.getInstance(app).getStatusOf(item) is AlreadyUpToDateStatus)
    }

    @Test
    fun badCrcIsRefused() {
        val item = historyItem()
        serveFirmware()
        // xor 1 flips the lowest bit, so the offered CRC can never match the served bytes.
        UpdateChecker(app).checkForUpdate(listOf(item), listOf(offer("%08x".format(crc xor 1L))))

        assertEquals("crc error", download(item))
        // A failed check leaves the update offered rather than downloaded.
        assertTrue(UpdateManager.getInstance(app).getStatusOf(item) is UpdateExistsStatus)
    }

    @Test
    fun dailyBackgroundCheckPostsTheUpdateNotification() {
        historyItem()
        cloud.addFirmware("77441", "H1", 203005, firmware, "Fixes")
        System.setProperty("ixtabex.cloud.url", cloud.baseUrl())

        // Scheduling alone must post nothing; only looper time triggers the check.
        UpdateScheduler().schedule(app)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Advances looper time to one second short of 24 hours; no notification may exist yet.
        ShadowLooper.idleMainLooper(TimeUnit.HOURS.toSeconds(24) - 1, TimeUnit.SECONDS)
        assertEquals(0, notifications.allNotifications.size)

        // The last second reaches 24 hours; the check then talks to the server, so real time is
        // allowed to pass while polling.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val end = System.currentTimeMillis() + 10000
        while (notifications.allNotifications.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        assertEquals(1, notifications.allNotifications.size)
    }
}
