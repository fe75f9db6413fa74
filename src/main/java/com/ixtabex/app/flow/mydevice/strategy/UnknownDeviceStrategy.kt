/*
 * Renders device details when the firmware status of the device is unknown. Only the installed
 * version is shown, with no update information and no blue action. The screen offers either a
 * disconnect button for the live, connected device or a link to the devices list.
 */
package com.ixtabex.app.flow.mydevice.strategy

import android.content.res.Resources
import android.view.View
import com.ixtabex.app.flow.device.api2.Device
import com.ixtabex.app.flow.device.history.HistoryItem
import com.ixtabex.app.util.extensions.setVisible
import java.util.Locale

class UnknownDeviceStrategy: Strategy() {
    override fun apply(showBlueAction: Boolean,
                       isConnected: Boolean,
                       currentlySelectedDevice: HistoryItem,
                       device: Device?,
                       resources: Resources) {
        super.apply(showBlueAction, isConnected, currentlySelectedDevice, device, resources)

        val version = String.format(Locale.US, "%s",
                currentlySelectedDevice.softwareVersion.toString())

        softwareUpdateStatus.text = version

        val equalTo = currentlySelectedDevice.isEqualTo(device)

        blueAction.visibility = View.GONE
        // When this branch is not taken, the devices-list link, which the base class just hid, is
        // shown instead, while the settings gear keeps whatever visibility the base class chose.
        if (equalTo && isConnected) {
            settingsButton.visibility = View.GONE
            disconnectButton.visibility = View.VISIBLE
        } else {
            getDevicesList.setVisible(true)
        }
    }
}
