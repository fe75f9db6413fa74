/*
 * Connects to a DeviceServer built without embedded parameters and opens the linked viewfinder
 * from the home screen. The test checks that the session is valid, that no dialog text mentions
 * "damaged", and that the preview player is playing. It then goes through the drawer to the files
 * list and taps the action on vid_0002.avi. It runs the DownloadService that this starts and
 * compares the file landed in DCIM with the server's copy.
 */
package com.ixtabex.app.flow.viewfinder

import android.os.Environment
import android.provider.MediaStore
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtabex.app.AppStart
import com.ixtabex.app.ConnectedDevice
import com.ixtabex.app.ConnectedDevice.Companion.waitFor
import com.ixtabex.app.R
import com.ixtabex.app.flow.files2.FilesJobsTest.MediaIndex
import com.ixtabex.app.flow.files2.foundation.DownloadService
import com.ixtabex.app.flow.files2.foundation.StateStore
import com.ixtabex.app.host.NavigationPoint
import com.ixtabex.stub.device.DeviceServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** An older device (no Parameters: the app checks its values against the model's own rules), from the home screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class OlderDeviceTest {
    /**
     * Options with embeddedParameters off make the DeviceServer behave as an older device.
     */
    @get:Rule val device = ConnectedDevice(DeviceServer.Options().apply { embeddedParameters = false })

    @Test
    fun itConnectsAsAGoodDeviceItsViewfinderPlaysAndItsClipDownloadsChunkByChunk() {
        preparePhone()
        device.clearUsageLog()
        // In this test, MediaStore requests go to the MediaIndex provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, MediaIndex())
        val (host, fragment) = openLinkedViewfinder(device)
        assertTrue(device.manager.getDevice()!!.session.isValid)
        // no "The configuration of Model 26391 is damaged" (BrokenDeviceDialog)
        assertEquals(emptyList<String>(), ShadowDialog.getShownDialogs().flatMap { AppStart.shownTexts(it.window!!.decorView) }.filter { "damaged" in it })
        // The player field is private to BasePreviewFragment, so it is read by reflection.
        val player = BasePreviewFragment::class.java.getDeclaredField("player").apply { isAccessible = true }.get(fragment)
        assertTrue((player as VlcPreviewPlayer).mediaPlayer.isPlaying)

        // the drawer's files item; the stand-in's clip (19722 bytes: three chunks) goes through the queue's service
        host.navigationView.menu.performIdentifierAction(NavigationPoint.FILES_MANAGER.menuItemId, 0)
        waitFor { AppStart.shownTexts(host.window.decorView).contains("vid_0002.avi") }
        val list = host.findViewById<RecyclerView>(R.id.filesList)
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.fileName)?.text == "vid_0002.avi" }
                .findViewById<TextView>(R.id.fileAction).performClick()
        // Started services are not run by themselves here, so the test builds the DownloadService
        // from the intent the app started and delivers one start command.
        Robolectric.buildService(DownloadService::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedService).create().startCommand(0, 1)
        // The download is done once the queue's state holds no files.
        waitFor { StateStore.state.files.isEmpty() }
        // single() also asserts that exactly one file of that name landed in DCIM.
        val landed = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).walk().single { it.name == "vid_0002.avi" }
        assertArrayEquals(File(device.server.storage(), "img_0001/vid_0002.avi").readBytes(), landed.readBytes())
    }
}
