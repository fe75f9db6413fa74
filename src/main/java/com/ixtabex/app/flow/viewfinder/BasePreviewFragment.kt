package com.ixtabex.app.flow.viewfinder

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.view.SurfaceView
import android.view.View
import androidx.preference.PreferenceManager
import butterknife.BindView
import com.ixtabex.app.BuildFlags
import com.ixtabex.app.R
import com.ixtabex.app.base.BaseDeviceFragment
import com.ixtabex.app.core.settings.AppStores
import com.ixtabex.app.fake.device.StubDevice
import com.ixtabex.app.flow.device.api2.Device
import com.ixtabex.app.flow.device.api2.DeviceHelper
import com.ixtabex.app.flow.device.api2.network.RegularDevice
import com.ixtabex.app.flow.files2.content.LocalFileStore
import com.ixtabex.app.flow.functions.motiondetection.MotionDetectionPrefs
import com.ixtabex.app.flow.motion.OverlayView
import pub.devrel.easypermissions.EasyPermissions
import java.io.File
import java.io.FileOutputStream

/**
 * Shows the preview surface with a motion overlay; the player type depends on whether the device
 * is ready.
 */
open class BasePreviewFragment : BaseDeviceFragment(), EasyPermissions.PermissionCallbacks {
  protected open val previewSource: String?
    get() = null
  override fun getLayoutResId(): Int = R.layout.fragment_base_preview
  @BindView(R.id.theSurface)
  protected lateinit var previewView: SurfaceView
  @BindView(R.id.motionOverlayView)
  protected lateinit var motionOverlayView: OverlayView

  private var player: PreviewController? = null
  private var functionSet: MotionDetectionPrefs? = null

  /**
   * Cleared in onPermissionsDenied(); after that requestCameraPermission never asks again for this fragment
   * instance.
   */
  private var shouldRequestCamera = true

  private fun requestCameraPermission() {
    if (shouldRequestCamera) {
      val context: Context? = context
      if (context != null && !EasyPermissions.hasPermissions(context, CAMERA)) {
        EasyPermissions.requestPermissions(this, getString(R.string.NSCameraUsageDescription),
            REQUEST_CAMERA_PERMISSIONS, CAMERA)
      }
    }
  }

  private fun requestStoragePermission() {
    val context: Context? = context
    if (context != null && !EasyPermissions.hasPermissions(context, WRITE_EXTERNAL_STORAGE)) {
      EasyPermissions.requestPermissions(this,
          getString(R.string.Android_Permission_Write_Files_To_Record),
          REQUEST_WRITE_STORAGE_PERMISSIONS,
          WRITE_EXTERNAL_STORAGE)
    }
  }

  /**
   * True only for a non-stub device with the rotate preference on and info.hasNoParameters(); null
   * info counts as false.
   */
  private fun shouldRotateVideo(): Boolean {
    val shouldRotate: Boolean
    val device = device
    shouldRotate =
        if (device != null &&
            device !is StubDevice &&
            isRotateVideoEnabled &&
            (device as RegularDevice?)?.info?.hasNoParameters() ?: false) {
          true
        } else {
          false
        }
    return shouldRotate
  }

  private val isRotateVideoEnabled: Boolean
    get() {
      // Defaults to false when "pref_rotate_video" has never been stored.
      return PreferenceManager.getDefaultSharedPreferences(context)
          .getBoolean("pref_rotate_video", false)
    }

  private fun initPlayer(params: PlayerParameters) {
    // A player already running is released first, so a second one never competes for the source.
    releasePlayer()
    player = createPlayer(params)
  }

