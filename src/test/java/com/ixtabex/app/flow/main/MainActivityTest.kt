/*
 * Starts MainActivity, the home screen, under Robolectric and checks four behaviours. On a fresh
 * install it shows its tiles and opens a dialog. Once the privacy policy is accepted, a tile
 * starts HostActivity at its navigation point. Back must be pressed twice to exit. A
 * connection-lost message sent through the navigator reaches a new home screen, which shows it in
 * a dialog.
 */
package com.ixtabex.app.flow.main

import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import com.ixtabex.app.AppStart
import com.ixtabex.app.R
import com.ixtabex.app.ViewIds
import com.ixtabex.app.ballistic.host.BallisticHostFragment
import com.ixtabex.app.host.HostActivity
import com.ixtabex.app.host.NavigationPoint
import com.ixtabex.app.util.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * A getter, so each use reads the current Robolectric application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun phone() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "test0001")
    }

    /**
     * Idles the main looper after setup, so dialogs and fragment transactions posted during start
     * are in place before any assertion.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun startsOnTheHomeScreenWithItsTilesAndAsksForThePrivacyPolicy() {
        val main = start()
        // AppStart.shownTexts collects the texts under the decor view; each tile's label must be
        // among them.
        val texts = AppStart.shownTexts(main.window.decorView)
        for (tile in listOf(ViewIds.toViewfinder, ViewIds.toMyDevices, ViewIds.toFileManager, ViewIds.toBallisticCalc)) {
            assertTrue(texts.contains(main.findViewById<TextView>(tile).text.toString()))
        }
        // The policy is not accepted in this test, so a dialog is expected to be showing as soon
        // as the screen starts.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun aTileOpensItsScreenInTheHost() {
        AppPreferences(app).isPrivacyPolicyAccepted = true
        val main = start()
        main.findViewById<TextView>(ViewIds.toBallisticCalc).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(HostActivity::class.java.name, intent.component!!.className)
        // The host learns which screen to show from the navigation point carried in the intent.
        assertEquals(NavigationPoint.BALLISTIC_CALC, NavigationPoint.fromIntent(intent))

        val host = Robolectric.buildActivity(HostActivity::class.java, intent).setup().get()
        // The host's content fragment is committed through the main looper, so it is idled before
        // the content container is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(host.supportFragmentManager.findFragmentById(R.id.theContent) is BallisticHostFragment)
    }

    @Test
    fun backTwiceExits() {
        AppPreferences(app).isPrivacyPolicyAccepted = true
        val main = start()
        main.onBackPressed()
        // The first back press only shows the tap-back-to-exit toast; only a second press finishes
        // the activity.
        assertFalse(main.isFinishing)
        assertEquals(app.getString(R.string.General_TapBackToExit), ShadowToast.getTextOfLatestToast())
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun aMessagePushedBackToTheHomeScreenIsShown() {
        AppPreferences(app).isPrivacyPolicyAccepted = true
        val main = start()
        // The message is not shown in place: a new MainActivity is started carrying it, and that
        // new screen shows the dialog.
        main.navigator.showConnectionLost()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)

        val again = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(AppStart.shownTexts(dialog.window!!.decorView).contains(again.getString(R.string.Main_ConnectionIsLost)))
    }
}
