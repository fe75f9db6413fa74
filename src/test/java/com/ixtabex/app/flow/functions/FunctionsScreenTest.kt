/*
 * Drives the Functions screen as a user reaches it, from the home screen through "More" and
 * "Functions", and checks its rows, the language choice, the legal pages, the support mail and log
 * sharing. Each step clicks a view and runs the main looper with idle() so posted work finishes.
 * It then reads back the started intent, the shown dialog or toast, or the stored preference. The
 * motion-detection preferences are opened directly in GenericPrefActivity and set through their
 * seek-bar dialogs. They are then read back through MotionDetectionPrefs, MotionDetectionPanel and
 * a reopened screen.
 */
package com.ixtabex.app.flow.functions

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import com.ixtabex.app.AppStart
import com.ixtabex.app.R
import com.ixtabex.app.ViewIds
import com.ixtabex.app.flow.functions.motiondetection.MotionDetectionPrefs
import com.ixtabex.app.flow.functions.motiondetection.view.DetectionAccuracyPreference
import com.ixtabex.app.flow.main.MainActivity
import com.ixtabex.app.flow.viewfinder.motiondetection.MotionDetectionPanel
import com.ixtabex.app.util.AppLogger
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The Functions screen (home screen "More" -> "Functions") and the motion-detection preferences. */
@RunWith(RobolectricTestRunner::class)
class FunctionsScreenTest {
    /**
     * Getters rather than stored values, so each access reads the application of the test that is
     * running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    @Before
    fun phone() {
        // Runs before each test: gives the device a fixed Android ID and stores the privacy policy
        // as accepted, so every test starts the home screen from the same stored state.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "test0001")
        AppPreferences(app).isPrivacyPolicyAccepted = true
    }

    /**
     * Runs the main-looper tasks that are due now; called after clicks so that dialogs, fragment
     * changes and started activities exist before the assertions.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Creates, starts and resumes the home screen, then lets its posted work run.
     */
    private fun home() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    /** Home screen, "More", then "Functions". */
    private fun openFunctions(): ActivityController<FunctionsActivity> {
        val main = home()
        main.findViewById<View>(ViewIds.toMore).performClick()
        main.findViewById<View>(ViewIds.toFunctions).performClick()
        // Takes the intent the home screen last started off the shadow's queue; a second call
        // would give the next one, or null.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(FunctionsActivity::class.java.name, intent.component!!.className)
        // Starts the Functions screen from that same intent, as the system would.
        return Robolectric.buildActivity(FunctionsActivity::class.java, intent).setup().also { idle() }
    }

    private fun texts(screen: Activity) = AppStart.shownTexts(screen.window.decorView)

    /**
     * Clicks the view with id and returns the activity that click started, or null when it started
     * none.
     */
    private fun click(screen: Activity, id: Int): Intent? {
        screen.findViewById<View>(id).performClick()
        idle()
        return shadowOf(screen).nextStartedActivity
    }