  protected fun createPlayerParams(): PlayerParameters {
    // The asset is copied again on every call, unless the developer settings are on (developer
    // tools, VLC tab): then their dev.sdp and cache size are played. Before onViewCreated,
    // functionSet is null, so motion detection is off and the default accuracy applies.
    val devStore = AppStores(requireContext()).createDeveloperStore()
    return PlayerParameters(
        if (devStore.isNeeded()) FILE_PREFIX + LocalFileStore.getDeviceDbFile().absolutePath else copyAssetToCache(device),
        previewSource,
        isRotateVideoEnabled,
        if (devStore.isNeeded()) devStore.getCacheSize() else PREVIEW_CACHE_TIME_MS,
        false,
        functionSet?.isMotionDetectionEnabled() ?: false,
        functionSet?.getAccuracyThreshold() ?: MotionDetectionPrefs.getDefaultSensitivity())
  }

  override fun onConnected() {
    super.onConnected()

    initPlayer(createPlayerParams())
  }

  override fun onResume() {
    super.onResume()

    // Camera permission matters only when the device is ready, the case that uses
    // BackCameraPreview.
    if (isDeviceReady) requestCameraPermission()

    motionOverlayView.isNeedRotate = shouldRotateVideo()
  }

  override fun onStop() {
    // The player is stopped with stopAll before the superclass tears down.
    releasePlayer(true)

    super.onStop()
  }

  override fun onDisconnected() {
    super.onDisconnected()
    // Only debug-logging builds rebuild a player after a disconnect.
    if (BuildFlags.DEBUG_LOGGING) {
      initPlayer(createPlayerParams())
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    functionSet = MotionDetectionPrefs(context!!)
    requestStoragePermission()
  }

  /**
   * Only a camera grant builds the player; a storage grant leaves it unchanged.
   */
  override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
    if (requestCode == REQUEST_CAMERA_PERMISSIONS) {
      initPlayer(createPlayerParams())
    }
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // Forwarding here is what makes EasyPermissions call onPermissionsGranted and onPermissionsDenied.
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
  }

  /**
   * Does nothing when there is no player; clearing the reference lets the next initPlayer start
   * fresh.
   */
  protected fun releasePlayer(_stopAll: Boolean = false) {
    if (player != null) {
      player!!.stopPreview(_stopAll)
      player = null
    }
  }

  private fun createPlayer(playerParams: PlayerParameters): PreviewController? {
    return when {
      isDeviceReady ->
        BackCameraPreview(
            previewView,
            requireActivity().windowManager
        )
      !isDeviceReady -> VlcPlayer(previewView, playerParams, motionOverlayView)
      else -> null
    }
  }

  override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
    shouldRequestCamera = false
  }

  protected fun onModeChanged(previewParams: PlayerParameters) {
    releasePlayer(false)
    // The old player is always released; a new one is built only while the fragment is not being
    // removed.
    if (!isRemoving) initPlayer(previewParams)
  }

  // Copies the device's asset file into the cache dir and returns it as a file URI
  private fun copyAssetToCache(device: Device?): String {
    val fileName = DeviceHelper.getSdpFileName(device)

    val inputStream = requireContext().assets.open(fileName)
    val file = File(requireContext().cacheDir, fileName)

    // FileOutputStream truncates, so an earlier cached copy is overwritten.
    val fos = FileOutputStream(file.absolutePath)

    val buf = ByteArray(1024)
    var len: Int = inputStream.read(buf)
    // read returns -1 at end of stream. A 2500-byte asset is copied as 1024, 1024 and 452 bytes.
    while (len > 0) {
      fos.write(buf, 0, len)
      len = inputStream.read(buf)
    }
    fos.flush()
    fos.close()
    inputStream.close()

    return FILE_PREFIX + file.absolutePath
  }

  companion object {
    internal const val FILE_PREFIX = "file://"
    internal const val PREVIEW_CACHE_TIME_MS = 400

    /**
     * The two request codes must differ so onPermissionsGranted() can tell a camera grant from a storage grant.
     */
    private const val REQUEST_CAMERA_PERMISSIONS = 1006
    private const val REQUEST_WRITE_STORAGE_PERMISSIONS = 1007

    private const val CAMERA = Manifest.permission.CAMERA
    private const val WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
