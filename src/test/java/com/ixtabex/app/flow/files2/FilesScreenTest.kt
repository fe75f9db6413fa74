/*
 * Opens the files screen through HostActivity under Robolectric with no device connected. Before
 * opening, it seeds the device history preference and passes a device snapshot in the intent.
 * Files are written to the DCIM folder the screen lists for that device. Results are checked
 * against the disk and against the text of every shown TextView. The tests cover listing,
 * deletion, a stop and restart followed by closing, recreation with a delete confirmation open,
 * and a real AVI to MP4 conversion. After each test, the global StateStore is emptied and
 * FileProvider's static root cache is cleared.
 */
package com.ixtabex.app.flow.files2

import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import com.ixtabex.app.ConnectedDevice
import com.ixtabex.app.flow.device.api2.DeviceEssential
import com.ixtabex.app.flow.device.api2.model.RemoteFile
import com.ixtabex.app.flow.device.api2.model.RemoteFolder
import com.ixtabex.app.flow.files2.content.ConvertFragment
import com.ixtabex.app.flow.files2.content.DeviceDescriber
import com.ixtabex.app.flow.files2.content.FilesManagerFragment
import com.ixtabex.app.flow.files2.content.adapter.FileModel
import com.ixtabex.app.flow.files2.content.adapter.FileSelection
import com.ixtabex.app.flow.files2.content.adapter.FilesAdapter
import com.ixtabex.app.flow.files2.content.filtration.FileOrigin
import com.ixtabex.app.flow.mydevice.DeviceEssentialSnapshot
import com.ixtabex.app.host.HostActivity
import com.ixtabex.app.host.NavigationPoint
import com.ixtabex.app.flow.files2.foundation.AddFilesToQueue
import com.ixtabex.app.flow.files2.foundation.ClearAllFiles
import com.ixtabex.app.flow.files2.foundation.StateStore
import org.junit.After
import org.junit.Rule
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

/**
 * The files screen as the host opens it for a device of the history, with no device connected:
 * it lists the phone's copies, and deletes one on the phone.
 */
@RunWith(RobolectricTestRunner::class)
class FilesScreenTest {

    /**
     * The same identity goes into the intent's snapshot and into deviceDir, so the screen and the
     * test name the same folder; it matches the history entry below.
     */
    private val essential = object : DeviceEssential {
        override val sku = "SKU-1"
        override val serialNumber = "123"
        override val hardwareVersion = "1"
    }

    // the phone's storage as the app's host setup lays it out (no device is connected)
    @get:Rule val host = ConnectedDevice()

