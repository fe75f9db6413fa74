/*
 * Renders device details when a firmware update has been downloaded and is ready to install. The
 * status line marks the version as needing an update when the selected entry is the live device,
 * and as waiting for the device otherwise. The install action appears only for an owner session on
 * the matching device, and an unmatched entry shows the reminder to connect.
 */
package com.ixtabex.app.flow.mydevice.strategy

import android.content.res.Resources
import android.view.View
import com.ixtabex.app.R
import com.ixtabex.app.flow.device.api2.Device
import com.ixtabex.app.flow.device.api2.OwnerMode
import com.ixtabex.app.flow.device.history.HistoryItem
import java.util.Locale

class UpdateDownloadedStrategy:Strategy() {
    override fun apply(showBlueAction: Boolean,
                       isConnected: Boolean,
                       currentlySelectedDevice: HistoryItem,
                       device: Device?,
                       resources: Resources) {
        super.apply(showBlueAction, isConnected, currentlySelectedDevice, device, resources)

        val equalTo = currentlySelectedDevice.isEqualTo(device)

        val status = String.format(Locale.US, "%s (%s)",
                currentlySelectedDevice.softwareVersion.toString(),
                resources.getString(if (equalTo)
                    R.string.DeviceDetails_NeedToBeUpdated
                else
                    R.string.DeviceDetails_WaitingForDevice))

        softwareUpdateStatus.text = status

        val isConnectedAndOwner = equalTo && device?.session?.ownerMode == OwnerMode.OWNER

        // Visibility depends on owner mode, not on isConnected. A guest on the matching device
        // gets the install label set below, but the action stays hidden.
        blueAction.visibility = if (isConnectedAndOwner) View.VISIBLE else View.GONE

        // For an unmatched entry, the reminder hidden by the base class is switched back on. The
        // blue action keeps its previous label, but it is already hidden because the owner check
        // failed.
        if (equalTo) {
            blueAction.setText(R.string.DeviceDetails_InstallNewSoftware)
        } else {
            connectToDeviceReminder.visibility = View.VISIBLE
        }
    }
}
