/*
 * Opens the stream screen with a connected device and a stored channel account, and waits until
 * the player's network output is the account's RTMP address. It then drives the options menu, the
 * screen lock and the ways out. Each action is a view click or menu action followed by running the
 * main looper. The results are read from started intents, fragments found by tag, window
 * brightness and the confirmation dialog.
 */
package com.ixtabex.app.flow.livestream

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import com.google.android.material.navigation.NavigationView
import com.ixtabex.app.ConnectedDevice
import com.ixtabex.app.ConnectedDevice.Companion.waitFor
import com.ixtabex.app.R
import com.ixtabex.app.flow.livestream.LiveStreamScreens.dialogIn
import com.ixtabex.app.flow.livestream.LiveStreamScreens.main
import com.ixtabex.app.flow.livestream.LiveStreamScreens.messageOf
import com.ixtabex.app.flow.livestream.LiveStreamScreens.press
import com.ixtabex.app.flow.livestream.youtube.account.AccountsStore
import com.ixtabex.app.flow.livestream.youtube.account.GoogleAccount
import com.ixtabex.app.flow.restreaming.preview.DarkGuardFragment
import com.ixtabex.app.flow.restreaming.preview.StreamHostActivity
import com.ixtabex.app.host.NavigationPoint
import com.ixtabex.app.util.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.videolan.libvlc.MediaPlayer

/** The stream screen's options, screen lock and the ways out of it, with a channel account chosen. */
@RunWith(RobolectricTestRunner::class)
class StreamScreenTest {
    @get:Rule val device = ConnectedDevice()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The channel account the stream screen reads from AccountsStore. The player must stream to
     * its RTMP address, and sharing sends its video link.
     */
    private val account = GoogleAccount("ann@example.com", "rtmp://127.0.0.1:1935/live2/key-1", "http://youtu.be/b-1")

    @Before
    fun phone() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "test0001")
        AppPreferences(app).isPrivacyPolicyAccepted = true
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /** The stream screen as the share screen opens it once the device is connected. */
    private fun openStream(): ActivityController<StreamHostActivity> {
        device.connect()
        AccountsStore(app).setStreamAccount(account)
        val stream = Robolectric.buildActivity(StreamHostActivity::class.java).setup()
        // Blocks until the player reports the account's RTMP address as its output, so streaming
        // has begun before any test acts.
        waitFor { MediaPlayer.lastNetworkOutput() == account.rtmpUrl }
        return stream
    }

    private fun click(a: StreamHostActivity, id: Int) {
        a.findViewById<View>(id).performClick()
        main.idle()
    }

    @Test
    fun theOptionsShareTheStreamLinkAndTheLockDimsUntilSwiped() {
        val stream = openStream().get()
        click(stream, R.id.showOptions)
        click(stream, R.id.shareStream)
        val sent = shadowOf(stream).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(app.getString(R.string.Restreaming_Sharing_MessagePrefix) + " " + account.videoUrl,
            sent.getStringExtra(Intent.EXTRA_TEXT))
        // After sharing, the options view is gone from the screen.
        assertNull(stream.findViewById<View>(R.id.shareStream))

        click(stream, R.id.lockScreen)
        // Locking adds the dark-guard fragment and sets window brightness to 0.
        assertNotNull(stream.supportFragmentManager.findFragmentByTag("tag_dark_guard"))
        assertEquals(0f, stream.window.attributes.screenBrightness)
        // While locked, back shows no stop dialog and the guard stays.
        stream.onBackPressed()
        main.idle()
        assertNull(dialogIn(stream.supportFragmentManager))
        assertNotNull(stream.supportFragmentManager.findFragmentByTag("tag_dark_guard"))

        val pad = stream.findViewById<View>(R.id.glowPadView)
        val t = SystemClock.uptimeMillis()
        // A down near the pad's left edge and an up 50 ms later near its right edge make a swipe
        // across its width, which removes the guard. Brightness -1 is BRIGHTNESS_OVERRIDE_NONE,
        // the system's own level.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, pad.width - 10f, 10f, 0))
        main.idle()
        assertNull(stream.supportFragmentManager.findFragmentByTag("tag_dark_guard"))
        assertEquals(-1f, stream.window.attributes.screenBrightness)
    }

    @Test
    fun backAsksFirstAndNoKeepsStreaming() {
        val stream = openStream().get()
        stream.onBackPressed()
        main.idle()
        val ask = dialogIn(stream.supportFragmentManager)!!
        assertEquals(app.getString(R.string.Restreaming_StopPreview_Message), messageOf(ask))
        // The negative answer leaves the screen running and starts nothing.
        press(ask, DialogInterface.BUTTON_NEGATIVE)
        assertFalse(stream.isFinishing)
        assertNull(shadowOf(stream).nextStartedActivity)
    }

    @Test
    fun aDrawerItemAsksFirstThenOpensItsScreen() {
        val stream = openStream().get()
        val drawer = stream.findViewById<NavigationView>(R.id.navigation_view)
        // The drawer marks the restream item as current.
        assertTrue(drawer.menu.findItem(R.id.nav_restream).isChecked)
        drawer.menu.performIdentifierAction(R.id.nav_viewfinder, 0)
        main.idle()
        val ask = dialogIn(stream.supportFragmentManager)!!
        // Choosing another item starts nothing until the dialog is confirmed; then the started
        // intent points to the viewfinder.
        assertNull(shadowOf(stream).nextStartedActivity)
        press(ask)
        assertEquals(NavigationPoint.VIEWFINDER, NavigationPoint.fromIntent(shadowOf(stream).nextStartedActivity))
    }
}
