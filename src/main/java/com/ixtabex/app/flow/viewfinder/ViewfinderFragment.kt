/*
 * Shows the live camera preview and, on top of the base visor control fragment, handles saving
 * recordings and stills to the phone, the Wi-Fi signal indicator, reconnecting after a disconnect
 * and a delayed rating mark. Local-saving state sits in LocalSavingPrefs, which onCreate builds
 * and getDeviceStatus uses to create a camera manager that reports back through savingCallback.
 * onResume starts the Wi-Fi polling and the rating timer and registers the preference listener,
 * and onPause undoes all three. onDisconnected releases the player and calls reconnect, which
 * loops on a background thread behind a progress dialog and then restores the camera UI on the UI
 * thread.
 */
package com.ixtabex.app.flow.viewfinder

import android.Manifest
import android.app.ProgressDialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.View
import androidx.preference.PreferenceManager
import butterknife.BindView
import butterknife.OnLongClick
import com.ixtabex.app.R
import com.ixtabex.app.flow.device.api2.DeviceStatus
import com.ixtabex.app.flow.device.api2.model.CameraParams
import com.ixtabex.app.flow.device.api2.model.RecordMode
import com.ixtabex.app.flow.device.manager.WifiReconnector
import com.ixtabex.app.flow.viewfinder.mode.LocalCameraManager.LocalSavingListener
import com.ixtabex.app.flow.viewfinder.mode.LocalSavingPrefs
import com.ixtabex.app.flow.viewfinder.view.CameraModePanel
import com.ixtabex.app.host.NavigationPoint
import com.ixtabex.app.rating.RatingReasonSession
import com.ixtabex.app.util.AppLogger
import com.ixtabex.app.util.extensions.deviceComponent
import com.ixtabex.app.util.extensions.setVisible
import com.ixtabex.app.util.extensions.showProgressDialog
import kotlinx.android.synthetic.main.fragment_viewfinder.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import pub.devrel.easypermissions.EasyPermissions
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

class ViewfinderFragment : ModeAwareVisorControlFragment() {

    @BindView(R.id.fileViewModeLabel)
    lateinit var fileViewModeLabel: View

    private var reconnectDialog: ProgressDialog? = null
    private val wifiUpdateIntervalMs = 2000L
    private val ratingDelayMs = 60000L

    private lateinit var localSavingManager: LocalSavingPrefs

