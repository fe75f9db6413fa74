/*
 * Checks the live-stream intro after a return from channel selection. Setting up channel selection
 * moves the stored state to NEED_RECONNECT, and resuming the host moves it to NEED_SELECT_CHANNEL.
 * Start then opens channel selection again.
 */
package com.ixtabex.app.flow.livestream

import android.Manifest
import android.provider.Settings
import android.widget.TextView
import com.ixtabex.app.ConnectedDevice
import com.ixtabex.app.R
import com.ixtabex.app.util.AppPreferences
import com.ixtabex.stub.cloud.CloudServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The intro's state on return from channel selection. Its own class (own JVM): the Wi-Fi rejoin it makes
 * leaves the app's device connection in a state later tests in the same JVM do not start from.
 */
@RunWith(RobolectricTestRunner::class)
class IntroReturnTest {
    @get:Rule val device = ConnectedDevice()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A local cloud server answers the internet check while the screens are reached; it is stopped
     * after each test.
     */
    private val cloud = CloudServer().start()

    @Before
    fun phone() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "test0001")
        AppPreferences(app).isPrivacyPolicyAccepted = true
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        LiveStreamScreens.online(cloud)
    }

    @After
    fun stopServer() = cloud.stop()

    @Test
    fun backFromChannelSelectionTheIntroRejoinsTheDeviceAndStartOpensTheChannelsWithoutANewCheck() {
        val (host, intro) = LiveStreamScreens.openIntro(device)
        val select = LiveStreamScreens.startFromIntro(host.get(), intro)!!
        Robolectric.buildActivity(SelectChannelActivity::class.java, select).setup()
        // Once channel selection has been set up, the stored stream state asks for a reconnect.
        assertEquals(LivestreamState.NEED_RECONNECT, LivestreamStateManager(app).state)

        host.pause().resume()
        assertEquals(LivestreamState.NEED_SELECT_CHANNEL, LivestreamStateManager(app).state)
        // Points the internet check at an unreachable host, so channel selection opening on Start
        // shows that it does not wait on a new check.
        LiveStreamScreens.online(null)
        host.get().findViewById<TextView>(R.id.btnLivestreamStart).performClick()
        assertEquals(SelectChannelActivity::class.java.name, shadowOf(host.get()).nextStartedActivity.component!!.className)
    }
}
