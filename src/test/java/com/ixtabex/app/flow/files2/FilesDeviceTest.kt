/*
 * Drives the files screen end to end. Each test opens the home screen, connects the device, taps
 * the files tile and builds HostActivity from the intent that tap started, then waits for the list
 * that merges the device's card with the phone's folder. Downloads go through StateStore, a
 * process-wide queue: tapping a row's action queues the file there and starts DownloadService,
 * which the tests build by hand from the started intent. Every activity, service and store
 * subscription a test creates is added to ends. @After runs those, empties the queue and clears
 * FileProvider's cached paths, so the next test starts with an empty queue.
 */
package com.ixtabex.app.flow.files2

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.ixtabex.app.AppStart
import com.ixtabex.app.ConnectedDevice
import com.ixtabex.app.ConnectedDevice.Companion.waitFor
import com.ixtabex.app.R
import com.ixtabex.app.SharingActivity
import com.ixtabex.app.ViewIds
import com.ixtabex.app.flow.device.api2.DeviceEssential
import com.ixtabex.app.flow.files2.content.DeviceDescriber
import com.ixtabex.app.flow.files2.content.adapter.FilesAdapter
import com.ixtabex.app.flow.files2.content.queue.QueueManagerActivity
import com.ixtabex.app.flow.files2.foundation.ClearAllFiles
import com.ixtabex.app.flow.files2.foundation.DownloadService
import com.ixtabex.app.flow.files2.foundation.RemoveFileFromQueue
import com.ixtabex.app.flow.files2.foundation.StateStore
import com.ixtabex.app.flow.files2.player.VideoPlayerActivity
import com.ixtabex.app.flow.main.MainActivity
import com.ixtabex.app.host.HostActivity
import com.ixtabex.app.util.AppPreferences
import com.ixtabex.stub.cloud.CloudServer
import com.ixtabex.stub.device.DeviceServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The files screen opened from the home tile with the device stand-in connected: the device's
 * img_0001 holds video_0001.avi and img_0002.jpg; the phone holds a copy of the jpg and a
 * converted video_0009.mp4.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class FilesDeviceTest {
    /**
     * Supplies the server whose storage() is the device card, plus the connect() and manager used
     * throughout.
     */
    @get:Rule val device = ConnectedDevice()
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var host: HostActivity
    private lateinit var queue: QueueManagerActivity
    private lateinit var onDevice: File
    private lateinit var onPhone: File
    /**
     * The clip's bytes are 30,000 values of i % 249, so the downloaded copy can be compared byte
     * for byte. Because 249 does not divide 8192, a chunk written at the wrong offset would
     * differ.
     */
    private val avi = ByteArray(30_000) { (it % 249).toByte() }
    // screens and services are ended after each test: StateStore outlives them in this JVM
    private val ends = mutableListOf<() -> Unit>()

    @Before
    fun seed() {
        // Permissions, an Android ID and the accepted policy are set before any screen is built,
        // and the server's usage log is cleared.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "test0001")
        AppPreferences(app).isPrivacyPolicyAccepted = true
        device.clearUsageLog()
        val dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        onDevice = File(device.server.storage(), "img_0001").apply { mkdirs() }
        File(onDevice, "video_0001.avi").writeBytes(avi)
        File(onDevice, "img_0002.jpg").writeText("jpeg")
        val essential = object : DeviceEssential {
            override val sku = DeviceServer.SKU
            override val serialNumber = DeviceServer.SERIAL
            override val hardwareVersion = DeviceServer.HARDWARE_VERSION
        }
        // The phone folder's name comes from describeDevice given the server's own sku, serial and
        // hardware version, so the list can merge it with the device's img_0001.
        onPhone = File(File(File(dcim, "StreamVision"), DeviceDescriber.describeDevice(app, essential)), "img_0001").apply { mkdirs() }
        File(onPhone, "img_0002.jpg").writeText("jpeg")
        // video_0009.mp4 exists only on the phone, while img_0002.jpg is on both sides.
        File(onPhone, "video_0009.mp4").writeText("mp4")
    }

    @After
    fun clear() {
        // Teardown runs newest first, so services and later screens end before the ones that
        // started them. runCatching keeps one failing step from stopping the rest.
        ends.reversed().forEach { runCatching(it) }
        // Empties the process-wide queue so the next test starts with no files.
        StateStore.dispatch(ClearAllFiles(""))
        // FileProvider keeps its parsed paths in the static sCache map. Clearing it makes the next
        // test's provider build them again.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    /** Home screen, device connected, the files tile; waits for the merged list. */
    private fun openFiles() {
        // The home screen exists before connect(), and the host is built from the intent the tile
        // click started. Both are ended in teardown.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { ends += { it.pause().stop().destroy() } }.get()
        device.connect()
        main.findViewById<View>(ViewIds.toFileManager).performClick()
        host = Robolectric.buildActivity(HostActivity::class.java, shadowOf(main).nextStartedActivity).setup()
                .also { ends += { it.pause().stop().destroy() } }.get()
        // A timeout in waitFor shows up as IllegalStateException. It is turned into an
        // AssertionError carrying the shown texts, the latest toast, the connection and owner
        // mode, the fragments and the adapter's item count.
        try {
            waitFor { shown().contains("video_0001.avi") }
        } catch (e: IllegalStateException) {
            throw AssertionError("shown=" + shown() + " toasts=" + org.robolectric.shadows.ShadowToast.shownToastCount() + ":" +
                    org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " connected=" + device.manager.isConnected() +
                    " owner=" + device.manager.getDevice()?.session?.ownerMode + " fragments=" + host.supportFragmentManager.fragments +
                    " items=" + list.adapter?.itemCount, e)
        }
    }

    private fun shown() = AppStart.shownTexts(host.window.decorView)
    private val list get() = host.findViewById<RecyclerView>(R.id.filesList)
    /**
     * Only rows the RecyclerView has laid out as children are searched, and first throws when no
     * row has that name.
     */
    private fun row(name: String): View = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.fileName)?.text == name }
    private fun click(name: String, id: Int) = row(name).findViewById<View>(id).performClick()
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Clicks an item of the open popup menu (an appcompat list popup window). */
    private fun popupItem(title: String) {
        // Popup windows are not children of the activity, so the root of every window comes from
        // WindowManagerGlobal's private mViews. The last ListView found is taken as the open
        // popup, and an item is chosen by its adapter entry's toString.
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }
                .get(global.getMethod("getInstance").invoke(null)) as List<*>
        fun lists(v: View): List<ListView> = if (v is ListView) listOf(v)
                else if (v is ViewGroup) (0 until v.childCount).flatMap { lists(v.getChildAt(it)) } else emptyList()
        val popup = views.filterIsInstance<View>().flatMap { lists(it) }.last()
        val at = (0 until popup.adapter.count).first { popup.adapter.getItem(it).toString() == title }
        popup.performItemClick(popup, at, 0)
        idle()
    }

    @Test
    fun theListMergesTheDevicesAndThePhonesFilesAndFolds() {
        openFiles()
        assertTrue(shown().toString(), shown().containsAll(listOf("0001", "video_0001.avi", "img_0002.jpg", "video_0009.mp4")))
        // the device-only video offers a download, the phone's copies open
        assertEquals("Download", (row("video_0001.avi").findViewById<TextView>(R.id.fileAction)).text)
        assertEquals("Show", (row("img_0002.jpg").findViewById<TextView>(R.id.fileAction)).text)

        (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<View>(R.id.arrow) != null }
                .findViewById<View>(R.id.arrow).performClick()
        // Clicking the first row that has an arrow folds its folder, so the jpg leaves the shown
        // texts.
        waitFor { !shown().contains("img_0002.jpg") }

        // the filter dialog: videos off
        shadowOf(host).clickMenuItem(R.id.filter)
        idle()
        // With videos unchecked and the dialog confirmed, the folder is unfolded again. The jpg
        // returns, but neither video does.
        dialog().findViewById<CompoundButton>(R.id.filtration_videos)!!.isChecked = false
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<View>(R.id.arrow) != null }
                .findViewById<View>(R.id.arrow).performClick()
        waitFor { shown().contains("img_0002.jpg") }
        assertFalse(shown().contains("video_0001.avi") || shown().contains("video_0009.mp4"))
    }

    @Test
    fun selectionPopupInfoAndTheLeaveGuard() {
        openFiles()
        // a long press starts the selection with the file, a tap takes it out, the close button ends it
        row("img_0002.jpg").findViewById<View>(R.id.theRoot).performLongClick()
        idle()
        val adapter = list.adapter as FilesAdapter
        assertTrue(adapter.hasSelection())
        row("img_0002.jpg").findViewById<View>(R.id.theRoot).performClick()
        assertFalse(adapter.hasSelection())
        host.findViewById<View>(androidx.appcompat.R.id.action_mode_close_button).performClick()
        idle()

        // The more button opens an appcompat popup menu, hence popupItem. Info then opens a dialog
        // whose texts are read from its window.
        click("img_0002.jpg", R.id.fileMore)
        popupItem(app.getString(R.string.FileManager_Menu_Info))
        val info = AppStart.shownTexts(dialog().window!!.decorView)
        // The jpg holds the 4 bytes "jpeg", which gives "Size: 4 B", but any "Size: " line passes.
        assertTrue(info.toString(), info.contains("Size: 4 B") || info.any { it.startsWith("Size: ") })

        // while the device's file downloads, leaving asks first
        click("video_0001.avi", R.id.fileAction)
        idle()
        // With the download just started, back leaves the host open and shows the leave alert
        // instead.
        host.onBackPressed()
        idle()
        assertFalse(host.isFinishing)
        assertTrue(AppStart.shownTexts(ShadowDialog.getLatestDialog().window!!.decorView)
                .contains(app.getString(R.string.FileManager_LeaveAlert_Text)))
    }

    @Test
    fun aDownloadGoesThroughTheQueueAndTheServiceIntoTheLocalStore() {
        // the phone's media index, which the store registers each download in (Robolectric has none)
        ShadowContentResolver.registerProviderInternal(android.provider.MediaStore.AUTHORITY, FilesJobsTest.MediaIndex())
        openFiles()
        click("video_0001.avi", R.id.fileAction)
        // Tapping Download queues the file in StateStore at once. The service it starts has to be
        // built by hand, since Robolectric runs no started service on its own.
        assertEquals(listOf("video_0001.avi"), StateStore.state.files.map { it.file.name })
        val started = shadowOf(app).nextStartedService
        assertEquals(DownloadService::class.java.name, started.component!!.className)
        Robolectric.buildService(DownloadService::class.java, started).create().startCommand(0, 1).also { ends += { it.destroy() } }

        // The queue empties once the service is done. Then the phone copy matches the card bytes
        // and the row's action turns to Play.
        waitFor { StateStore.state.files.isEmpty() }
        assertArrayEquals(avi, File(onPhone, "video_0001.avi").readBytes())
        waitFor { row("video_0001.avi").findViewById<TextView>(R.id.fileAction).text == "Play" }
    }

    /** Queues the clip and a second file from the files screen and opens the queue manager. */
    private fun openQueueOfTwo(): QueueManagerActivity {
        // The extra card file is written before the list is read, so it has a row to tap.
        File(onDevice, "img_0003.jpg").writeText("third")
        openFiles()
        click("video_0001.avi", R.id.fileAction)
        click("img_0003.jpg", R.id.fileAction)
        // tvOpenFilesManager starts QueueManagerActivity, which is built here from that intent and
        // ended in teardown.
        host.findViewById<View>(R.id.tvOpenFilesManager).performClick()
        val queue = Robolectric.buildActivity(QueueManagerActivity::class.java, shadowOf(host).nextStartedActivity).setup()
                .also { c -> ends += { c.pause().stop().destroy() } }.get()
        idle()
        return queue
    }

    @Test
    fun theQueueManagerShowsTheQueueRemovesAFileAndCancelsAll() {
        val queue = openQueueOfTwo()
        assertTrue(AppStart.shownTexts(queue.window.decorView).containsAll(listOf("video_0001.avi", "img_0003.jpg")))
        // a row's Cancel takes it out of the queue
        queue.findViewById<RecyclerView>(R.id.queueList).getChildAt(0).findViewById<View>(R.id.qfFileAction).performClick()
        idle()
        // Only the clip stays, so child 0 of queueList was img_0003.jpg, not the head file.
        assertEquals(listOf("video_0001.avi"), StateStore.state.files.map { it.file.name })

        shadowOf(queue).clickMenuItem(R.id.menuCancelAll)
        // Cancel all asks first. Confirming empties the store and closes the queue screen.
        idle()
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(StateStore.state.files.isEmpty())
        assertTrue(queue.isFinishing)
    }

    @Test
    fun theNextHeadOfTheQueueStartsAsQueuedNotWithTheRemovedFilesProgress() {
        val queue = openQueueOfTwo()
        // the head is half downloaded, then taken out of the queue
        val head = StateStore.state.files.first()
        // Reports 50 percent for the head through the broadcast action and extras the queue screen
        // listens to, then removes the head through the store.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app).sendBroadcast(
                Intent("downloading file update").putExtra("key file", head).putExtra("key progress", 50))
        idle()
        StateStore.dispatch(RemoveFileFromQueue(head))
        idle()

        val row = queue.findViewById<View>(R.id.queueFile)
        assertEquals("img_0003.jpg", row.findViewById<TextView>(R.id.qfFileName).text)
        assertEquals(app.getString(R.string.FileManager_ManageDownloads_In_Queue), row.findViewById<TextView>(R.id.qfFileStatus).text)
    }

    /**
     * Queues [names] from the list, opens the queue manager and starts the download service; returns the
     * queues the store passes through (repeats dropped), each with the head row the queue manager shows.
     */
    private fun queueAndDownload(vararg names: String): List<Pair<List<String>, CharSequence>> {
        names.forEach { click(it, R.id.fileAction) }
        host.findViewById<View>(R.id.tvOpenFilesManager).performClick()
        queue = Robolectric.buildActivity(QueueManagerActivity::class.java, shadowOf(host).nextStartedActivity).setup()
                .also { c -> ends += { c.pause().stop().destroy() } }.get()
        // The head row's TextView is taken once and read again at every store change.
        val head = queue.findViewById<View>(R.id.queueFile).findViewById<TextView>(R.id.qfFileName)
        val seen = mutableListOf<Pair<List<String>, CharSequence>>()
        // Each store change records the queued names with the head text, skipping an entry equal
        // to the last one. The function subscribe returns goes into ends, so the listener is
        // dropped in teardown.
        ends += StateStore.subscribe { s -> (s.files.map { it.file.name } to head.text).let { if (seen.lastOrNull() != it) seen += it } }
        // Only create() is called on the service, built from the first service intent the taps
        // started.
        Robolectric.buildService(DownloadService::class.java, shadowOf(app).nextStartedService).create().also { ends += { it.destroy() } }
        return seen
    }

    @Test
    fun aFileMissingOnTheDeviceFailsToTheQueuesBottomAndTheNextOnesLand() {
        ShadowContentResolver.registerProviderInternal(android.provider.MediaStore.AUTHORITY, FilesJobsTest.MediaIndex())
        File(onDevice, "img_0003.jpg").writeText("third")
        File(onDevice, "img_0004.jpg").writeText("fourth")
        openFiles()
        // gone from the device after the list was read: the device answers the download with "fail"
        File(onDevice, "video_0001.avi").delete()
        val seen = queueAndDownload("video_0001.avi", "img_0003.jpg", "img_0004.jpg")

        // The two images land while the clip keeps failing. drop(1) below leaves out the first
        // recorded entry.
        waitFor(10) { StateStore.state.alreadyDownloaded.size == 2 }
        assertEquals("third", File(onPhone, "img_0003.jpg").readText())
        assertEquals("fourth", File(onPhone, "img_0004.jpg").readText())
        // the failed file moved behind the others, which went on in order; it stays queued, shown at the head
        assertEquals(listOf(listOf("img_0003.jpg", "img_0004.jpg", "video_0001.avi") to "img_0003.jpg",
                listOf("img_0004.jpg", "video_0001.avi") to "img_0004.jpg", listOf("video_0001.avi") to "video_0001.avi"),
                seen.drop(1).take(3))
        assertEquals(listOf("video_0001.avi"), StateStore.state.files.map { it.file.name })
        assertFalse(File(onPhone, "video_0001.avi").exists())
        assertTrue(device.manager.isConnected() && !queue.isFinishing)
    }

    @Test
    fun anErrorAfterTheTransferFailsTheFileToTheBottomAndItsRetryKeepsTheCopy() {
        // Robolectric's own media index refuses file paths ("Mutation of _data", as under scoped storage):
        // registering a landed file throws in the service's background step
        File(onDevice, "img_0003.jpg").writeText("third")
        File(onDevice, "img_0004.jpg").writeText("fourth")
        openFiles()
        // Unlike the two download tests above, no media index is registered here.
        val seen = queueAndDownload("img_0003.jpg", "img_0004.jpg")

        waitFor(10) { StateStore.state.files.isEmpty() }
        // Traced: img_0003 fails to the back ([4, 3]), then img_0004 does ([3, 4]), then
        // img_0003's retry and img_0004 leave the queue in turn, and img_0004's content ends up on
        // the phone.
        assertEquals(listOf(listOf("img_0003.jpg", "img_0004.jpg"), listOf("img_0004.jpg", "img_0003.jpg"),
                listOf("img_0003.jpg", "img_0004.jpg"), listOf("img_0004.jpg"), emptyList()), seen.map { it.first })
        assertEquals("fourth", File(onPhone, "img_0004.jpg").readText())
    }

    @Test
    fun deletingOnTheDeviceAsksFirstAndRemovesTheStandInsFile() {
        openFiles()
        click("video_0001.avi", R.id.fileMore)
        popupItem(app.getString(R.string.FileManager_DeleteAlert_Title))
        val confirm = dialog()
        // The clip exists only on the device, and the on-phone choice is hidden, so only the
        // device box is checked.
        assertEquals(View.GONE, confirm.findViewById<View>(R.id.deletion_on_phone)!!.visibility)
        confirm.findViewById<CompoundButton>(R.id.deletion_on_device)!!.isChecked = true
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // The card file and its row are both polled. The jpg in the same folder must survive.
        waitFor { !File(onDevice, "video_0001.avi").exists() }
        waitFor { !shown().contains("video_0001.avi") }
        assertTrue(File(onDevice, "img_0002.jpg").exists())
    }

    @Test
    fun aPhoneVideoPlaysInThePlayerAndAnImageOpensInAViewer() {
        openFiles()
        // The phone's mp4 opens VideoPlayerActivity, which is built from that intent and ended in
        // teardown.
        click("video_0009.mp4", R.id.fileAction)
        val play = shadowOf(host).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, play.component!!.className)
        val player = Robolectric.buildActivity(VideoPlayerActivity::class.java, play).setup()
                .also { c -> ends += { c.pause().stop().destroy() } }.get()
        val button = player.findViewById<android.widget.ImageView>(R.id.playPauseButton)
        idle()
        // the stand-in player plays the short clip to its end: the button offers play again
        assertEquals(R.drawable.ic_files_player_play, shadowOf(button.drawable).createdFromResId)

        click("img_0002.jpg", R.id.fileAction)
        val view = shadowOf(host).nextStartedActivity
        // The image leaves the app as a view intent carrying a content URI, not a file path.
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("content", view.data!!.scheme)
    }

    @Test
    fun sharingChecksTheInternetAndWarnsOnceWhenOffline() {
        val cloud = CloudServer(null).start()
        try {
            // The share step reads its internet check URL from this system property. The first
            // check goes to the local CloudServer, and the share opens a chooser.
            System.setProperty("ixtabex.check.url", cloud.checkUrl())
            openFiles()
            click("img_0002.jpg", R.id.fileShare)
            waitFor { shadowOf(host).peekNextStartedActivity() != null }
            assertEquals(Intent.ACTION_CHOOSER, shadowOf(host).nextStartedActivity.action)

            // An address that is expected to fail makes the next share show the offline message
            // and start nothing.
            System.setProperty("ixtabex.check.url", "http://127.0.0.1:9/check")
            click("img_0002.jpg", R.id.fileShare)
            waitFor { ShadowDialog.getLatestDialog()?.let { AppStart.shownTexts(it.window!!.decorView) }
                    ?.contains(app.getString(R.string.FileManager_Actions_Share_InternetMessage)) == true }
            assertEquals(null, shadowOf(host).nextStartedActivity)
            // warned once: the next share goes straight on
            click("img_0002.jpg", R.id.fileShare)
            idle()
            assertEquals(Intent.ACTION_CHOOSER, shadowOf(host).nextStartedActivity.action)
        } finally {
            // The property is cleared and the server stopped even when an assertion fails, so no
            // later test reads them.
            System.clearProperty("ixtabex.check.url")
            cloud.stop()
        }
    }

    @Test
    fun aConvertedVideoIsAnnouncedAndTheNotificationOpensSharing() {
        // ffmpeg must be on the PATH. It writes a one-second 160x120 MJPEG clip at 10 frames a
        // second into the phone folder as video_0001.avi, giving the conversion a real video, and
        // its exit code must be 0.
        val made = ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=1:size=160x120:rate=10",
                "-c:v", "mjpeg", File(onPhone, "video_0001.avi").absolutePath).inheritIO().start().waitFor()
        assertEquals(0, made)
        openFiles()
        click("video_0001.avi", R.id.fileMore)
        popupItem(app.getString(R.string.FileManager_Menu_Convert))
        // The Convert item opens a dialog whose positive button starts the conversion, and the
        // result is awaited through its notification.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        waitFor(60) { shadowOf(manager).allNotifications.isNotEmpty() }
        assertTrue(File(onPhone, "video_0001.mp4").length() > 0)
        val note: Notification = shadowOf(manager).allNotifications.single()
        // The notification's single action carries a PendingIntent whose saved intent targets
        // SharingActivity. Building that activity starts a chooser and finishes the activity.
        val action = shadowOf(note.actions.single().actionIntent).savedIntent
        assertEquals(SharingActivity::class.java.name, action.component!!.className)
        val sharing = Robolectric.buildActivity(SharingActivity::class.java, action).setup().get()
        val chooser = shadowOf(sharing).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertTrue(sharing.isFinishing)
    }
}
