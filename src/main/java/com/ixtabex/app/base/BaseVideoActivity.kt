/*
 * Base activity for screens that play a device's video stream with LibVLC and react to connection
 * changes. DeviceAwareness reports connect, unknown and disconnect between onStart and onStop. On
 * connect a listener goes onto the device's cleaner; on disconnect it is removed, cellular is
 * released and the lost-connection screen is shown. startStreaming builds the player from an SDP
 * file in the cache directory and binds the cellular callback. Wi-Fi and location-permission
 * helpers are also exposed to subclasses.
 */
package com.ixtabex.app.base

import android.Manifest
import android.annotation.SuppressLint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import com.ixtabex.app.BuildFlags
import com.ixtabex.app.R
import com.ixtabex.app.YukonApp
import com.ixtabex.app.flow.connection.WifiConnector
import com.ixtabex.app.flow.device.api2.Device
import com.ixtabex.app.flow.device.api2.DeviceEssential
import com.ixtabex.app.flow.device.api2.DeviceEvent
import com.ixtabex.app.flow.device.api2.DeviceEventListener
import com.ixtabex.app.flow.device.api2.DeviceHelper
import com.ixtabex.app.flow.device.manager.DeviceManager
import com.ixtabex.app.flow.device.manager.WifiReconnector
import com.ixtabex.app.net.CellularNetworkCallback
import com.ixtabex.app.net.NetworkUtils
import com.ixtabex.app.util.AppLogger
import java.io.File
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import pub.devrel.easypermissions.EasyPermissions

abstract class BaseVideoActivity : BaseActivity(), DeviceAwareness.DeviceAwarenessCallback {
    private lateinit var deviceAwareness: DeviceAwareness
    private var mediaPlayer: MediaPlayer? = null
    private var libVlc: LibVLC? = null

    /**
     * Both Wi-Fi-off and device-off events call deviceManager.toggle(); all other events are
     * ignored. The listener is registered in onConnected and removed in onDisconnected.
     */
    private val deviceListener = object : DeviceEventListener {
        override fun onEvent(event: DeviceEvent) {
            when (event) {
                DeviceEvent.WifiOff -> deviceManager.toggle()
                DeviceEvent.DeviceOff -> deviceManager.toggle()
                else -> {}
            }
        }
    }

    private fun getCellularManager(): CellularNetworkCallback {
        return (application as YukonApp).getCellularConnectionManager()
    }

    private val playbackRunnable = Runnable { releasePlayer() }

    protected val device: Device?
        get() = deviceManager.getDevice()

    private val deviceManager: DeviceManager
        get() = deviceAwareness.deviceManager

    private fun getStreamUrl(): String {
        return "file://${File(cacheDir, DeviceHelper.getSdpFileName(device)).absolutePath}"
    }

    protected val isConnected: Boolean
        get() = deviceManager.isConnected()

    protected val isReady: Boolean
        get() = deviceManager.isActive()

