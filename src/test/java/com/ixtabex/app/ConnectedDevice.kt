package com.ixtabex.app

import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Environment
import android.os.Looper
import com.ixtabex.app.flow.device.api2.Device
import com.ixtabex.app.flow.device.manager.DeviceManagerHolder
import com.ixtabex.stub.device.DeviceServer
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowWifiInfo
import java.net.InetAddress

/**
 * A test rule that gives the app the device stand-in as its device: it starts DeviceServer on loopback,
 * points the app at it (ixtabex.device.host) and joins a Wi-Fi whose SSID the app accepts, as the system
 * would (WifiManager's connection info, then the network-state broadcast). [connect] waits for the app.
 * It also lays out the phone's storage as a phone has it; the start command and the tests share it.
 * The ports are fixed: run such tests under flock /tmp/devserver.lock.
 */
class ConnectedDevice(private val options: DeviceServer.Options = DeviceServer.Options()) : ExternalResource() {
    lateinit var server: DeviceServer
    val app: Context get() = RuntimeEnvironment.getApplication()
    val manager get() = DeviceManagerHolder.getDeviceManager(app)

    override fun before() {
        // On a phone DCIM lies in the external storage root, as the app's provider paths expect;
        // Robolectric keeps the two in different folders unless told
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).parentFile!!.toPath())
        System.setProperty("ixtabex.device.host", "127.0.0.1")
        server = DeviceServer.start(InetAddress.getLoopbackAddress(), options)
    }

    override fun after() = server.close()

    /** Joins the device's Wi-Fi and waits until the app holds the connected device. */
    fun connect(): Device {
        joinWifi(SSID)
        waitFor { manager.isConnected() }
        return manager.getDevice()!!
    }

    /** Empties the card's usage log, so the statistics pass that the home screen starts on connect takes no
     *  transfer while a test downloads (the app has one transfer channel). */
    fun clearUsageLog() = server.storage().listFiles()!!.filter { it.name.endsWith(".stt") }.forEach { it.delete() }

    /** The phone's Wi-Fi moves to [ssid] (null: none); the app is told by the system's broadcast. */
    fun joinWifi(ssid: String?) {
        val info = ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID(ssid?.let { "\"$it\"" } ?: WifiManager.UNKNOWN_SSID) }
        shadowOf(app.getSystemService(Context.WIFI_SERVICE) as WifiManager).setConnectionInfo(info)
        app.sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION))
    }

    companion object {
        const val SSID = "Signal 26391"

        /** Runs the main looper until [done] holds (the app's device work runs on background threads). */
        fun waitFor(seconds: Int = 20, done: () -> Boolean) {
            val end = System.currentTimeMillis() + seconds * 1000
            while (true) {
                shadowOf(Looper.getMainLooper()).idle()
                if (done()) return
                check(System.currentTimeMillis() < end) { "timed out" }
                Thread.sleep(50)
            }
        }
    }
}