    private var sharedPreferences: SharedPreferences? = null
    /**
     * Only the motion detection key rebuilds the player with fresh params; changes to any other
     * key are ignored.
     */
    private val preferenceListener = object : SharedPreferences.OnSharedPreferenceChangeListener {
        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
            if (key == "pref_motion_detection") {
                onModeChanged(createPlayerParams())
            }
        }
    }

    private var wifiHandler: Handler? = null
    private lateinit var wifiUpdater: Runnable
    private var ratingHandler: Handler? = null
    private lateinit var ratingSuccessUpdater: Runnable
    /**
     * Written by the background reconnect loop, the dialog's cancel listener and the UI-thread
     * completion block, so it is volatile to let the loop see a cancel.
     */
    @Volatile
    private var reconnecting = false

    private val savingCallback = object : LocalSavingListener {
        // 0 means the copy is pending, 1 means it succeeded, -1 means it failed; it is volatile
        // because the PixelCopier thread writes it while onImageSaved polls it.
        @Volatile
        private var pixelCopyResult = 0

        override fun onVideoSaved(path: String) {
            val playerParams = createPlayerParams()
            // Points the player at the saved file rather than the live stream.
            playerParams.apply {
                dst = path
                asLocalFile = true
            }
            // Called from the command's worker thread: the player is rebuilt on the UI thread.
            activity?.runOnUiThread { onModeChanged(playerParams) }
        }

        override fun onImageSaved(path: String) {
            copyPreviewToFile(previewView, path)
            // Wait until the pixel copy has finished or failed
            while (pixelCopyResult == 0){
                Thread.sleep(50)
            }
        }

        override fun onRecordingStopped() {
            // context!! throws if the fragment is no longer attached when recording stops.
            NavigationPoint.VIEWFINDER.start(context!!)
        }

        fun setPixelCopyResult(result: Int){
            pixelCopyResult = result
        }

        // Copies the preview into a bitmap the size of the view on a dedicated HandlerThread and
        // writes it as a quality-100 PNG under a fixed name, so each still overwrites the last one
        // in that directory.
        fun copyPreviewToFile(videoView: SurfaceView, path: String) {
            val bitmap = Bitmap.createBitmap(videoView.width, videoView.height, Bitmap.Config.ARGB_8888)
            // Reset before each request so that a result left over from an earlier copy cannot end
            // the wait in onImageSaved early.
            pixelCopyResult = 0
            val handlerThread = HandlerThread("PixelCopier")
            handlerThread.start()
            try {
                PixelCopy.request(videoView, bitmap, PixelCopy.OnPixelCopyFinishedListener {
                    if (it == PixelCopy.SUCCESS) {
                        val file = File("${path}/vlcsnap-1.png")
                        val fileOutputStream = FileOutputStream(file)
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
                        fileOutputStream.flush()
                        fileOutputStream.close()
                        setPixelCopyResult(1)
                    } else {
                        setPixelCopyResult(-1)
                    }
                    // The thread is quit on success and on failure, so each copy uses its own
                    // short-lived thread.
                    handlerThread.quitSafely();
                }, Handler(handlerThread.looper))
            }
            catch (e: IllegalArgumentException){
                // PixelCopy rejects an invalid source surface with this exception; setting -1 here
                // stops the wait loop from spinning.
                pixelCopyResult = -1
                handlerThread.quitSafely()
                e.printStackTrace()
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_viewfinder
    }

    override fun getScreenName(): String {
        return "Viewfinder_open"
    }

    override fun onPause() {
        super.onPause()
        // These runnables exist only if startWifiUpdates or scheduleRatingSuccess has run; reading
        // an uninitialized lateinit would throw.
        if (::wifiUpdater.isInitialized) {
            wifiHandler?.removeCallbacks(wifiUpdater)
        }
        if (::ratingSuccessUpdater.isInitialized) {
            ratingHandler?.removeCallbacks(ratingSuccessUpdater)
        }

        sharedPreferences?.unregisterOnSharedPreferenceChangeListener(preferenceListener)
    }

    override fun onResume() {
        super.onResume()

        // Signal polling runs only while a device is present but not yet ready.
        if (isDeviceConnected() && !isDeviceReady) {
            startWifiUpdates()
        }

        scheduleRatingSuccess()

        sharedPreferences?.registerOnSharedPreferenceChangeListener(preferenceListener)
    }

    override fun onDestroy() {
        // Dismisses the reconnect dialog so it is not left showing once the fragment is gone.
        cleanupReconnectDialog()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDisconnected() {
        releasePlayer(_stopAll = true)
        reconnect()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val context = requireContext()
        localSavingManager = LocalSavingPrefs(context)
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context)
    }

    override fun onLocalSaveChanged(enabled: Boolean) {
        localSavingManager.isLocalSavingEnabled = enabled
        if (enabled) {
            // Stores the device's current mode when saving is switched on; device!! throws if no
            // device is attached.
            val currentMode = device!!.status.statusInfo
            localSavingManager.cameraMode = currentMode
        }
        super.onLocalSaveChanged(enabled)
    }

    override fun bindModePanel(panel: CameraModePanel?) {
        super.bindModePanel(panel)
        panel?.setSaveToLocalEnabled(localSavingManager.isLocalSavingEnabled)
    }

    override fun setGuestMode(isEnabled: Boolean) {
        super.setGuestMode(isEnabled)

        // In timelapse mode with local saving on, the mode panel is shown again; the file view
        // label is visible only in timelapse.
        val isTimelapse = CameraParams.isTimelapse(device?.session?.params!!)
        if (isTimelapse && localSavingManager.isLocalSavingEnabled) {
            cameraMode?.onVisibilityChanged(true)
        }
        setViewVisible(fileViewModeLabel, isTimelapse)
    }

    override fun canSaveLocally(): Boolean {
        val context = this.context
        // Local saving needs the external storage write permission; with no context the answer is
        // false.
        return if (context != null) EasyPermissions.hasPermissions(
            context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) else false
    }

    override fun getDeviceStatus(): DeviceStatus? {
        val device = this.device
        return if (device == null) {
            // The return inside this branch leaves the function, so a missing device shows the
            // connection-lost screen and yields null.
            navigator.showConnectionLost()
            return null
        } else {
            localSavingManager.createCameraManager(device, savingCallback)
        }
    }

    override fun isLocalSavingEnabled(): Boolean {
        return localSavingManager.isLocalSavingEnabled
    }

    private fun isDeviceConnected(): Boolean {
        return device != null
    }

    private fun reconnect() {
        val context = this.context ?: return
        val provider = WifiReconnector(context)
        provider.markTimestamp()
        // Returns without showing a dialog if there is no context or no last network to rejoin.
        val lastNetwork = provider.getLastConnection() ?: return

        showReconnectDialog()
        doAsync {
            // Each pass either sets reconnecting once isReconnectDue reports true, which ends the
            // loop, or asks to rejoin the last network and waits 5 s; the loop also ends as soon
            // as a device appears or the dialog is cancelled.
            while (!isDeviceConnected() && !reconnecting) {
                if (provider.isReconnectDue()) {
                    reconnecting = true
                    continue
                }

                provider.reconnectTo(lastNetwork)
                TimeUnit.SECONDS.sleep(5)
            }

            uiThread {
                cleanupReconnectDialog()
                if (this@ViewfinderFragment.isAdded) {
                    // If the fragment is still attached and a video was recording with local
                    // saving, the mode panel is shown and paused; otherwise the camera UI is
                    // reset.
                    if (cameraMode?.mode == RecordMode.VIDEO_RECORDING && isLocalSavingEnabled()) {
                        cameraMode?.onVisibilityChanged(true)
                        cameraMode?.onPause()
                    } else {
                        resetCameraUI()
                    }
                }
                // Cleared so that a later disconnect can start the loop again.
                reconnecting = false
            }
        }
    }

    private fun updateWifiLevel() {
        val context = context ?: return
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Gives a level from 0 to 4: level 0 hides the icon, levels up to 3 show the label, so
        // level 2 shows the two-bar icon with the min color, level 3 shows the three-bar icon with
        // the mid color, and level 4 hides the label.
        val level = WifiManager.calculateSignalLevel(wifiManager.connectionInfo.rssi, 5)
        ivWifiLevel.setVisible(level != 0)
        tvWifiLevelLabel.setVisible(level <= 3)
        AppLogger.YKN.debug("Wifi level is $level")
        val drawableRes =
            when (level) {
                1 -> R.drawable.ic_signal_wifi_1_bar
                2 -> R.drawable.ic_signal_wifi_2_bar
                3 -> R.drawable.ic_signal_wifi_3_bar
                4 -> R.drawable.ic_signal_wifi_4_bar
                else -> R.drawable.ic_signal_wifi_0_bar
            }
        val textColor = context.resources.getColor(when(level) {
            1, 2 -> R.color.wifi_signal_min
            else -> R.color.wifi_signal_mid
        })
        tvWifiLevelLabel.setTextColor(textColor)
        ivWifiLevel.setImageResource(drawableRes)
    }

    private fun scheduleRatingSuccess() {
        // Each resume builds a new handler and runnable, and onPause removes the callback, so the
        // 60 s delay restarts from zero; leaving after 59 s and coming back needs another full 60
        // s.
        if (isDeviceReady) {
            return
        }
        ratingHandler = Handler()
        ratingSuccessUpdater = Runnable {
            context?.let {
                it.deviceComponent.markReady(RatingReasonSession())
            }
        }
        ratingHandler?.postDelayed(ratingSuccessUpdater, ratingDelayMs)
    }

    private fun startWifiUpdates() {
        // The icon stays hidden until the first update decides whether it should show.
        ivWifiLevel.setVisible(false)

        wifiHandler = Handler()
        // Reposts itself every 2000 ms until onPause removes it; the first run is posted
        // immediately.
        wifiUpdater = Runnable {
            updateWifiLevel()
            wifiHandler?.postDelayed(wifiUpdater, wifiUpdateIntervalMs)
        }

        wifiHandler?.post(wifiUpdater)
    }

    @OnLongClick(R.id.menuButton)
    internal fun onMenuButtonLongClick(): Boolean {
        // Returning true marks the long press as handled, with no further action.
        return true
    }

    private fun showReconnectDialog() {
        val context = this.context ?: return
        this.reconnectDialog = showProgressDialog(context, null, getString(R.string.Reconnecting_Alert_Title))
        // A touch outside does not close the dialog; only a cancel, such as back, runs the
        // listener below.
        this.reconnectDialog?.setCanceledOnTouchOutside(false)
        this.reconnectDialog?.show()
        this.reconnectDialog?.setOnCancelListener {
            // Setting reconnecting stops the background loop, and the user is sent to the
            // connection-lost screen.
            reconnecting = true
            navigator.showConnectionLost()
        }
    }

    private fun cleanupReconnectDialog() {
        reconnectDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }
}