    /**
     * Always false below Lollipop. From Lollipop on, it is true while the shared cellular callback
     * is bound.
     */
    private val isCellularConnected: Boolean
        get() = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) getCellularManager().bound else false

    val isStreamingAvailable: Boolean
        get() {
            val connected = NetworkUtils.isUsable(this, device, isReady)
            // Same as usable || isCellularConnected: cellular counts only when the device network
            // is not usable.
            return if (!connected) isCellularConnected else connected
        }

    @SuppressLint("NewApi")
    private fun isStreamAllowed(): Boolean {
        val essential: DeviceEssential? = device
        // A null device gives a null sku, which differs from the literal. So streaming is allowed
        // whenever the cellular callback is not bound.
        return essential?.sku != "100500" && !getCellularManager().bound
    }

    protected fun setConnectionEnabled(enabled: Boolean) {
        deviceManager.setConnectionEnabled(enabled)
    }

    private fun buildVlcOptions(): ArrayList<String> {
        val options = ArrayList<String>()
        options.add("--audio-time-stretch")
        options.add("-vvv")
        return options
    }

    private fun startPlaybackThread() {
        Thread(playbackRunnable).start()
    }

    /**
     * Creates LibVLC and a player, then attaches a media item with hardware decoding and 100 ms
     * file and network caching before starting playback. Any exception is logged and not rethrown,
     * so the player may be left without media.
     */
    private fun startVlc() {
        val vlcOptions = buildVlcOptions()
        val vlc = LibVLC(applicationContext, vlcOptions)
        libVlc = vlc
        mediaPlayer = MediaPlayer(vlc)
        try {
            val rtspUri = Uri.parse(getStreamUrl())
            Media(vlc, rtspUri).let{ media ->
                media.setHWDecoderEnabled(true, false)
                "file-caching=100".let{
                    media.addOption(":$it")
                    media.addOption(":network-caching=100")
                }
                this.mediaPlayer?.setMedia(media)
                // The player keeps its own reference to the media once it is attached.
                media.release()
            }
            this.mediaPlayer?.play()
        } catch (e: Exception) {
            AppLogger.YKN.logException(e)
        }

    }

    /**
     * Returns at once if LibVLC was never created. An NPE while stopping or detaching the media is
     * swallowed, so the player and LibVLC are still released afterwards.
     */
    private fun releasePlayer() {
        if (libVlc == null) {
            return
        }
        try {
            val media = mediaPlayer?.media
            mediaPlayer?.stop()
            mediaPlayer?.setMedia(null)
            media?.release()
        } catch (ignored: NullPointerException) {
        }


        if (mediaPlayer != null) {
            mediaPlayer?.release()
        }

        if (libVlc != null) {
            libVlc?.release()
        }
    }

    fun enableWifi() {
        WifiConnector.getWifiManager(this).isWifiEnabled = true
    }

    /**
     * Does nothing below Lollipop or when isStreamAllowed is false. Otherwise VLC starts, then the
     * cellular callback connects, then the thread starts.
     */
    fun startStreaming() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (isStreamAllowed()) {
                startVlc()
                getCellularManager().connect()
                startPlaybackThread()
            }
        }
    }

    fun checkConnectionNow() {
        deviceManager.reconnect()
    }

    override fun onConnected() {
        device?.cleaner?.addListener(deviceListener)
    }

    override fun onUnknownState() {

    }

    override fun onDisconnected() {
        // The lost-connection screen is skipped only when BuildFlags.DEBUG_LOGGING is true.
        if(!BuildFlags.DEBUG_LOGGING) navigator.showConnectionLost()
        releaseCellular()
        device?.cleaner?.removeListener(deviceListener)
    }

    /**
     * Needed only on Android N and later, and only while fine location is not yet granted.
     */
    fun needsLocationPermission(): Boolean{
        return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N
                    && !EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION))
    }

    fun requestLocationPermission() {
        // Asks only when the permission is still missing. The answer comes back through
        // EasyPermissions with request code 1005.
        if (needsLocationPermission()) {
            EasyPermissions.requestPermissions(
                this, getString(R.string.Android_Permission_Location_For_Connection),
                1005,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        }
    }

    override fun onStart() {
        super.onStart()
        deviceAwareness.start(this, this)
    }

    override fun onStop() {
        deviceAwareness.stop()
        super.onStop()
    }

    /**
     * Created here, before onStart, so the lateinit is set by the time start() and deviceManager
     * use it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        deviceAwareness = DeviceAwareness(this)
    }

    protected fun releaseCellular() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getCellularManager().disconnect()
        }
    }

    fun disconnectWifi() {
        // Acts only when a device is known but not active. The last connection is saved before
        // Wi-Fi is switched off, so WifiReconnector can use it later.
        if (!isReady && device != null) {
            WifiReconnector(this).saveLastConnection()
            WifiConnector.getWifiManager(this).isWifiEnabled = false
        }
    }
}
