/*
 * Opens the settings of a device that is only in history, not connected, and deletes it.
 * HistorySeed writes one device into history. The SettingsActivity intent carries its
 * DeviceEssentialSnapshot. The test clicks the only preference, confirms the dialog, and checks
 * both the now-empty history and the move to MainActivity.
 */
package com.ixtabex.app.flow.settings

import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceFragmentCompat
import com.ixtabex.app.flow.device.history.DevicesHistory
import com.ixtabex.app.flow.main.MainActivity
import com.ixtabex.app.flow.mydevice.DeviceEssentialSnapshot
import com.ixtabex.app.flow.mydevice.HistorySeed
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * Settings of a device that is not connected: only "Delete device" is offered; confirming it takes
 * the device out of history and returns to the home screen.
 */
@RunWith(RobolectricTestRunner::class)
class DeleteDeviceTest {
    @Test
    fun deletesADeviceThatIsNotConnected() {
        val app = RuntimeEnvironment.getApplication()
        // Also resets the DevicesHistory and UpdateManager singletons, so history is read from
        // this test's application.
        val item = HistorySeed.oneDevice(app, "76514")
        // The snapshot extra tells SettingsActivity which device to show.
        val intent = Intent(app, SettingsActivity::class.java).putExtra("key_device_essential", DeviceEssentialSnapshot(item))
        val activity = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        // Lets the settings fragment attach and build its preference screen before the screen is
        // read.
        ShadowLooper.idleMainLooper()

        val screen = (activity.supportFragmentManager.fragments.single() as PreferenceFragmentCompat).preferenceScreen
        // The screen holds exactly one preference, so every device-dependent setting is hidden.
        assertEquals(listOf("Delete device"), (0 until screen.preferenceCount).map { screen.getPreference(it).title.toString() })
        screen.getPreference(0).performClick()
        ShadowLooper.idleMainLooper()
        // The confirmation is a DialogFragment found by its tag; its positive button performs the
        // delete.
        val dialog = activity.supportFragmentManager.findFragmentByTag("tag_delete_device_confirmation") as DialogFragment
        (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(0, DevicesHistory.getInstance(app).getAll().size)
        // Deleting ends by starting MainActivity; nextStartedActivity returns that intent.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
