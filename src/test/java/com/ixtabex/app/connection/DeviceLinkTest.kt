package com.ixtabex.app.connection

import android.os.Looper
import android.provider.Settings
import android.view.View
import com.ixtabex.app.AppStart
import com.ixtabex.app.ConnectedDevice
import com.ixtabex.app.R
import com.ixtabex.app.ViewIds
import com.ixtabex.app.flow.main.MainActivity
import com.ixtabex.app.util.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceLinkTest {
    @get:Rule val device = ConnectedDevice()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun phone() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "test0001")
        AppPreferences(app).isPrivacyPolicyAccepted = true
    }

    private fun home() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun theHomeScreenShowsTheConnectedDeviceThenTheAlertWhenItIsLost() {
        val main = home()
        assertEquals(View.VISIBLE, main.findViewById<View>(ViewIds.connectionAlert).visibility)
        device.connect()
        ConnectedDevice.waitFor { main.findViewById<View>(ViewIds.connectionAlert).visibility != View.VISIBLE }
        val texts = AppStart.shownTexts(main.window.decorView)
        println(texts)
        assertTrue(texts.contains("Model 26391"))
        assertFalse(texts.any { it.contains(main.getString(R.string.Main_GuestMode)) })

        device.joinWifi("HomeNet")
        ConnectedDevice.waitFor { main.findViewById<View>(ViewIds.connectionAlert).visibility == View.VISIBLE }
        assertFalse(device.manager.isConnected())
    }
}
