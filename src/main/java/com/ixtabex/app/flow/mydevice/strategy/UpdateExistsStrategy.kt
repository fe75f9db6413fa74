/*
 * Renders device details when newer firmware is available. The status line shows the installed
 * version and, on a second coloured line, the new version with an "available" label. When the
 * caller asks for it, the blue action offers the download together with the package size. Beyond
 * the base-class setup, no connection or device-match check is made here.
 */
package com.ixtabex.app.flow.mydevice.strategy

import android.content.res.Resources
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.ixtabex.app.R
import com.ixtabex.app.flow.device.api2.Device
import com.ixtabex.app.flow.device.history.HistoryItem
import com.ixtabex.app.flow.firmwares.statuses.UpdateExistsStatus
import java.util.Locale

class UpdateExistsStrategy(private val status: UpdateExistsStatus ):Strategy() {
    override fun apply(showBlueAction: Boolean,
                       isConnected: Boolean,
                       currentlySelectedDevice: HistoryItem,
                       device: Device?,
                       resources: Resources) {
        super.apply(showBlueAction, isConnected, currentlySelectedDevice, device, resources)

        // The result has the form "<current>\n(<new> <available label>)", using the new version
        // kept from the status passed to the constructor.
        val status = String.format(Locale.US, "%s\n(%s %s)",
                currentlySelectedDevice.softwareVersion.toString(),
                this.status.newVersion.toString(),
                resources.getString(R.string.DeviceDetails_Available))


        val newVersionSpan = SpannableString(status)
        // The colour runs from the first '(' to the end. The format always inserts one, so indexOf
        // never returns -1, but a '(' inside the current version text would make the colour start
        // there. With the exclusive flags, text inserted later at either edge does not inherit the
        // colour.
        newVersionSpan.setSpan(
                ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.my_device_connected, null)),
                status.indexOf('(', 0), status.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        softwareUpdateStatus.setText(newVersionSpan)

        // Only the showBlueAction flag decides this, and the download text is built only when the
        // action is shown; a hidden action keeps its earlier text.
        blueAction.visibility = if (showBlueAction) View.VISIBLE else View.GONE
        if (showBlueAction) {
            val text = String.format(Locale.US, "%s %s",
                    resources.getString(R.string.DeviceDetails_DownloadNewSoft),
                    this.status.getPrettySize())

            blueAction.text = text
        }
    }
}
