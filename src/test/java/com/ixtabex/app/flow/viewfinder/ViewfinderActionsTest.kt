/*
 * Drives the whole app against the device stub: the main screen connects, its viewfinder tile
 * starts HostActivity, and the tests work the actions panel, the record button and the camera-mode
 * panel. Results are read on three sides: the stub's parameters and stored files, the files under
 * the phone's DCIM folder, and the rows the app inserts into the MediaIndex registered for
 * MediaStore. A separate socket client plays another controller, and the viewfinder is expected to
 * follow its changes. A TestWatcher placed outside the device rule sets the stub's options from
 * each test's method name before the device starts.
 */
package com.ixtabex.app.flow.viewfinder

import android.Manifest
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ixtabex.app.ConnectedDevice
import com.ixtabex.app.ConnectedDevice.Companion.waitFor
import com.ixtabex.app.R
import com.ixtabex.app.ViewIds
import com.ixtabex.app.flow.files2.FilesJobsTest.MediaIndex
import com.ixtabex.app.flow.main.MainActivity
import com.ixtabex.app.flow.viewfinder.mode.LocalSavingPrefs
import com.ixtabex.app.host.HostActivity
import com.ixtabex.app.host.NavigationPoint
import com.ixtabex.app.util.AppPreferences
import com.ixtabex.stub.device.DeviceServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowContentResolver
import java.io.File
import java.net.Socket
import java.nio.file.Files
import java.util.concurrent.TimeUnit

/** The viewfinder's actions panel, its record and mode control, and saving to the phone, from the home tile. */
@RunWith(RobolectricTestRunner::class)
class ViewfinderActionsTest {
    /**
     * The same Options object reaches the device rule, so edits made by the watcher in starting()
     * take effect when the device rule starts afterwards.
     */
    private val options = DeviceServer.Options()
    private val device = ConnectedDevice(options)
    /** Tests named "legacy..." get a device that reports no Parameters; "noClip..." one that cannot record clips. */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(object : TestWatcher() {
        override fun starting(d: Description) {
            // Only names beginning with "legacy" turn embedded parameters off; every other test
            // keeps them on.
            options.embeddedParameters = !d.methodName.startsWith("legacy")
            // For tests named "noClip..." the stub's media folder is a fresh temporary directory
            // that holds one JPEG copied from the demo assets; the relative path resolves against
            // the test's working directory.
            if (d.methodName.startsWith("noClip")) options.media = Files.createTempDirectory("photos-only").toFile().also {
                File("src/main/assets/demo/img_002.jpg").copyTo(File(it, "img_002.jpg"))
            }
        }
    }).around(device)
    /**
     * This is a getter, so each use reads the current Robolectric application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val mediaIndex = MediaIndex()

    @Before
    fun phone() {
        // Runs before every test and sets a fixed ANDROID_ID, marks the privacy policy accepted
        // and grants storage writes; a test that needs the permission denied overrides it
        // afterwards.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "test0001")
        AppPreferences(app).isPrivacyPolicyAccepted = true
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Registering MediaIndex under MediaStore.AUTHORITY routes the app's media inserts into
        // it, where tests read them from mediaIndex.inserted.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaIndex)
    }

    /**
     * The order matters: the main activity is set up before connect, the tile is clicked only once
     * it is enabled, and HostActivity is built from the intent the main activity started. The
     * final idle runs work posted to the main looper. The controller is returned so that tests can
     * drive pause, stop and resume.
     */
    private fun openViewfinder(): ActivityController<HostActivity> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        device.connect()
        val tile = main.findViewById<TextView>(ViewIds.toViewfinder)
        waitFor { tile.isEnabled }
        tile.performClick()
        val host = Robolectric.buildActivity(HostActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return host
    }

    /**
     * Opens its own connection to the stub's command port, sends one CRLF-terminated line and
     * joins the first two reply lines with a space, so a set command reads back as, for example,
     * "setLCD ok".
     */
    private fun otherClient(line: String): String = Socket("127.0.0.1", DeviceServer.COMMAND_PORT).use {
        it.getOutputStream().write("$line\r\n".toByteArray())
        val reply = it.getInputStream().bufferedReader()
        reply.readLine() + " " + reply.readLine()
    }

