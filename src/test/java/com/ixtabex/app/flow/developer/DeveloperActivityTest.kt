/*
 * Exercises DeveloperActivity tab by tab. Tab 0 lists and filters the device catalog, tab 1 sends
 * a command to a DeviceServer on loopback, tab 2 stores the VLC settings and the SDP text in the
 * device db file, and tab 3 builds per-density image packs from a CloudServer. Both servers are
 * reached through system properties set before the activity needs them, and are closed in finally
 * blocks. Work on tabs 1 and 3 finishes asynchronously, so waitFor polls real time while idling
 * the looper.
 */
package com.ixtabex.app.flow.developer

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.wifi.WifiManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ixtabex.app.AppStart
import com.ixtabex.app.ViewIds
import com.ixtabex.app.flow.device.manager.DeviceManagerHolder
import com.ixtabex.app.flow.files2.content.LocalFileStore
import com.ixtabex.app.flow.main.MainActivity
import com.ixtabex.app.util.extensions.appComponent
import com.ixtabex.stub.cloud.CloudServer
import com.ixtabex.stub.device.DeviceServer
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.util.zip.ZipFile

/**
 * The developer screen. Its home-screen tile is hidden in this build (BuildFlags.INITIAL is false),
 * so the tests start DeveloperActivity directly, as the tile would.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DeveloperActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Polls every 50 ms and idles the main looper each time so posted results land. After 20 s,
     * check throws IllegalStateException with "timed out".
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
     * Builds a fresh activity on each call. Setting the page and idling lets the tab's content
     * exist before any view lookup.
     */
    private fun startOnTab(tab: Int): DeveloperActivity {
        val activity = Robolectric.buildActivity(DeveloperActivity::class.java).setup().get()
        activity.findViewById<ViewPager>(ViewIds.peopleViewPager).currentItem = tab
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun theHomeScreenHidesTheDeveloperTile() {
        // ANDROID_ID is set before MainActivity is built; even so, the tile stays GONE.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "test0001")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(View.GONE, main.findViewById<View>(ViewIds.toDeveloper).visibility)
    }

    @Test
    fun theDeviceCollectionListsTheCatalogAndFiltersItByName() {
        val activity = startOnTab(0)
        // The catalog size from the app component is the count that both the header and the list
        // must show.
        val total = app.appComponent.listDevices().size
        assertEquals("Total count: $total", activity.findViewById<TextView>(ViewIds.tvTotalCount).text)
        val list = activity.findViewById<RecyclerView>(ViewIds.lvDevices)
        assertEquals(total, list.adapter!!.itemCount)

        // "DEMO" matches "Model 78093 (Demo)", so the filter ignores case and leaves one row.
        activity.findViewById<EditText>(ViewIds.edtDeviceFilter).setText("DEMO")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, list.adapter!!.itemCount)
        // The list is laid out so its rows exist and their texts can be read.
        list.measure(1000, 1000); list.layout(0, 0, 1000, 1000)
        val shown = AppStart.shownTexts(list)
        assertTrue(shown.toString(), shown.contains("Model 78093 (Demo)") && shown.any { it.startsWith("SKU: 100500\n") })
        // Clearing the filter brings the whole catalog back.
        activity.findViewById<EditText>(ViewIds.edtDeviceFilter).setText("")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(total, list.adapter!!.itemCount)
    }

    @Test
    fun theCommandsTabShowsTheDevicesReply() {
        System.setProperty("ixtabex.device.host", "127.0.0.1")
        val server = DeviceServer.start(InetAddress.getLoopbackAddress())
        try {
            val info = ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID("\"Signal 26391\"") }
            shadowOf(app.getSystemService(Context.WIFI_SERVICE) as WifiManager).setConnectionInfo(info)
            app.sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION))
            waitFor { DeviceManagerHolder.getDeviceManager(app).isConnected() }

            val activity = startOnTab(1)
            activity.findViewById<View>(ViewIds.btnPerformCommand).performClick()
            val output = activity.findViewById<TextView>(ViewIds.tvOutput)
            waitFor { output.text.contains("Response:") }
            // The output names the command, then gives the reply, which must carry the server's
            // SKU.
            assertTrue(output.text.startsWith("Execute command: getDeviceInfo\nResponse:\n"))
            assertTrue(output.text.toString(), output.text.contains(DeviceServer.SKU))
        } finally {
            server.close()
        }
    }

    @Test
    fun theVlcTabSavesTheCacheSizeAndTheSdpAndShowsThemAgain() {
        var activity = startOnTab(2)
        val sdp = activity.findViewById<EditText>(ViewIds.edtSdp)
        // A fresh SDP field starts with the default text.
        assertTrue(sdp.text.startsWith("v=3\n"))
        activity.findViewById<EditText>(ViewIds.edtCache).setText("35O")
        activity.findViewById<SwitchCompat>(ViewIds.swchUseDev).isChecked = true
        sdp.setText("v=0\nm=video 6004 RTP/AVP 96")
        activity.findViewById<View>(ViewIds.btnSaveVlc).performClick()
        assertEquals("New values are applied", ShadowToast.getTextOfLatestToast())
        // The file gets the SDP text with a trailing newline added.
        assertEquals("v=0\nm=video 6004 RTP/AVP 96\n", LocalFileStore.getDeviceDbFile().readText())

        // A second activity reads the saved values back: cache 200, the switch on, and the SDP
        // with its newline.
        activity = startOnTab(2)
        assertEquals("200", activity.findViewById<EditText>(ViewIds.edtCache).text.toString())
        assertTrue(activity.findViewById<SwitchCompat>(ViewIds.swchUseDev).isChecked)
        assertEquals("v=0\nm=video 6004 RTP/AVP 96\n", activity.findViewById<EditText>(ViewIds.edtSdp).text.toString())
    }

    @Test
    fun savingTheShownSdpUnchangedKeepsTheFileAsItIs() {
        // The default text, then the saved one, saved again as shown: no blank lines pile up.
        repeat(3) {
            val activity = startOnTab(2)
            activity.findViewById<View>(ViewIds.btnSaveVlc).performClick()
        }
        // After three saves, the file must still start with the default's first line, end with a
        // single newline after "a=recvonly", and equal what a new screen shows.
        val saved = LocalFileStore.getDeviceDbFile().readText()
        assertTrue(saved, saved.startsWith("v=3\n") && saved.endsWith("a=recvonly\n"))
        assertEquals(startOnTab(2).findViewById<EditText>(ViewIds.edtSdp).text.toString(), saved)
    }

    @Test
    fun prepareDevicesBuildsAnImagePackPerDensityFromTheCloud() {
        // The cloud URL property is set before the tab makes any request.
        val cloud = CloudServer().start()
        System.setProperty("ixtabex.cloud.url", cloud.baseUrl())
        try {
            // An 800×400 PNG serves as the logo the cloud returns.
            val logo = ByteArrayOutputStream().also {
                Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
            }.toByteArray()
            cloud.addDevice("90001", "Quantum Q19", 1, logo)
            val activity = startOnTab(3)
            activity.findViewById<View>(ViewIds.btnPrepareDevices).performClick()
            val mdpi = File(app.cacheDir, "drawable-mdpi.zip")
            // The run counts as done once the progress bar is hidden and the mdpi pack exists.
            waitFor { activity.findViewById<View>(ViewIds.bpDeviceLoading).visibility != View.VISIBLE && mdpi.exists() }

            assertEquals("Quantum Q19", app.appComponent.findDevice("90001")!!.deviceName)
            // Each of the five density packs holds exactly the normal and the small image for the
            // device, and its working folder is left empty afterwards.
            for (density in listOf("xxxhdpi", "xxhdpi", "xhdpi", "hdpi", "mdpi")) {
                ZipFile(File(app.cacheDir, "drawable-$density.zip")).use { zip ->
                    assertEquals(setOf("ic_device_image_90001.png", "ic_device_image_small_90001.png"),
                            zip.entries().toList().map { it.name }.toSet())
                }
                assertTrue(File(app.cacheDir, "drawable-$density").list()!!.isEmpty())
            }

            // pressed again after a cloud change, the packs are built anew, and no Realm is left open
            val openRealms = Realm.getGlobalInstanceCount(Realm.getDefaultConfiguration())
            cloud.addDevice("90002", "Quantum Q25", 1, logo)
            activity.findViewById<View>(ViewIds.btnPrepareDevices).performClick()
            waitFor {
                activity.findViewById<View>(ViewIds.bpDeviceLoading).visibility != View.VISIBLE &&
                        ZipFile(mdpi).use { zip -> zip.getEntry("ic_device_image_90002.png") != null }
            }
            assertEquals(openRealms, Realm.getGlobalInstanceCount(Realm.getDefaultConfiguration()))

            // pressed while the cloud is down, the stored devices stay
            cloud.stop()
            // With the server stopped, the requests cannot succeed; idle and waitFor let that
            // outcome reach the screen before the stored device is checked.
            activity.findViewById<View>(ViewIds.btnPrepareDevices).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            waitFor { activity.findViewById<View>(ViewIds.bpDeviceLoading).visibility != View.VISIBLE }
            assertEquals("Quantum Q25", app.appComponent.findDevice("90002")!!.deviceName)
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            cloud.stop()
        }
    }
}
