/*
 * Opens the viewfinder the way a user does, through the home screen's tile once the rule's device
 * is connected, then drives the motion-detection panel by clicks. It checks both the stored
 * MotionDetectionPrefs and the preview's player. The player and its needMotionDetection flag are
 * private, so the helpers read them by reflection from the fragment in R.id.theContent.
 * Persistence is checked by building a second HostActivity from the intent the tile produced, so
 * openViewfinder must run before reopen. The second test calls MotionDetectionStatic's callbacks
 * directly to check the overlay and the vibration alert.
 */
package com.ixtabex.app.flow.viewfinder

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.os.Vibrator
import android.provider.Settings
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ToggleButton
import com.ixtabex.app.ConnectedDevice
import com.ixtabex.app.ConnectedDevice.Companion.waitFor
import com.ixtabex.app.R
import com.ixtabex.app.ViewIds
import com.ixtabex.app.flow.functions.motiondetection.MotionDetectionPrefs
import com.ixtabex.app.flow.main.MainActivity
import com.ixtabex.app.flow.motion.MotionDetectionStatic
import com.ixtabex.app.flow.motion.OverlayView
import com.ixtabex.app.host.HostActivity
import com.ixtabex.app.util.AppPreferences
import com.ixtabex.motiondetection.MotionDetection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The viewfinder's motion-detection panel (settings kept in MotionDetectionPrefs) and its overlay, from the home tile. */
@RunWith(RobolectricTestRunner::class)
class ViewfinderMotionTest {
    @get:Rule val device = ConnectedDevice()
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = MotionDetectionPrefs(app)
    /**
     * Set by openViewfinder and reused by reopen; reading it before openViewfinder throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var hostIntent: Intent

    /**
     * Runs before each test, so every activity built afterwards sees a fixed ANDROID_ID, an
     * accepted privacy policy and the storage write permission.
     */
    @Before
    fun phone() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "test0001")
        AppPreferences(app).isPrivacyPolicyAccepted = true
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun openViewfinder(): HostActivity {
        // The home screen is set up before the device connects, so the tile is clicked only after
        // waitFor sees it enabled.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        device.connect()
        val tile = main.findViewById<TextView>(ViewIds.toViewfinder)
        waitFor { tile.isEnabled }
        tile.performClick()
        // Robolectric only records the activity the click starts; nextStartedActivity takes that
        // intent off the queue, and reopen builds the HostActivity from it.
        hostIntent = shadowOf(main).nextStartedActivity
        return reopen()
    }

    /**
     * Each call builds a new HostActivity from the same intent and then runs the main looper's
     * pending tasks, so work posted during setup is done before views are read.
     */
    private fun reopen(): HostActivity = Robolectric.buildActivity(HostActivity::class.java, hostIntent).setup().get().also {
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun View.click() {
        performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * A null field or a player of another class makes the cast throw, failing the test.
     */
    private fun player(host: HostActivity) = BasePreviewFragment::class.java.getDeclaredField("player")
            .apply { isAccessible = true }.get(host.supportFragmentManager.findFragmentById(R.id.theContent)) as VlcPlayer

    private fun detects(player: VlcPlayer) = (VlcPlayer::class.java.getDeclaredField("playerParameters")
            .apply { isAccessible = true }.get(player) as PlayerParameters).needMotionDetection

    @Test
    fun thePanelTurnsDetectionOnAndKeepsItsSettings() {
        val host = openViewfinder()
        val button = host.findViewById<ToggleButton>(R.id.action_motion_detection)
        val panel = host.findViewById<View>(R.id.visor_control_motion_detection)
        button.click()
        assertEquals(View.VISIBLE, panel.visibility)
        val before = player(host)
        assertFalse(detects(before))
        val activation = panel.findViewById<ToggleButton>(R.id.motionActivation)
        activation.click()
        assertTrue(prefs.isMotionDetectionEnabled())
        // Turning detection on stores the flag and puts in a new player instance whose parameters
        // ask for detection.
        assertNotSame(before, player(host))
        assertTrue(detects(player(host)))
        // the switch rests a second before it can be turned again
        assertFalse(activation.isEnabled)
        waitFor { activation.isEnabled }

        panel.findViewById<View>(R.id.motionAccuracy).click()
        assertEquals(View.VISIBLE, panel.findViewById<View>(R.id.accuracyContainer).visibility)
        val accuracy = panel.findViewById<SeekBar>(R.id.verticalSeekBar)
        // The accuracy bar starts at 50. Setting progress does not call onStopTrackingTouch, so
        // the test calls the listener itself; with progress 100 the engine's threshold then reads
        // 0.8.
        assertEquals(50, accuracy.progress)
        accuracy.progress = 100
        shadowOf(accuracy).onSeekBarChangeListener.onStopTrackingTouch(accuracy)
        assertEquals(0.8f, MotionDetection.getThreshold())

        panel.findViewById<View>(R.id.motionSoundVibration).click()
        assertEquals(View.GONE, panel.findViewById<View>(R.id.accuracyContainer).visibility)
        panel.findViewById<View>(R.id.swchMdVibration).click()
        panel.findViewById<View>(R.id.swchMdSound).click()
        assertEquals(View.VISIBLE, panel.findViewById<View>(R.id.soundVolumeContainer).visibility)
        // Unlike accuracy, the volume needs no end of drag: setting progress 30 alone makes the
        // prefs read 0.3.
        panel.findViewById<SeekBar>(R.id.seekbarSoundVolume).progress = 30
        assertTrue(prefs.isVibroEnabled() && prefs.isSoundEnabled())
        assertEquals(0.3f, prefs.getSoundVolume())

        // a tap on the picture closes the panel
        host.findViewById<View>(R.id.theSurfaceOverlay).click()
        // The panel ends INVISIBLE, not GONE, and its toolbar toggle is unchecked.
        assertEquals(View.INVISIBLE, panel.visibility)
        assertFalse(button.isChecked)

        // the next viewfinder shows what was kept
        val again = reopen()
        val kept = again.findViewById<View>(R.id.visor_control_motion_detection)
        assertTrue(kept.findViewById<ToggleButton>(R.id.motionActivation).isChecked)
        assertEquals(100, kept.findViewById<SeekBar>(R.id.verticalSeekBar).progress)
        assertEquals(30, kept.findViewById<SeekBar>(R.id.seekbarSoundVolume).progress)
        // The volume row shows because sound was left on, and the new player detects without the
        // switch being touched again.
        assertEquals(View.VISIBLE, kept.findViewById<View>(R.id.soundVolumeContainer).visibility)
        assertTrue(detects(player(again)))
    }

    @Test
    fun theOverlayShowsTheEnginesFramesAlertsAndClearsWhenDetectionStops() {
        // Vibration is switched on in the prefs before the viewfinder opens, so objectsAreFound
        // below must vibrate for 80 ms.
        prefs.setVibroEnabled(true)
        val host = openViewfinder()
        host.findViewById<View>(R.id.action_motion_detection).click()
        val activation = host.findViewById<View>(R.id.motionActivation)
        activation.click()
        val overlay = host.findViewById<OverlayView>(R.id.motionOverlayView)
        val frame = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        // the engine's callbacks, as the native detector makes them
        MotionDetectionStatic.frameUpdated(frame)
        // The overlay keeps the very bitmap it was given, not a copy.
        assertSame(frame, overlay.bitmap)
        MotionDetectionStatic.objectsAreFound()
        assertEquals(80L, shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).milliseconds)

        waitFor { activation.isEnabled }
        // Turning detection off after the switch's rest rebuilds the player without detection and
        // clears the overlay's bitmap to null.
        activation.click()
        assertFalse(detects(player(host)))
        assertNull(overlay.bitmap)
    }
}
