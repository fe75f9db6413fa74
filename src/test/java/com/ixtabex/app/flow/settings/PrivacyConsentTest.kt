/*
 * Covers the privacy consent dialog that MainActivity shows while the policy is not accepted.
 * home() builds MainActivity and idles the main looper, so the dialog is up. Clicking each link
 * span must start LegalInfoWebViewActivity with one of two page names. Accepting stores the flag
 * and keeps the screen open; cancelling finishes the activity. The dialog is a tagged
 * DialogFragment that comes back after the activity is recreated.
 */
package com.ixtabex.app.flow.settings

import android.os.Looper
import android.provider.Settings
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.ixtabex.app.R
import com.ixtabex.app.flow.functions.LegalInfoWebViewActivity
import com.ixtabex.app.flow.main.MainActivity
import com.ixtabex.app.flow.mydevice.MyDeviceScreen
import com.ixtabex.app.util.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The home screen's privacy consent: its two links open the legal pages, accepting is kept, cancel closes the app. */
@RunWith(RobolectricTestRunner::class)
class PrivacyConsentTest {
    /**
     * A getter, so each access returns the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun phone() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "test0001")
    }

    /**
     * Idling after setup lets the consent dialog be shown before the caller looks for it.
     */
    private fun home() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun linksOpenTheLegalPagesAndAcceptingIsKept() {
        val main = home()
        val consent = ShadowDialog.getLatestDialog()
        val text = consent.findViewById<TextView>(R.id.tvPrivacyPolicy)
        // Every ClickableSpan across the whole text, one per link.
        val spans = (text.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        val pages = spans.map { span ->
            span.onClick(text)
            // Each click must start the legal page activity; its extra names the page.
            shadowOf(main).nextStartedActivity.let {
                assertEquals(LegalInfoWebViewActivity::class.java.name, it.component!!.className)
                it.getStringExtra(LegalInfoWebViewActivity.extraKey)
            }
        }
        // Compared as a set, so the order of the links in the text does not matter.
        assertEquals(setOf("privacy_policy.html", "eula.html"), pages.toSet())

        MyDeviceScreen.press(consent)
        assertTrue(AppPreferences(app).isPrivacyPolicyAccepted)
        assertFalse(main.isFinishing)
        // Clears the recorded dialogs, so a null below means the second home screen showed no
        // consent.
        ShadowDialog.reset()
        home()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun cancelClosesTheApp() {
        val main = home()
        // The negative button is cancel: the activity finishes and the flag stays false.
        MyDeviceScreen.press(ShadowDialog.getLatestDialog(), android.content.DialogInterface.BUTTON_NEGATIVE)
        assertTrue(main.isFinishing)
        assertFalse(AppPreferences(app).isPrivacyPolicyAccepted)
    }

    @Test
    fun acceptingAfterTheScreenIsRecreatedIsKept() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // E.g. the phone is turned while the consent is shown: the dialog comes back by itself.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val main = controller.get()
        // After recreation the consent is found as a restored fragment by its tag, not through
        // ShadowDialog.
        val consent = main.supportFragmentManager.findFragmentByTag("tag_privacy_policy") as DialogFragment
        MyDeviceScreen.press(consent.dialog)
        assertTrue(AppPreferences(app).isPrivacyPolicyAccepted)
        assertFalse(main.isFinishing)
    }
}
