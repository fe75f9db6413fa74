/*
 * Base for the per-status view strategies of the device details screen. strategyFor picks a
 * subclass from a firmware Status. The caller must then call init with the root view so
 * ButterKnife binds the lateinit views, call apply to render, and finally call dispose to unbind.
 * Calling apply or dispose before init touches uninitialized lateinit properties and throws. Each
 * subclass calls super.apply first, which sets the connection line, hides the optional views and
 * settles the settings gear, and then reveals only what its own status needs.
 */
package com.ixtabex.app.flow.mydevice.strategy

import android.content.res.Resources
import android.graphics.Color
import android.view.View
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder
import com.ixtabex.app.BuildFlags
import com.ixtabex.app.R
import com.ixtabex.app.flow.device.api2.Device
import com.ixtabex.app.flow.device.api2.OwnerMode
import com.ixtabex.app.flow.device.history.HistoryItem
import com.ixtabex.app.flow.firmwares.Status
import com.ixtabex.app.flow.firmwares.statuses.AlreadyUpToDateStatus
import com.ixtabex.app.flow.firmwares.statuses.UnknownDeviceStatus
import com.ixtabex.app.flow.firmwares.statuses.UpdateDownloadedStatus
import com.ixtabex.app.flow.firmwares.statuses.UpdateExistsStatus
import com.ixtabex.app.util.DateFormats
import com.ixtabex.app.util.extensions.setVisible

abstract class Strategy {

    @BindView(R.id.getDevicesList)
    protected lateinit var getDevicesList: TextView

    @BindView(R.id.connectToDeviceReminder)
    protected lateinit var connectToDeviceReminder: View

    @BindView(R.id.disconnect_device)
    protected lateinit var disconnectButton: View

    @BindView(R.id.softwareVersion)
    protected lateinit var softwareUpdateStatus: TextView

    @BindView(R.id.lastConnectionStatus)
    protected lateinit var lastConnectionStatus: TextView

    @BindView(R.id.goToSettings)
    protected lateinit var settingsButton: View

    @BindView(R.id.blueAction)
    protected lateinit var blueAction: TextView

    @BindView(R.id.doCheckForUpdate)
    protected lateinit var checkForUpdateButton: TextView

    private lateinit var unbinder: Unbinder

    open fun apply(showBlueAction: Boolean,
              isConnected: Boolean,
              currentlySelectedDevice: HistoryItem,
              device: Device?,
              resources: Resources) {

        // isEqualTo compares the stored history entry with the live device, which is null when
        // none is present.
        val equalTo = currentlySelectedDevice.isEqualTo(device)

        // Owner mode only counts for a matching entry; a null device or a null session makes this
        // false, so the guest-mode text is shown.
        val isOwnerConnected = equalTo && device?.session?.ownerMode == OwnerMode.OWNER

        // A matching entry gets the connected colour and either the "connected now" or the
        // guest-mode text. Any other entry gets white text with its last connection date and time.
        if (equalTo) {
            lastConnectionStatus.setTextColor(resources.getColor(R.color.my_device_connected))
            lastConnectionStatus.setText(
                    if (isOwnerConnected) R.string.DeviceDetails_ConnectedNow else R.string.DeviceDetails_GuestMode)
        } else {
            lastConnectionStatus.setTextColor(Color.WHITE)
            val timeText = DateFormats.formatDateTime(resources, currentlySelectedDevice.lastConnectionDate)
            lastConnectionStatus.text = resources.getString(R.string.DeviceDetails_LastConnection) + " " + timeText
        }


        // Resetting these views to hidden lets repeated apply calls on the same bound views start
        // from a known state, since subclasses only switch views on.
        connectToDeviceReminder.visibility = View.GONE
        checkForUpdateButton.visibility = View.GONE
        disconnectButton.visibility = View.GONE
        getDevicesList.setVisible(false)

        if (BuildFlags.isOwnerCheckEnabled) {
            // With the owner check on, a device with an invalid session gets no settings gear.
            val visibility =
                    if (device == null || (device.session?.isValid ?: true)) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }

            settingsButton.visibility = visibility
        } else {
            settingsButton.visibility = View.VISIBLE
        }
    }

    fun dispose() {
        unbinder.unbind()
    }

    fun init(rootView: View) {
        unbinder = ButterKnife.bind(this, rootView)
    }

    companion object {

        /**
         * Only these four status types are mapped, and any other Status throws a RuntimeException.
         * The update-exists and up-to-date strategies keep their status for its version, size and
         * date data.
         */
        fun strategyFor(status: Status): Strategy {
            return when (status) {

                is AlreadyUpToDateStatus -> AlreadyUpToDateStrategy(status)

                is UpdateExistsStatus -> UpdateExistsStrategy(status)

                is UpdateDownloadedStatus -> UpdateDownloadedStrategy()

                is UnknownDeviceStatus -> UnknownDeviceStrategy()

                else -> throw RuntimeException("Unknown status")

            }
        }
    }
}
