/*
 * Drives the connection wizard end to end under Robolectric. The home screen's alert, or My
 * device's menu, starts WizardConnectionActivity, and Wi-Fi and location states come from the
 * system shadows. Each test feeds the wizard broadcasts, clicks and activity results, then idles
 * the main looper so posted work and page changes land before the next assertion. The wizard shows
 * one page at a time in wizardContainer, and its dialogs sit on that page's child fragment
 * manager, which the helpers read. The ConnectedDevice rule supplies the device found once the
 * phone joins its network, and wizardFlow carries the wizard's shared state between runs.
 */
package com.ixtabex.app.flow.connection

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.LocationManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ixtabex.app.AppStart
import com.ixtabex.app.ConnectedDevice
import com.ixtabex.app.flow.connection.wizard.state.State
import com.ixtabex.app.host.HostActivity
import com.ixtabex.app.host.NavigationPoint
import com.ixtabex.app.util.extensions.wizardFlow
import org.junit.Rule
import org.robolectric.shadows.ShadowWifiInfo
import com.ixtabex.app.R
import com.ixtabex.app.ViewIds
import com.ixtabex.app.dialog.InfoDialog
import com.ixtabex.app.flow.connection.wizard.WizardConnectionActivity
import com.ixtabex.app.flow.connection.wizard.views.LocationFragment
import com.ixtabex.app.flow.connection.wizard.views.NetworksFragment
import com.ixtabex.app.flow.connection.wizard.views.PasswordDialog
import com.ixtabex.app.flow.main.MainActivity
import com.ixtabex.app.flow.mydevice.HistorySeed
import com.ixtabex.app.flow.mydevice.MyDeviceScreen
import com.ixtabex.app.PlayServicesSettings
import com.ixtabex.app.dialog.ConfirmDialog
import com.ixtabex.app.flow.connection.wizard.views.WifiFragment
import org.robolectric.annotation.Config
import java.time.Duration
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowScanResult

