/*
 * Shows My device for a device known only from history, with nothing connected. HistorySeed
 * supplies the item, and UpdateChecker records a newer firmware for it. The host is then opened
 * straight at MY_DEVICE, and the test checks the serial, the versions, the download action and the
 * settings gear. A second test checks that a HistoryItem with deleted set still equals the
 * original after a Bundle is written to a Parcel and read back.
 */
package com.ixtabex.app.flow.mydevice

import android.os.Bundle
import android.os.Parcel
import android.view.View
import android.widget.TextView
import com.ixtabex.app.R
import com.ixtabex.app.flow.device.history.HistoryItem
import com.ixtabex.app.flow.firmwares.ResponseFirmware
import com.ixtabex.app.flow.firmwares.UpdateChecker
import com.ixtabex.app.flow.settings.SettingsActivity
import com.ixtabex.app.host.HostActivity
import com.ixtabex.app.host.NavigationPoint
import com.ixtabex.app.util.DownloadDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * My device from history (no device connected): the device's serial and versions, the offer of a
 * newer firmware, the download prompt and the settings gear.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceDetailsTest {
    @Test
    fun showsTheDeviceAndItsUpdate() {
        val app = RuntimeEnvironment.getApplication()
        val item = HistorySeed.oneDevice(app, "76514")
        // The update check runs before the host is built, so what it records is already there when
        // the details screen first loads.
        UpdateChecker(app).checkForUpdate(listOf(item), listOf(ResponseFirmware("76514", 203005, 3000000, "0", "H1", "Fixes")))

        val activity = Robolectric.buildActivity(HostActivity::class.java, NavigationPoint.MY_DEVICE.intentFor(app)).setup().get()
        // Idles the main looper so the details fragment is attached and filled before its views
        // are read.
        ShadowLooper.idleMainLooper()

        assertEquals("S1", activity.findViewById<TextView>(R.id.deviceSerial).text.toString())
        assertEquals("H1", activity.findViewById<TextView>(R.id.hardwareVersion).text.toString())
        assertTrue(activity.findViewById<TextView>(R.id.softwareVersion).text.toString().startsWith("2.3.001\n(2.3.005"))
        val blueAction = activity.findViewById<TextView>(R.id.blueAction)
        // The blue action is visible once an update is known; its text ends with the download
        // size.
        assertEquals(View.VISIBLE, blueAction.visibility)
        assertTrue(blueAction.text.toString().endsWith("2Mb"))

        blueAction.performClick()
        ShadowLooper.idleMainLooper()
        val details = activity.supportFragmentManager.fragments.single { it is DeviceDetailsFragment }
        // The download prompt is a child fragment of the details fragment, not of the activity.
        assertTrue(details.childFragmentManager.fragments.any { it is DownloadDialogFragment })

        activity.findViewById<View>(R.id.goToSettings).performClick()
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun theHistoryDeviceHandedToTheUpdateCheckSurvivesABundleParcel() {
        // deleted is set so the test also checks that this flag survives the round trip.
        val item = HistorySeed.oneDevice(RuntimeEnvironment.getApplication(), "76514").apply { deleted = true }
        val parcel = Parcel.obtain()
        Bundle().apply { putSerializable("device", item) }.writeToParcel(parcel, 0)
        // Rewinds to the start so the Bundle is read back from what was just written.
        parcel.setDataPosition(0)
        // The class loader is passed so the Serializable HistoryItem can be rebuilt when the
        // Bundle is unparcelled.
        val back = parcel.readBundle(javaClass.classLoader)!!.getSerializable("device") as HistoryItem
        assertTrue(back.isEqualTo(item) && back.deleted)
        // The software version's code is compared on its own, apart from isEqualTo.
        assertEquals(item.softwareVersion.code, back.softwareVersion.code)
    }
}
