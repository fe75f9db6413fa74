/*
 * Drives the whole firmware update through My device. A CloudServer publishes one firmware image
 * for the DeviceServer's SKU and hardware version, and two system properties point the app's cloud
 * and firmware URLs at it. The test then connects the device, opens My device and asks for an
 * update. It confirms the download dialog and then the install dialog, and checks that the device
 * received exactly the published bytes and that a success message is shown. stopCloud undoes the
 * server and the properties after each test.
 */
package com.ixtabex.app.flow.mydevice

import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.ixtabex.app.AppStart
import com.ixtabex.app.ConnectedDevice
import com.ixtabex.app.ConnectedDevice.Companion.waitFor
import com.ixtabex.app.R
import com.ixtabex.app.ViewIds
import com.ixtabex.app.flow.connection.wizard.WizardConnectionActivity
import com.ixtabex.app.flow.main.MainActivity
import com.ixtabex.app.host.HostActivity
import com.ixtabex.app.util.AppPreferences
import com.ixtabex.app.util.DownloadDialogFragment
import com.ixtabex.stub.cloud.CloudServer
import com.ixtabex.stub.device.DeviceServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Firmware install from My device with the device stand-in connected: a newer firmware on the cloud
 * stand-in is found, downloaded, CRC-checked, offered to the owner (InstallSoftwareDialog) and sent to
 * the device stand-in through the firmware upload, with the result reported.
 */
@RunWith(RobolectricTestRunner::class)
class FirmwareInstallTest {
    /**
     * JUnit rule that owns the device connection; the test calls connect() itself, before My
     * device is opened.
     */
    @get:Rule val device = ConnectedDevice()
    /**
     * Nullable because the server is only started inside the test body; the safe call in stopCloud
     * lets a test that failed before starting it still tear down.
     */
    private var cloud: CloudServer? = null

    @Before fun phone() = MyDeviceScreen.phone()

    @After
    fun stopCloud() {
        cloud?.stop()
        // Cleared so a later test does not send its requests to this stopped server's URL.
        System.clearProperty("ixtabex.cloud.url")
        System.clearProperty("ixtabex.firmware.url")
    }

    @Test
    fun aNewerFirmwareIsDownloadedAndInstalledToTheDevice() {
        // A position-dependent byte pattern, not a constant fill, so a reordered or truncated
        // upload fails assertArrayEquals; e.g. byte 20 is (20 * 13).toByte() = 260 - 256 = 4.
        val firmware = ByteArray(20000) { (it * 13).toByte() }
        cloud = CloudServer(null).start().also {
            it.addFirmware(DeviceServer.SKU, DeviceServer.HARDWARE_VERSION, 302006, firmware, "Fixes")
            System.setProperty("ixtabex.cloud.url", it.baseUrl())
            System.setProperty("ixtabex.firmware.url", it.baseUrl())
        }
        device.connect()
        val host = MyDeviceScreen.open()
        val details = MyDeviceScreen.details(host)
        // Waiting for the serial shows the device details have loaded before the update check is
        // pressed.
        waitFor { host.findViewById<TextView>(R.id.deviceSerial).text.toString() == DeviceServer.SERIAL }

        host.findViewById<TextView>(R.id.doCheckForUpdate).performClick()
        waitFor { details.childFragmentManager.fragments.any { it is DownloadDialogFragment } }
        MyDeviceScreen.press(details.childFragmentManager.fragments.first { it is DownloadDialogFragment })

        // Downloaded and CRC-checked: the owner is offered the install.
        waitFor(60) { host.supportFragmentManager.findFragmentByTag(InstallSoftwareDialog.TAG) != null }
        // Confirms the install; the upload to the device starts only after this press.
        MyDeviceScreen.press(host.supportFragmentManager.findFragmentByTag(InstallSoftwareDialog.TAG))

        // single() also asserts that exactly one image reached the device, not a retry or a
        // duplicate.
        waitFor(60) { device.server.firmwareImages().isNotEmpty() }
        assertArrayEquals(firmware, device.server.firmwareImages().single())
        // Either success text is accepted, so the test does not depend on which of the two
        // messages the app reports.
        val success = listOf(R.string.DeviceDetails_UploadSuccessAlert_Message, R.string.DeviceDetails_SendSuccessAlert_Message).map { host.getString(it) }
        waitFor { MyDeviceScreen.latestTexts().any { it in success } }
    }
}