    /**
     * Works depth-first, taking the receiver first and then its children in index order, so the
     * result follows layout order.
     */
    private fun <T : View> View.all(type: Class<T>): List<T> = (if (type.isInstance(this)) listOf(type.cast(this)!!) else emptyList()) +
            ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all(type) } } ?: emptyList())

    /**
     * Keeps only TextViews with the action_button id inside actions_panel; the first is the
     * display action and the second, when present, is calibration.
     */
    private fun actionButtons(host: HostActivity) =
            host.findViewById<View>(R.id.actions_panel).all(TextView::class.java).filter { it.id == R.id.action_button }

    /**
     * Idling after the click lets main-looper work run before the test reads the views.
     */
    private fun HostActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Returns Robolectric's record of the resource that the ImageView's drawable came from; a view
     * that is not an ImageView fails the cast.
     */
    private fun icon(rec: View) = shadowOf((rec as ImageView).drawable).createdFromResId

    /**
     * listFiles is not recursive, so only .stt files at the top level of the stub's storage count;
     * !! fails the test if the folder cannot be listed.
     */
    private fun usageLog() = device.server.storage().listFiles()!!.filter { it.name.endsWith(".stt") }.joinToString { it.readText() }
    /**
     * Collects file names only, from every level, so a name repeated in two folders counts once.
     */
    private fun deviceFiles() = device.server.storage().walk().filter { it.isFile }.map { it.name }.toSet()
    /**
     * Keeps only files whose parent folder is named localCache, anywhere under DCIM/StreamVision.
     */
    private fun phoneFiles() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "StreamVision")
            .walk().filter { it.isFile && it.parentFile!!.name == "localCache" }.map { it.name }.toSet()

    @Test
    fun displayOffAndCalibrateReachTheDeviceAndTheButtonsFollowIt() {
        val host = openViewfinder().get()
        // Destructuring needs at least two buttons, which this device has because it reports its
        // parameters.
        val (display, calibrate) = actionButtons(host)
        assertEquals("Display on", display.text.toString())
        display.performClick()
        // The test expects LCD as the text "0" on the stub, while RecMode is compared as a number
        // elsewhere; a param value must match in type for == to hold.
        waitFor { device.server.param("LCD") == "0" }
        assertEquals("Display off", display.text.toString())
        // A command from another client must bring the button back to "Display on" without any
        // click in the app.
        assertEquals("setLCD ok", otherClient("setLCD?newValue=1"))
        waitFor { display.text.toString() == "Display on" }

        assertEquals("Calibrate", calibrate.text.toString())
        calibrate.performClick()
        val progress = (calibrate.parent as View).findViewById<View>(R.id.progress)
        // The progress view shows as soon as the button is clicked, and "shutter" appearing in the
        // usage log shows that the device acted.
        assertEquals(View.VISIBLE, progress.visibility)
        waitFor { "shutter" in usageLog() }
        // Advancing the main looper's clock by three seconds is expected to hide the progress
        // again and leave the button visible.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS)
        assertEquals(View.INVISIBLE, progress.visibility)
        assertEquals(View.VISIBLE, calibrate.visibility)
    }

    @Test
    fun legacyDeviceGetsOnlyTheDisplayActionAndThePanelIsRebuiltAfterTheScreenStops() {
        val controller = openViewfinder()
        // A legacy device is offered only the display action.
        assertEquals(listOf("Display on"), actionButtons(controller.get()).map { it.text.toString() })
        controller.pause().stop()
        // Stopping the screen empties the panel; after resume it is rebuilt asynchronously, hence
        // the wait.
        assertTrue(actionButtons(controller.get()).isEmpty())
        controller.start().resume()
        waitFor { actionButtons(controller.get()).size == 1 }
    }

    @Test
    fun withLocalSavingASnapshotAndAClipLandOnThePhoneNotOnTheDevice() {
        val host = openViewfinder().get()
        // The stub's file names are recorded before anything is taken; the final comparison shows
        // nothing was stored on the device.
        val onDevice = deviceFiles()
        host.click(R.id.viewfinderCamerModes)
        host.click(R.id.localSaveSwitch)
        host.click(R.id.close_panel)
        // Toggling the switch once writes the preference that LocalSavingPrefs reads.
        assertTrue(LocalSavingPrefs(app).isLocalSavingEnabled)
        val rec = host.findViewById<View>(R.id.viewfinderRecImage)
        rec.performClick()
        // Waiting for the button to be enabled again, as well as for the file, ensures the
        // snapshot has finished before the next step.
        waitFor { phoneFiles().any { it.matches(Regex("img_\\d+\\.png")) } && rec.isEnabled }
        assertEquals("image/png", mediaIndex.inserted.single().getAsString(MediaStore.Images.Media.MIME_TYPE))

        host.click(R.id.viewfinderCamerModes)
        host.click(R.id.toVideoMode)
        // The switch to video is complete when the button is enabled again and shows the record
        // icon.
        waitFor { rec.isEnabled && icon(rec) == R.drawable.ic_viewfinder_rec }
        rec.performClick()
        // The mp4 is expected in localCache while recording is still running, before the second
        // click stops it.
        waitFor { phoneFiles().any { it.matches(Regex("video_\\d+\\.mp4")) } && rec.isEnabled }
        assertEquals(View.VISIBLE, host.findViewById<View>(R.id.viewfinderRecTimeView).visibility)
        rec.performClick()
        waitFor { mediaIndex.inserted.size == 2 }
        // The second insert describes the video: its path ends in .mp4 and it carries a duration.
        assertTrue(mediaIndex.inserted[1].getAsString(MediaStore.Video.Media.DATA).endsWith(".mp4"))
        assertTrue(mediaIndex.inserted[1].containsKey(MediaStore.Video.Media.DURATION))
        // the viewfinder starts anew, which ends the recording player
        waitFor { shadowOf(host).nextStartedActivity?.let { NavigationPoint.fromIntent(it) } == NavigationPoint.VIEWFINDER }
        assertEquals(onDevice, deviceFiles())
        // The stub's record mode is back at 0 after the local clip.
        assertEquals(0, device.server.param("RecMode"))
    }

    @Test
    fun localSavingTurnedOffAgainSendsTheSnapshotToTheDevice() {
        val host = openViewfinder().get()
        // Two toggles leave local saving off, so the snapshot goes to the device as a new .jpg and
        // nothing reaches localCache.
        val onDevice = deviceFiles()
        host.click(R.id.viewfinderCamerModes)
        host.click(R.id.localSaveSwitch)
        host.click(R.id.localSaveSwitch)
        host.click(R.id.close_panel)
        assertFalse(LocalSavingPrefs(app).isLocalSavingEnabled)
        host.findViewById<View>(R.id.viewfinderRecImage).performClick()
        waitFor { deviceFiles().any { it.endsWith(".jpg") && it !in onDevice } }
        assertTrue(phoneFiles().isEmpty())
    }

    @Test
    fun withoutTheStoragePermissionTheModePanelOffersNoLocalSavingNorRestream() {
        // The denial overrides the grant from phone() and must happen before the viewfinder opens.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val host = openViewfinder().get()
        host.click(R.id.viewfinderCamerModes)
        // Both are INVISIBLE rather than GONE, while the video mode button stays enabled.
        assertEquals(View.INVISIBLE, host.findViewById<View>(R.id.localSavePanel).visibility)
        assertEquals(View.INVISIBLE, host.findViewById<View>(R.id.toRestream).visibility)
        assertTrue(host.findViewById<View>(R.id.toVideoMode).isEnabled)
    }

    @Test
    fun theModePanelSwitchesBackToPhotoAndOpensRestreaming() {
        val host = openViewfinder().get()
        host.click(R.id.viewfinderCamerModes)
        // A new viewfinder starts in photo mode, so the photo mode button is disabled.
        assertFalse(host.findViewById<View>(R.id.toPhotoMode).isEnabled)
        host.click(R.id.toVideoMode)
        // opened again before the device's answer: the panel follows the switch
        host.click(R.id.viewfinderCamerModes)
        waitFor { !host.findViewById<View>(R.id.toVideoMode).isEnabled }
        host.click(R.id.toPhotoMode)
        // The stub confirms photo mode with RecMode 0 before restreaming is opened.
        waitFor { device.server.param("RecMode") == 0 }
        host.click(R.id.viewfinderCamerModes)
        host.click(R.id.toRestream)
        // Restreaming is a started activity whose intent carries NavigationPoint.RESTREAMING.
        assertEquals(NavigationPoint.RESTREAMING, NavigationPoint.fromIntent(shadowOf(host).nextStartedActivity))
    }

    @Test
    fun noClipDeviceRefusingToRecordLeavesTheViewfinderInVideoMode() {
        val host = openViewfinder().get()
        host.click(R.id.viewfinderCamerModes)
        host.click(R.id.toVideoMode)
        // The stub confirms video mode before recording is attempted.
        waitFor { device.server.param("RecMode") == 1 }
        val rec = host.findViewById<View>(R.id.viewfinderRecImage)
        waitFor { rec.isEnabled }
        rec.performClick()
        // After the refused start the button is enabled again, it still shows the record icon and
        // no running time is shown, so the viewfinder stays in video mode.
        waitFor { rec.isEnabled }
        assertEquals(R.drawable.ic_viewfinder_rec, icon(rec))
        assertEquals(View.INVISIBLE, host.findViewById<View>(R.id.viewfinderRecTimeView).visibility)
    }
}