/**
 * The connection wizard, opened from the home screen (and My device), with Wi-Fi and location from Robolectric's
 * shadows and Play services' location-settings answer from [PlayServicesSettings].
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayServicesSettings::class], instrumentedPackages = ["com.google.android.gms.location"])
class ConnectionWizardTest {
    /**
     * These are getters, so each use reads the application and services of the running test, not
     * ones captured when the class was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val wifi get() = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
    private val location get() = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val device = ConnectedDevice.SSID

    /**
     * A JUnit rule is set up and torn down around every test; its manager reports whether the app
     * reached the device.
     */
    @get:Rule
    val stand = ConnectedDevice()

    @Before
    fun phone() {
        // Runs before every test: a fixed ANDROID_ID, the privacy policy already accepted and fine
        // location granted. Each test's path then depends only on the location and Wi-Fi switches
        // it sets.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "test0001")
        AppPreferences(app).isPrivacyPolicyAccepted = true
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /**
     * Runs everything queued on the main looper. Clicks and broadcasts only take effect after this
     * call.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The home screen's connection alert opens the wizard. */
    private fun openWizard(): ActivityController<WizardConnectionActivity> {
        // setup() takes the activity to resumed, and idle lets what it posts settle before the
        // alert is clicked.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        main.findViewById<View>(ViewIds.connectionAlert).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(WizardConnectionActivity::class.java.name, intent.component!!.className)
        // The wizard is built from the intent the home screen actually started, so it sees the
        // same extras as in the app.
        return Robolectric.buildActivity(WizardConnectionActivity::class.java, intent).setup().also { idle() }
    }

    private fun WizardConnectionActivity.page(): Fragment? = supportFragmentManager.findFragmentById(R.id.wizardContainer)

    /**
     * single() fails the test if the dialog is missing or shown more than once.
     */
    private inline fun <reified T : DialogFragment> Fragment.dialog(): AlertDialog =
            childFragmentManager.fragments.filterIsInstance<T>().single().dialog as AlertDialog

    /** What the system broadcasts (sticky) once Wi-Fi is up, not yet joined (or, [joined], on the device's network). */
    private fun wifiStateChanged(joined: Boolean = false) {
        // WifiManager reports SSIDs in quotes, so the device's name is set quoted the same way.
        if (joined) shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID("\"$device\"") })
        val state = if (joined) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED
        // Type 1 is ConnectivityManager.TYPE_WIFI, with subtype 0 and marked available; the
        // detailed state is taken from the plain state by name.
        val info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name), 1, 0, true, state)
        // The broadcast is sticky, so a receiver registered after this call, as when the wizard
        // opens later, still gets the last state.
        app.sendStickyBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info))
        idle()
    }

    private fun scanFinds(vararg ssids: String) {
        // Every result shares the BSSID, WPA2-PSK capabilities, -50 dBm and 2412 MHz. Only the
        // SSIDs differ, so any ordering or greying of rows comes from the names.
        shadowOf(wifi).setScanResults(ssids.map { ShadowScanResult.newInstance(it, "00:11:22:33:44:55", "[WPA2-PSK]", -50, 2412) })
        app.sendBroadcast(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        idle()
    }

    /**
     * A RecyclerView creates no child views until it is measured and laid out; without this,
     * getChildAt returns null.
     */
    private fun NetworksFragment.rows(): RecyclerView =
            requireView().findViewById<RecyclerView>(ViewIds.lvWifiDevices).apply { measure(0, 0); layout(0, 0, 1080, 1920) }

    @Test
    fun fromTheHomeScreenWithWifiOffToTheDeviceNetworkWithItsPassword() {
        // Location is on and Wi-Fi off, so the wizard opens on the page with the turn-Wi-Fi-on
        // button.
        shadowOf(location).setLocationEnabled(true)
        wifi.isWifiEnabled = false
        val wizard = openWizard().get()
        wizard.page()!!.requireView().findViewById<View>(ViewIds.btnTurnWifiOn).performClick()
        assertTrue(wifi.isWifiEnabled)
        // Wi-Fi up but not joined moves the wizard to the networks page.
        wifiStateChanged()
        val networks = wizard.page() as NetworksFragment
        scanFinds("HomeNet", device)
        val rows = networks.rows()
        // The title row, then the accepted device network first; the other one is greyed out.
        assertEquals(3, rows.adapter!!.itemCount)
        val texts = AppStart.shownTexts(rows)
        assertEquals(listOf(device, "HomeNet"), texts.takeLast(2))
        // Row 2 is HomeNet, and having no click listener means it cannot be picked.
        assertFalse(rows.getChildAt(2).hasOnClickListeners())

        // Row 1 is the device network, placed right after the title row.
        rows.getChildAt(1).performClick()
        // No saved network joins within 10 s, so the password is asked for.
        val deadline = System.currentTimeMillis() + 15000
        while (networks.childFragmentManager.fragments.none { it is PasswordDialog } && System.currentTimeMillis() < deadline) {
            Thread.sleep(200); idle()
        }
        val password = networks.dialog<PasswordDialog>()
        assertTrue(AppStart.shownTexts(password.window!!.decorView).contains(device))
        password.findViewById<EditText>(R.id.edtPassword)!!.setText("secret123")
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        // The password is saved quoted as the pre-shared key, and that configuration is the one
        // enabled. No InfoDialog means adding it did not fail.
        val saved = wifi.configuredNetworks.single { it.SSID == "\"$device\"" }
        assertEquals("\"secret123\"", saved.preSharedKey)
        assertEquals(saved.networkId, shadowOf(wifi).lastEnabledNetwork.first)
        assertTrue(networks.childFragmentManager.fragments.none { it is InfoDialog })

        // The phone joins the network; the app finds the device stand-in there, the wizard closes
        // and the next run starts clean.
        wifiStateChanged(joined = true)
        // Joining and finding the device happen asynchronously, so waitFor polls until the wizard
        // finishes on its own.
        ConnectedDevice.waitFor { wizard.isFinishing }
        assertTrue(stand.manager.isConnected())
        var state: State? = null
        // Subscribing delivers the current state at once, so state is set before the next line.
        app.wizardFlow.subscribe { state = it }
        val fresh = State()
        // The fresh wifiState is swapped in because its kinds lack value equality; everything else
        // must equal a new State(), which shows the run left nothing behind.
        assertEquals(fresh, state!!.copy(wifiState = fresh.wifiState))
    }

    @Test
    fun aRefusedNetworkIsReportedAndItsOkOpensWifiSettingsOnce() {
        shadowOf(location).setLocationEnabled(true)
        wifi.isWifiEnabled = true
        wifiStateChanged()
        val wizard = openWizard().get()
        val networks = wizard.page() as NetworksFragment
        // Makes addNetwork fail. The password dialog is shown directly, which skips the row click
        // and its wait for a saved network.
        shadowOf(wifi).setAddNetworkFailure()
        PasswordDialog.newInstance(device).show(networks.childFragmentManager, "")
        idle()
        networks.dialog<PasswordDialog>().apply {
            findViewById<EditText>(R.id.edtPassword)!!.setText("wrong")
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        idle()
        val info = networks.dialog<InfoDialog>()
        assertTrue(AppStart.shownTexts(info.window!!.decorView).contains(app.getString(R.string.WifiConnection_CantConnect)))
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // nextStartedActivity removes the intent it returns, so the null on the next call proves
        // the OK started Wi-Fi settings exactly once.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(wizard).nextStartedActivity.action)
        assertNull(shadowOf(wizard).nextStartedActivity)
    }

    /** The location step's button, then OK in its warning: the Play-services settings check runs. */
    private fun LocationFragment.turnLocationOn() {
        requireView().findViewById<View>(ViewIds.btnTurnLocationOn).performClick()
        idle()
        dialog<ConfirmDialog>().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** The location step's end transition runs; its end tells the wizard location is no longer needed. */
    private fun transitionEnds() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun locationOffGoesThroughTheResolutionDialogToTheWifiStep() {
        // With both switches off, the wizard starts on the location page.
        shadowOf(location).setLocationEnabled(false)
        wifi.isWifiEnabled = false
        val wizard = openWizard().get()
        val page = wizard.page() as LocationFragment
        page.turnLocationOn()
        // Location is off: Play services answers with a resolution, started for result (request code 1).
        val resolution = shadowOf(wizard).lastIntentSenderRequest
        // Request code 1 is the code the results below must carry to reach the wizard's handling.
        assertEquals(1, resolution.requestCode)
        // Idling through the transition gives the page a chance to change. Staying on
        // LocationFragment shows location still counts as needed while the resolution is pending.
        transitionEnds()
        assertTrue(wizard.page() is LocationFragment)
        // A cancelled resolution is dropped.
        shadowOf(wizard).callOnActivityResult(1, Activity.RESULT_CANCELED, Intent())
        transitionEnds()
        assertTrue(wizard.page() is LocationFragment)
        // The user turns location on in the dialog: the check passes and the Wi-Fi step follows.
        shadowOf(location).setLocationEnabled(true)
        // Location is turned on before the OK result, so the check passes when it runs again.
        // Wi-Fi is off, so the Wi-Fi step comes next.
        shadowOf(wizard).callOnActivityResult(1, Activity.RESULT_OK, Intent())
        transitionEnds()
        assertTrue(wizard.page() is WifiFragment)
    }

    @Test
    fun locationTurnedOnMeanwhilePassesTheCheckAndTheNetworksStepSendsBackWhenItIsOff() {
        // Location is off when the wizard opens, while Wi-Fi is already on with its sticky
        // broadcast sent.
        shadowOf(location).setLocationEnabled(false)
        wifi.isWifiEnabled = true
        wifiStateChanged()
        val controller = openWizard()
        val wizard = controller.get()
        val page = wizard.page() as LocationFragment
        shadowOf(location).setLocationEnabled(true)
        page.turnLocationOn()
        // Location is already on when the check runs, so no resolution is started. Because Wi-Fi
        // is on, the wizard skips straight to the networks page.
        assertNull(shadowOf(wizard).lastIntentSenderRequest)
        transitionEnds()
        assertTrue(wizard.page() is NetworksFragment)
        // Turned off while the wizard is away: coming back shows the location step again.
        shadowOf(location).setLocationEnabled(false)
        // A pause and resume is enough for the wizard to check location again.
        controller.pause().resume()
        idle()
        assertTrue(wizard.page() is LocationFragment)
    }

    @Test
    fun myDeviceWithNoDeviceConnectedOpensTheWizardAtItsFirstStep() {
        shadowOf(location).setLocationEnabled(false)
        // History holds one device, but none is connected.
        HistorySeed.oneDevice(app, "76514")
        val host = MyDeviceScreen.open()
        shadowOf(host).clickMenuItem(R.id.connectNewDevice)
        idle()
        // Drains every activity the host started, since more than one may be queued; exactly one
        // must be the wizard.
        val intent = generateSequence { shadowOf(host).nextStartedActivity }
                .single { it.component?.className == WizardConnectionActivity::class.java.name }
        val wizard = Robolectric.buildActivity(WizardConnectionActivity::class.java, intent).setup().get()
        idle()
        assertTrue(wizard.page() is LocationFragment)
    }

    @Test
    fun theGuideFromTheWizardsMenuPagesThroughToItsExit() {
        shadowOf(location).setLocationEnabled(true)
        val wizard = openWizard().get()
        // Learn more opens the guide as a separate activity.
        shadowOf(wizard).clickMenuItem(R.id.menuLearnMore)
        val intent = shadowOf(wizard).nextStartedActivity
        assertEquals(ConnectionGuideActivity::class.java.name, intent.component!!.className)
        val guide = Robolectric.buildActivity(ConnectionGuideActivity::class.java, intent).setup().get()
        idle()
        val pager = guide.findViewById<androidx.viewpager.widget.ViewPager>(R.id.pagerGuide)
        val indicator = guide.findViewById<com.rd.PageIndicatorView>(R.id.pageIndicatorView)
        val texts = GuidePageFragment.guidePages.map { app.getString(it.textRes) }
        // For each page: the indicator follows the pager, the fragment with that index argument
        // shows its own text, and only the last page shows the exit button.
        for (index in texts.indices) {
            pager.currentItem = index
            idle()
            assertEquals(index, indicator.selection)
            val page = guide.supportFragmentManager.fragments.filterIsInstance<GuidePageFragment>()
                    .single { it.arguments!!.getInt("index") == index }.requireView()
            assertEquals(texts[index], page.findViewById<TextView>(R.id.tvGuideText).text.toString())
            assertEquals(index == texts.lastIndex, page.findViewById<View>(R.id.btnGuideExit).visibility == View.VISIBLE)
        }
        val exit = app.getString(R.string.Guide_Exit_Button)
        val last = guide.supportFragmentManager.fragments.filterIsInstance<GuidePageFragment>()
                .single { it.arguments!!.getInt("index") == texts.lastIndex }.requireView()
        // The last page repeats every earlier page's text above its own, one per line.
        assertEquals(texts.dropLast(1).joinToString("\n"), last.findViewById<TextView>(R.id.tvGuidePrefix).text.toString())
        val button = last.findViewById<TextView>(R.id.btnGuideExit)
        assertEquals(exit, button.text.toString())
        // The device joins while the guide is read: the exit now leads to the viewfinder.
        wifiStateChanged(joined = true)
        // The button text changes asynchronously once the device is found, so this polls until it
        // no longer reads as the exit label.
        ConnectedDevice.waitFor { button.text.toString() != exit }
        assertEquals(app.getString(R.string.Guide_Viewfinder_Button), button.text.toString())
        button.performClick()
        assertTrue(guide.isFinishing)
        // The host activity is read from the application's shadow, not the guide's, and must open
        // at the viewfinder.
        val next = shadowOf(app).nextStartedActivity
        assertEquals(HostActivity::class.java.name, next.component!!.className)
        assertEquals(NavigationPoint.VIEWFINDER, NavigationPoint.fromIntent(next))
    }
}