    @Test
    fun functionsScreenFromTheHomeScreenShowsItsRows() {
        val screen = openFunctions().get()
        // The screen's content is the settings fragment placed at android.R.id.content.
        assertTrue(screen.supportFragmentManager.findFragmentById(android.R.id.content) is NewSettingsFragment)
        val shown = texts(screen)
        for (text in listOf("Language", "System default", "Motion detection", "Turn on", "Privacy policy", "What's new in 4.5.13")) {
            assertTrue(text, shown.contains(text))
        }
        // The log row is hidden in this build, so its text is not among the shown texts.
        assertFalse(shown.contains("Share log"))
        assertEquals("Functions", screen.title)
        // The switch inside the night-mode row turns night mode on for the app.
        screen.findViewById<View>(ViewIds.viewNightMode).findViewById<View>(ViewIds.viewSwitch).performClick()
        assertTrue(IconTinter.isNightModeEnabled(app))

        // The motion-detection row opens no screen here; it only shows a toast.
        screen.findViewById<View>(ViewIds.setMotionDetection).performClick()
        assertEquals("The function is temporarily unavailable", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aLanguageChosenIsShownAfterTheRestart() {
        val screen = openFunctions().get()
        screen.findViewById<View>(ViewIds.setLanguage).performClick()
        idle()
        // The language row shows a list dialog; item 2 is chosen and stored under pref_language as
        // that index.
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        shadowOf(list).performItemClick(2)
        idle()
        assertEquals(2, prefs.getInt("pref_language", -1))

        // Opening the screen again applies the stored choice: index 2 gives the "de" locale, and
        // the row names the language.
        val again = openFunctions().get()
        assertEquals("de", again.resources.configuration.locales[0].language)
        assertTrue(texts(again).contains("German"))
    }

    @Test
    fun aLegalPageLoadsItsAsset() {
        val intent = click(openFunctions().get(), ViewIds.tvPrivacyPolicy)!!
        // The privacy-policy row starts LegalInfoWebViewActivity, which loads its page from the
        // app's assets.
        val page = Robolectric.buildActivity(LegalInfoWebViewActivity::class.java, intent).setup().get()
        val url = shadowOf(page.findViewById<WebView>(R.id.webView_legal_info)).lastLoadedUrl
        assertEquals("file:///android_asset/privacy_policy.html", url)
        // The file name after the URL's last slash must exist in the assets and hold HTML, matched
        // case-insensitively.
        assertTrue(app.assets.open(url.substringAfterLast('/')).reader().readText().contains("<html", true))
    }

    @Test
    fun theChineseLanguageOpensTheChineseLegalPages() {
        // commit() writes synchronously, so language index 20 is stored before the screen reads
        // it.
        prefs.edit().putInt("pref_language", 20).commit()
        val screen = openFunctions().get()
        for ((row, page) in listOf(ViewIds.tvPrivacyPolicy to "zh_privacy_policy.html", ViewIds.tvEula to "zh_end_user_license_agreement.html")) {
            // With that language, both legal rows pass the Chinese page name under
            // LegalInfoWebViewActivity.extraKey.
            assertEquals(page, click(screen, row)!!.getStringExtra(LegalInfoWebViewActivity.extraKey))
            // Opening the asset throws if the page is missing, so this checks that each named page
            // ships with the app.
            app.assets.open(page).close()
        }
    }

    @Test
    fun supportMailGoesToTheSupportAddress() {
        val chooser = click(openFunctions().get(), ViewIds.tvContactSupport)!!
        // The support row wraps a SENDTO intent with a mailto address in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:support@vendor.example", mail.dataString)
    }

    /** The row is hidden in this (prod) build; its click still shares the log once one is written. */
    @Test
    fun theLogIsSharedOnceWritten() {
        val screen = openFunctions().get()
        val log = AppLogger.getLogFile(app)
        // Deleting the log first makes the no-file case certain: the click starts nothing and only
        // shows a toast.
        log.delete()
        assertEquals(null, click(screen, ViewIds.tvShareLog))
        assertEquals("Log file doesn't exist yet", ShadowToast.getTextOfLatestToast())

        log.writeText("line\n")
        // Once the log has content, the same row starts a chooser around a share intent that
        // carries the file as a content URI.
        val chooser = click(screen, ViewIds.tvShareLog)!!
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The URI uses the app's provider authority, and reading it through the content resolver
        // gives back exactly the written line.
        assertEquals("com.ixtabex.app.provider", uri.authority)
        assertEquals("line\n", app.contentResolver.openInputStream(uri)!!.reader().readText())
    }

    // Nothing in the program starts GenericPrefActivity (the Functions row only shows a toast),
    // so the preferences screen is started here as its own code expects.
    private fun motionScreen(): PreferenceFragmentCompat {
        // The screen type is passed as the enum constant's name under KEY_PREF_TYPE.
        val intent = Intent(app, GenericPrefActivity::class.java).putExtra(GenericPrefActivity.KEY_PREF_TYPE, SettingsScreen.MOTION_DETECTION.name)
        val activity = Robolectric.buildActivity(GenericPrefActivity::class.java, intent).setup().get()
        idle()
        // The preference fragment is looked up by the tag the activity gives it.
        return activity.supportFragmentManager.findFragmentByTag("tag_root_fragment") as PreferenceFragmentCompat
    }

    /**
     * Opens the dialog of the preference under key and moves its seek bar to value. It presses OK
     * when ok is true and Cancel otherwise; idle() after each step lets the dialog show and then
     * store.
     */
    private fun setSeekBar(screen: PreferenceFragmentCompat, key: String, value: Int, ok: Boolean) {
        screen.findPreference<Preference>(key)!!.performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<SeekBar>(R.id.seekbar_region_detection)!!.progress = value
        dialog.getButton(if (ok) AlertDialog.BUTTON_POSITIVE else AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
    }

    @Test
    fun motionDetectionPreferencesAreKeptAndReadByTheViewfinder() {
        val screen = motionScreen()
        val vibro = screen.findPreference<Preference>("pref_motion_detection_vibro")!!
        // The vibration row stays disabled until the master switch is on; one click enables it and
        // turns the master title to "Turn off".
        assertFalse(vibro.isEnabled)
        val master = screen.findPreference<Preference>("pref_motion_detection")!!
        master.performClick()
        assertTrue(vibro.isEnabled)
        assertEquals("Turn off", master.title)
        setSeekBar(screen, "pref_motion_detection_accuracy", 80, true)
        setSeekBar(screen, "pref_motion_sound_volume", 30, true)

        val read = MotionDetectionPrefs(app)
        assertTrue(read.isMotionDetectionEnabled())
        // Accuracy 80 must read back as threshold 0.68 and volume 30 as 0.3, so both stored values
        // reach the reader.
        assertEquals(0.68f, read.getAccuracyThreshold(), 1e-4f)
        assertEquals(0.3f, read.getSoundVolume(), 1e-4f)
        // The viewfinder panel, built on the same activity, sets its seek bars from the saved
        // values.
        val panel = MotionDetectionPanel(screen.requireActivity(), Robolectric.buildAttributeSet().build())
        assertEquals(80, panel.findViewById<SeekBar>(R.id.verticalSeekBar).progress)
        assertEquals(30, panel.findViewById<SeekBar>(R.id.seekbarSoundVolume).progress)

        // A freshly opened screen shows the switch still on and the accuracy still 80.
        val again = motionScreen()
        assertTrue(again.findPreference<SwitchPreferenceCompat>("pref_motion_detection")!!.isChecked)
        assertEquals(80, again.findPreference<DetectionAccuracyPreference>("pref_motion_detection_accuracy")!!.getAccuracy())
    }

    @Test
    fun aCancelledDialogKeepsTheValueAndThresholdsStayInRange() {
        val screen = motionScreen()
        // -1 is only the fallback: opening the screen leaves 50 stored as the accuracy.
        assertEquals(50, prefs.getInt("pref_motion_detection_accuracy", -1))
        screen.findPreference<Preference>("pref_motion_detection")!!.performClick()
        // Cancelling after moving the bar to 90 leaves the stored accuracy at 50.
        setSeekBar(screen, "pref_motion_detection_accuracy", 90, false)
        assertEquals(50, MotionDetectionPrefs(app).getAccuracy())
        // Inputs outside 0..100 give the range's ends: -5 gives 0.2 and 150 gives 0.8. With 0.68
        // for 80 above, the expected values fit 0.2 + 0.006 × accuracy.
        assertEquals(0.2f, MotionDetectionPrefs.accuracyToThreshold(-5), 0f)
        assertEquals(0.8f, MotionDetectionPrefs.accuracyToThreshold(150), 0f)
    }
}
