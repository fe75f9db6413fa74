/*
 * Checks that when another client already holds the device, the viewfinder opens as a guest: its
 * label shows, the parameter and record controls are invisible and the actions panel is gone. The
 * owner is a raw socket that sends setStatusPort before the app connects. It stays open through
 * every assertion, since all of them run inside its use block.
 */
package com.ixtabex.app.flow.viewfinder

import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.ixtabex.app.ConnectedDevice
import com.ixtabex.app.R
import com.ixtabex.app.ViewIds
import com.ixtabex.app.flow.main.MainActivity
import com.ixtabex.app.host.HostActivity
import com.ixtabex.app.util.AppPreferences
import com.ixtabex.stub.device.DeviceServer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.Socket

/** Another phone owns the device: the viewfinder shows the guest label and hides the controls. */
@RunWith(RobolectricTestRunner::class)
class ViewfinderGuestTest {
    @get:Rule val device = ConnectedDevice()
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun aGuestSeesTheLabelAndNoControls() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "test0001")
        AppPreferences(app).isPrivacyPolicyAccepted = true
        Socket("127.0.0.1", DeviceServer.COMMAND_PORT).use { owner ->
            owner.getOutputStream().write("setStatusPort?newValue=7001\r\n".toByteArray())
            // Reading the reply waits until the stub has handled the owner's command before the
            // app connects.
            owner.getInputStream().bufferedReader().readLine()
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            device.connect()
            val tile = main.findViewById<TextView>(ViewIds.toViewfinder)
            ConnectedDevice.waitFor { tile.isEnabled }
            tile.performClick()
            val host = Robolectric.buildActivity(HostActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(View.VISIBLE, host.findViewById<View>(R.id.guest_mode_label).visibility)
            // These three controls keep their space as INVISIBLE, while the actions panel is GONE.
            for (id in listOf(R.id.first_hot_property, R.id.openOtherParameters, R.id.viewfinderRecImage))
                assertEquals(View.INVISIBLE, host.findViewById<View>(id).visibility)
            assertEquals(View.GONE, host.findViewById<View>(R.id.actions_panel).visibility)
        }
    }
}