    @After
    fun clearQueue() {
        // StateStore and FileProvider's cache of roots outlive a test in the same sandbox, and
        // each test has its own external storage folder
        StateStore.dispatch(ClearAllFiles(""))
        // getDeclaredField throws if FileProvider has no field by that name, and the cast assumes
        // the field holds a map.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    /**
     * About one second in 40 steps: real sleeps let background threads finish, and each idle runs
     * what they posted to the main looper.
     */
    private fun idle() {
        for (i in 0 until 40) {
            Thread.sleep(25)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Collects texts depth first; a view that is not shown, itself or through an ancestor, adds
     * nothing, so hidden rows do not count.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun openScreen(): FragmentActivity = openController().get()

    /**
     * Returns the controller, not the activity, so a test can drive pause, stop, destroy or
     * recreate itself.
     */
    private fun openController(): ActivityController<HostActivity> {
        val app = RuntimeEnvironment.getApplication()
        // the device as the history keeps it after a connection
        app.getSharedPreferences("devices_history.pref", 0).edit().putString("key_devices",
                "[{\"sku\":\"SKU-1\",\"serialNumber\":\"123\",\"hardwareVersion\":\"1\",\"lastConnectionDate\":1,\"deleted\":false}]")
                .commit()
        val intent = NavigationPoint.FILES_MANAGER.intentFor(app)
                .putExtra("extra_device_essential", DeviceEssentialSnapshot(essential))
        // setup runs create, start, resume and visible, and idle then lets the first listing load.
        val controller = Robolectric.buildActivity(HostActivity::class.java, intent).setup()
        idle()
        return controller
    }

    private fun deviceDir(): File {
        // The device's files live at DCIM/StreamVision/<describeDevice result>/<folder>.
        val root = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "StreamVision")
        return File(root, DeviceDescriber.describeDevice(RuntimeEnvironment.getApplication(), essential))
    }

    @Test
    fun listsAndDeletesThePhonesFiles() {
        val folder = File(deviceDir(), "img_0001").apply { mkdirs() }
        val video = File(folder, "video_1.mp4").apply { writeText("video") }
        File(folder, "img_2.jpg").writeText("image")

        val activity = openScreen()
        val shown = texts(activity.window.decorView)
        // 0001 and 2 files are the folder row's texts for img_0001 holding two files; the failure
        // message prints everything shown.
        assertTrue(shown.toString(), shown.containsAll(listOf("0001", "2 files", "video_1.mp4", "img_2.jpg")))

        val screen = activity.supportFragmentManager.fragments.filterIsInstance<FilesManagerFragment>().single()
        // The actions fragment is found by its tag in the screen's child manager; the cast fails
        // the test if it is missing.
        val actions = screen.childFragmentManager.findFragmentByTag("tag_actions_fragment") as ConvertFragment
        val list = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(com.ixtabex.app.R.id.filesList)
        val model: FileModel = (list.adapter as FilesAdapter).getFirstDeviceFolder()!!.files.first { it.file.name == "video_1.mp4" }
        // A selection of the one model, handled with LOCAL origin, is expected to delete the phone
        // copy with no prompt before it.
        actions.handleSelection(FileSelection.createForFile(model), FileOrigin.LOCAL)
        idle()

        // Both the file on disk and its row must be gone, while the other file stays listed.
        assertFalse(video.exists())
        val after = texts(activity.window.decorView)
        assertTrue(after.toString(), after.contains("img_2.jpg") && !after.contains("video_1.mp4"))
    }

    @Test
    fun aScreenStoppedAndStartedAgainIsLeftAloneByTheQueueOnceClosed() {
        val folder = File(deviceDir(), "img_0001").apply { mkdirs() }
        File(folder, "img_2.jpg").writeText("image")
        val controller = openController()
        // to the background and back, then closed
        controller.pause().stop().start().resume()
        idle()
        controller.pause().stop().destroy()
        idle()

        // a queue change after that reaches no part of the closed screen
        StateStore.dispatch(AddFilesToQueue(listOf(FileModel(RemoteFile("img_3.jpg", 1L, 5L), FileOrigin.REMOTE,
                RemoteFolder("img_0001", 1L))), "SKU-1"))
        assertTrue(StateStore.state.files.size == 1)
    }

    @Test
    fun turningThePhoneWithTheDeleteConfirmationOpenKeepsTheScreen() {
        val folder = File(deviceDir(), "img_0001").apply { mkdirs() }
        File(folder, "img_2.jpg").writeText("image")
        val controller = openController()
        val screen = controller.get().supportFragmentManager.fragments.filterIsInstance<FilesManagerFragment>().single()
        val actions = screen.childFragmentManager.findFragmentByTag("tag_actions_fragment") as ConvertFragment
        val list = controller.get().findViewById<androidx.recyclerview.widget.RecyclerView>(com.ixtabex.app.R.id.filesList)
        // Opens the delete confirmation for the only file without accepting it.
        actions.deleteFile((list.adapter as FilesAdapter).getFirstDeviceFolder()!!.files.single())
        idle()

        // the screen is built anew (the restored confirmation has no selection any more): the list is shown
        // again and the file is kept
        controller.recreate()
        idle()
        assertTrue(texts(controller.get().window.decorView).contains("img_2.jpg"))
        // No deletion may follow from the restored confirmation, so the file is still on disk.
        assertTrue(File(folder, "img_2.jpg").exists())
    }

    @Test
    fun convertsAnAviOnThePhoneToMp4() {
        val folder = File(deviceDir(), "img_0001").apply { mkdirs() }
        val avi = File(folder, "video_1.avi")
        // The same ffmpeg command as in FilesJobsTest makes a one-second MJPEG .avi in the listed
        // folder.
        val made = ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=1:size=160x120:rate=10",
                "-c:v", "mjpeg", avi.absolutePath).inheritIO().start().waitFor()
        assertTrue(made == 0)

        val activity = openScreen()
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<FilesManagerFragment>().single()
        val list = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(com.ixtabex.app.R.id.filesList)
        val model = (list.adapter as FilesAdapter).getFirstDeviceFolder()!!.files.first { it.file.name == "video_1.avi" }
        // the convert dialog's positive button
        screen.onConvert(model)

        val mp4 = File(folder, "video_1.mp4")
        val deadline = System.currentTimeMillis() + 60_000
        // Waits until the mp4 exists and the avi is gone, for up to 60 seconds; each idle round
        // takes about a second.
        while (!(mp4.exists() && !avi.exists()) && System.currentTimeMillis() < deadline) idle()
        // One more round lets the list refresh that follows the file change reach the views.
        idle()

        assertTrue(mp4.length() > 0)
        assertFalse(avi.exists())
        assertTrue(texts(activity.window.decorView).contains("video_1.mp4"))
    }
}
