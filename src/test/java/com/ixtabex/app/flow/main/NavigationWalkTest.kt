/*
 * Starts the home screen with the device connected, then follows each tile and drawer item to the
 * screen it opens. Every controller built is recorded in started, and end() destroys them in
 * reverse order. The screens map links each NavigationPoint to the fragment class HostActivity
 * must place in its content container. waitFor polls, because screens can appear after the tap
 * returns. The drawer test checks that the map covers every point, so a new NavigationPoint must
 * be added to the map before that test can pass.
 */
package com.ixtabex.app.flow.main

import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.internal.NavigationMenuItemView
import com.ixtabex.app.ConnectedDevice
import com.ixtabex.app.R
import com.ixtabex.app.ViewIds
import com.ixtabex.app.ballistic.host.BallisticHostFragment
import com.ixtabex.app.flow.developer.DeveloperActivity
import com.ixtabex.app.flow.files2.content.FilesManagerFragment
import com.ixtabex.app.flow.functions.FunctionsActivity
import com.ixtabex.app.flow.functions.FunctionsFragment
import com.ixtabex.app.flow.livestream.StreamingIntroFragment
import com.ixtabex.app.flow.mydevice.DeviceDetailsFragment
import com.ixtabex.app.flow.viewfinder.ViewfinderFragment
import com.ixtabex.app.host.HostActivity
import com.ixtabex.app.host.NavigationPoint
import com.ixtabex.app.util.AppPreferences
import org.junit.After
import org.junit.Assert.assertEquals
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

/**
 * Walks the home screen's tiles and the host drawer's items from the app's start, with the device stand-in
 * connected: each opens its screen.
 */
@RunWith(RobolectricTestRunner::class)
class NavigationWalkTest {
    @get:Rule val device = ConnectedDevice()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Every controller that build() creates, in start order, kept so end() can tear them all down.
     */
    private val started = mutableListOf<ActivityController<*>>()

    /** The screen the host shows for each point. */
    private val screens: Map<NavigationPoint, Class<out Fragment>> = mapOf(
            NavigationPoint.FUNCTIONS to FunctionsFragment::class.java,
            NavigationPoint.VIEWFINDER to ViewfinderFragment::class.java,
            NavigationPoint.BALLISTIC_CALC to BallisticHostFragment::class.java,
            NavigationPoint.RESTREAMING to StreamingIntroFragment::class.java,
            NavigationPoint.MY_DEVICE to DeviceDetailsFragment::class.java,
            NavigationPoint.FILES_MANAGER to FilesManagerFragment::class.java)

    @Before
    fun phone() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "test0001")
        AppPreferences(app).isPrivacyPolicyAccepted = true
        // Both storage permissions are granted before any screen is built.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    @After
    fun end() = started.reversed().forEach { runCatching { it.pause().stop().destroy() } }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Sets the activity up through resume, records its controller, then idles the main looper so
     * posted work has run before the activity is used.
     */
    private fun <T : android.app.Activity> build(type: Class<T>, intent: Intent? = null): T =
            Robolectric.buildActivity(type, intent).setup().also { started += it }.get().also { idle() }

    /** The home screen with the device connected and its tiles enabled. */
    private fun home(): MainActivity {
        val main = build(MainActivity::class.java)
        // Connects only after the home screen exists. The wait below holds until the viewfinder
        // and My device tiles turn enabled, and the tests rely on both being enabled.
        device.connect()
        ConnectedDevice.waitFor { main.findViewById<View>(ViewIds.toViewfinder).isEnabled && main.findViewById<View>(ViewIds.toMyDevices).isEnabled }
        return main
    }

    /** The drawer's row for a menu item, as the user taps it. */
    private fun drawerItem(host: HostActivity, id: Int): View {
        // Depth-first walk in child order that collects the drawer's row views, since the menu
        // items themselves cannot be clicked as views.
        fun rows(v: View): List<NavigationMenuItemView> = when (v) {
            is NavigationMenuItemView -> listOf(v)
            is ViewGroup -> (0 until v.childCount).flatMap { rows(v.getChildAt(it)) }
            else -> emptyList()
        }
        // first throws NoSuchElementException when no row carries the id, which fails the test.
        return rows(host.navigationView).first { it.itemData.itemId == id }
    }

    /**
     * The fragment shown in the host's content container, or null when none is attached.
     */
    private fun content(host: HostActivity) = host.supportFragmentManager.findFragmentById(R.id.theContent)

    @Test
    fun eachHomeTileOpensItsScreen() {
        val main = home()
        val hostTiles = mapOf(
                ViewIds.toViewfinder to NavigationPoint.VIEWFINDER,
                ViewIds.toLiveStream to NavigationPoint.RESTREAMING,
                ViewIds.toMyDevices to NavigationPoint.MY_DEVICE,
                ViewIds.toFileManager to NavigationPoint.FILES_MANAGER,
                ViewIds.toBallisticCalc to NavigationPoint.BALLISTIC_CALC)
        for ((tile, point) in hostTiles) {
            assertTrue("tile $point enabled", main.findViewById<View>(tile).isEnabled)
            main.findViewById<View>(tile).performClick()
            val intent = shadowOf(main).nextStartedActivity
            assertEquals(HostActivity::class.java.name, intent.component!!.className)
            assertEquals(point, NavigationPoint.fromIntent(intent))
            val host = build(HostActivity::class.java, intent)
            // A new host is built for each tile from the intent it started; waitFor holds until
            // its content is the fragment the map names.
            ConnectedDevice.waitFor { screens.getValue(point).isInstance(content(host)) }
        }
        // the "more" popup: the functions screen, and the developer screen (its tile shows in initial builds)
        main.findViewById<View>(ViewIds.toMore).performClick()
        // The More tile opens a popup holding the Functions and Developer tiles.
        assertEquals(View.VISIBLE, main.findViewById<View>(ViewIds.popup_root_layout).visibility)
        // These two tiles start their own activities rather than HostActivity, so the started
        // component is checked directly.
        for ((tile, screen) in listOf(ViewIds.toFunctions to FunctionsActivity::class.java, ViewIds.toDeveloper to DeveloperActivity::class.java)) {
            main.findViewById<View>(tile).performClick()
            val intent = shadowOf(main).nextStartedActivity
            assertEquals(screen.name, intent.component!!.className)
            assertTrue(screen.isInstance(build(screen, intent)))
        }
    }

    @Test
    fun eachDrawerItemOpensItsScreenAndHomeClosesTheHost() {
        val main = home()
        main.findViewById<View>(ViewIds.toBallisticCalc).performClick()
        val host = build(HostActivity::class.java, shadowOf(main).nextStartedActivity)
        val menu = host.navigationView.menu
        // The map must cover every navigation point, so no point goes untested.
        assertEquals(NavigationPoint.values().toSet(), screens.keys)
        // Sorting by a Boolean puts false before true, so BALLISTIC_CALC, the screen this host
        // already shows, is visited last and each earlier tap is a real switch.
        for (point in NavigationPoint.values().sortedBy { it == NavigationPoint.BALLISTIC_CALC }) {
            assertTrue("drawer item $point enabled", menu.findItem(point.menuItemId).isEnabled)
            drawerItem(host, point.menuItemId).performClick()
            ConnectedDevice.waitFor { screens.getValue(point).isInstance(content(host)) }
            assertTrue(menu.findItem(point.menuItemId).isChecked)
        }
        // The home row in the drawer finishes the host instead of loading a screen.
        drawerItem(host, R.id.goToHome).performClick()
        assertTrue(host.isFinishing)
    }
}
