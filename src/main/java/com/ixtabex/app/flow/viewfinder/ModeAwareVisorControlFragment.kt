/*
 * Adds a current camera mode, built from the device status, to the viewfinder control fragment.
 * Applying a config, a local-save change or a reset calls setupCameraUI. It builds a
 * ViewfinderMode when forced or when the status differs from the current mode, then passes it to
 * onModeChanged. onModeChanged pauses the old mode, stores the new one, attaches its click
 * listener and rebinds any open CameraModePanel overlay. Resume, pause and panel selections are
 * then forwarded to the stored mode.
 */
package com.ixtabex.app.flow.viewfinder

import android.view.View
import butterknife.OnClick
import com.google.gson.JsonObject
import com.ixtabex.app.R
import com.ixtabex.app.flow.device.api2.Device
import com.ixtabex.app.flow.device.api2.DeviceHelper
import com.ixtabex.app.flow.device.api2.DeviceStatus
import com.ixtabex.app.flow.device.api2.OwnerMode
import com.ixtabex.app.flow.device.api2.network.RegularDevice
import com.ixtabex.app.flow.device.api2.model.CameraParams
import com.ixtabex.app.flow.device.api2.model.RecordMode
import com.ixtabex.app.flow.viewfinder.command.CameraDefaults
import com.ixtabex.app.flow.viewfinder.mode.ViewfinderMode
import com.ixtabex.app.flow.viewfinder.view.CameraModePanel
import com.ixtabex.app.host.NavigationPoint
import com.ixtabex.app.util.extensions.showToast

/**
 * A subclass of the base class for contol
 * Camera modes are introduced
 */
abstract class ModeAwareVisorControlFragment : VisorControlFragment(),
        ViewfinderMode.ModeListener,
        CameraModePanel.CameraModeListener {

    protected open fun canSaveLocally(): Boolean = false
    protected open fun isLocalSavingEnabled() = false
    protected open fun getDeviceStatus(): DeviceStatus? {
        return device?.status
    }

    protected var cameraMode: ViewfinderMode? = null
        private set

    /**
     * This function will update only CameraMode.
     */
    private fun setupCameraUI(shouldUpdateMode: Boolean = false) {
        try {
            // A null status changes nothing, and the current mode is kept.
            getDeviceStatus()?.run {
                // Without forcing, a status whose statusInfo equals the current mode's mode is
                // skipped, so repeated configs don't rebuild the mode. When there is no current
                // mode, any non-null statusInfo leads to a build.
                if (shouldUpdateMode ||
                        this.statusInfo != cameraMode?.mode) {
                    // This is false when no device is set or the device lacks the settings support
                    // checked by CameraDefaults.
                    val mdPresent = this@ModeAwareVisorControlFragment.device?.let {
                        CameraDefaults.isSettingsSupported(it, DeviceHelper.isBpnvDevice(it))
                    } ?: false
                    val resultMode = ViewfinderMode.create(
                            this.statusInfo,
                            context,
                            mdPresent)
                    // The new mode is initialized with this fragment's views before it replaces
                    // the current one, so it is ready when onModeChanged attaches its click
                    // listener.
                    resultMode.initialize(this@ModeAwareVisorControlFragment, recImageView, switchView, recTimeView, this, mdPresent)
                    onModeChanged(resultMode)
                }
            }
        } catch (e: UninitializedPropertyAccessException) {
            // views are not bound yet
        }
    }


    /**
     * Binds the current camera mode to the overlay panel if it is a CameraModePanel
     */
    private fun bindOverlayModePanel() {
        bindModePanel(currentOverlayPanel() as? CameraModePanel?)
    }

    override fun setGuestMode(isEnabled: Boolean) {
        // Timelapse sessions always get guest mode, whatever isEnabled is, and both the guest
        // label and the record button are hidden. The !! throws if the device or its session
        // params are null.
        if (CameraParams.isTimelapse(device?.session?.params!!)) {
            super.setGuestMode(true)
            guestModeLabel.visibility = View.INVISIBLE
            recImageView.visibility = View.INVISIBLE
        } else {
            super.setGuestMode(isEnabled)
            setViewVisible(recImageView, !isEnabled)
        }
    }

    /**
     * Resets current camera UI to match device status
     */
    fun resetCameraUI() {
        setupCameraUI(true)
    }

    override fun onResume() {
        super.onResume()
        cameraMode?.onResume()
    }

    override fun onPause() {
        val visibility = cameraMode?.run {
            // True only while recording video with local saving on; false when there is no
            // mode.
            this.mode == RecordMode.VIDEO_RECORDING && isLocalSavingEnabled()
        } ?: false
        // The visibility is reported to the mode before super.onPause runs.
        cameraMode?.onVisibilityChanged(visibility)

        super.onPause()
    }

    override fun selectMode(cameraModes: Int) {
        // Values 0 and 1 both trigger the mode's primary action. Value 2 opens restreaming only
        // when the device info supports the feature, and otherwise shows a toast. Any other value
        // is ignored.
        when (cameraModes) {
            0, 1 -> {
                cameraMode?.triggerPrimaryAction()
            }
            2 -> {
                val info = (device as? RegularDevice)?.info
                if(DeviceHelper.supportsFeature(info)) {
                    NavigationPoint.RESTREAMING.navigate(activity!!)
                } else {
                    showToast(R.string.Restreaming_Blocked_Proj18)
                }
            }
        }
    }

    override fun onLocalSaveChanged(shouldSave: Boolean) {
        setupCameraUI(true)
    }

    @OnClick(R.id.viewfinderCamerModes)
    fun onCameraModesClick() {
        // The panel gets canSaveLocally() and the current device readiness when it is created, and
        // is bound right away so it shows the current mode.
        showOverlayPanel(CameraModePanel(
                context!!,
                this,
                isDeviceReady,
                this,
                canSaveLocally()))
        bindOverlayModePanel()
    }

    override fun applyConfig(config: JsonObject, device: Device) {
        super.applyConfig(config, device)
        // This call is not forced, so the mode is rebuilt only when the status differs from the
        // current mode.
        setupCameraUI()
        setGuestMode(device.session.ownerMode == OwnerMode.GUEST)
    }

    /**
     * Binds current camera mode to modePanel
     * @param panel panel to be binded
     */
    protected open fun bindModePanel(panel: CameraModePanel?) {
        // A present panel expects a mode to exist already, since cameraMode!! throws when none has
        // been built.
        panel?.applyMode(cameraMode!!)
    }

    override fun onModeChanged(mode: ViewfinderMode) {
        // The old mode is paused before it is replaced, so only the new mode stays active.
        cameraMode?.onPause()
        cameraMode = mode
        mode.attachClickListener()
        // An open mode panel follows the new mode, also when a switch's answer comes while it is open.
        bindOverlayModePanel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
