/*
 * Fills the device-details views for a device whose firmware status reports it as current. After
 * the shared setup in the base class, it shows the installed version and the date of the last
 * check, and hides the blue action. It then offers either a disconnect button or a
 * check-for-update button, depending on whether the selected history entry is the live, connected
 * device.
 */
package com.ixtabex.app.flow.mydevice.strategy

import android.content.res.Resources
import android.view.View
import com.ixtabex.app.R
import com.ixtabex.app.flow.device.api2.Device
import com.ixtabex.app.flow.device.history.HistoryItem
import com.ixtabex.app.flow.firmwares.statuses.AlreadyUpToDateStatus
import com.ixtabex.app.util.DateFormats
import java.util.Locale

class AlreadyUpToDateStrategy(private val status: AlreadyUpToDateStatus):Strategy() {


    override fun apply(showBlueAction: Boolean,
                       isConnected: Boolean,
                       currentlySelectedDevice: HistoryItem,
                       device: Device?,
                       resources: Resources) {
        super.apply(showBlueAction, isConnected, currentlySelectedDevice, device, resources)

        // The result has two lines: the installed version, then "(<last-check label> <formatted
        // date>)", with the date taken from the status this strategy was built with.
        val version = String.format(Locale.US, "%s\n(%s %s)",
                currentlySelectedDevice.softwareVersion.toString(),
                resources.getString(R.string.DeviceDetails_LastCheck),
                DateFormats.formatDate(resources, status.lastUpdateDate))

        softwareUpdateStatus.text = version

        val equalTo = currentlySelectedDevice.isEqualTo(device)

        blueAction.visibility = View.GONE
        // The settings gear is hidden in favour of disconnect only when the selected entry is the
        // live device and it is connected. In every other case, including a matching but
        // disconnected device, the check-for-update button is shown instead.
        if (equalTo && isConnected) {
            settingsButton.visibility = View.GONE
            disconnectButton.visibility = View.VISIBLE
        } else {
            checkForUpdateButton.visibility = View.VISIBLE
        }
    }
}
