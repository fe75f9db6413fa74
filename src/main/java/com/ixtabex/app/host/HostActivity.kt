/*
 * Shows the screen for a NavigationPoint in the theContent container, taking the point from the
 * launch intent, a new intent or a drawer selection. On connect and disconnect it shows an initial
 * screen if none is present. It then recomputes which drawer items are enabled from device
 * history, cached files, connection and session state. openPoint replaces the content fragment in
 * place unless the groups differ and the base isCellularConnected is true; in that case it
 * finishes this activity and lets the point open itself. Fragments install their toolbar through
 * attachToolbar, which creates the drawer toggle that the lifecycle callbacks forward to.
 */
package com.ixtabex.app.host

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.ixtabex.app.BuildFlags
import com.ixtabex.app.R
import com.ixtabex.app.ballistic.host.BallisticHostFragment
import com.ixtabex.app.flow.device.history.DevicesHistory
import com.ixtabex.app.flow.device.manager.WifiReconnector
import com.ixtabex.app.flow.files2.content.LocalFileStore

/**
 * Navigation host that shows the screen of the selected navigation point.
 */
class HostActivity : BaseHostActivity() {

    // ========================================= ComputedValue =====================================
    override val isCellularConnected: Boolean
        get() = super.isCellularConnected && NavigationPoint.fromIntent(intent) == NavigationPoint.VIEWFINDER

    override fun getLayoutId(): Int = R.layout.activity_host

    /**
     * Null until the first screen has been shown.
     */
    private val contentFragment: Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.theContent)

    // ========================================= Methods ===========================================
    override fun onConnected() {
        WifiReconnector(this).saveLastConnection()

        ensureInitialScreen()
        updateMenu()

        // device is dereferenced only when the owner check is on, so it must be non-null then.
        // This runs after updateMenu and overrides its cached-files rule for the files manager.
        val isSignatureConfirmed = !BuildFlags.isOwnerCheckEnabled || device!!.session.isValid
        navigationView.menu.findItem(R.id.nav_files_manager).isEnabled = isConnected && isSignatureConfirmed
    }

    override fun onDisconnected() {
        ensureInitialScreen()
        updateMenu()
    }

    override fun onBackPressedDefault() {
        val point = currentPoint()
        when {
            // While the ballistic host shows its preset list or first-entrance child, back uses
            // the base handling.
            hasFragment(BallisticHostFragment.getPresetListTag()) -> super.onBackPressedDefault()
            hasFragment(BallisticHostFragment.getFirstEntranceTag()) -> super.onBackPressedDefault()
            // Otherwise, back on the ballistic screen replaces it with a fresh
            // BallisticHostFragment instead of leaving.
            point === NavigationPoint.BALLISTIC_CALC -> showFragment(BallisticHostFragment())
            else -> super.onBackPressedDefault()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The toggle exists only after attachToolbar has run, which is why the calls here and
        // below are null-safe.
        drawerToggle?.onConfigurationChanged(newConfig)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return (drawerToggle?.onOptionsItemSelected(item) ?: false) || super.onOptionsItemSelected(item)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        drawerToggle?.syncState()
    }

    override fun closeHost() {
        previewNavigator?.closeCallback?.invoke()
        finish()
    }

    /**
     * Replaced on every attachToolbar call.
     */
    private var drawerToggle: ActionBarDrawerToggle? = null

    private fun ensureInitialScreen() {
        // Handles the intent only when no content fragment exists, so a reconnect keeps the
        // current screen.
        contentFragment ?: handleIntent(intent)
    }

    private fun updateMenu() {
        with(navigationView.menu) {
            val hasDevices = !DevicesHistory.getInstance(this@HostActivity).isEmpty()

            with(findItem(R.id.nav_my_devices)) { isEnabled = hasDevices }
            with(findItem(R.id.nav_files_manager)) { isEnabled = hasCachedFiles() }

            with(findItem(R.id.nav_restream)) {
                // A null device or session counts as unconfirmed.
                isEnabled = isItemEnabled(isConnected, device?.session?.isValid ?: false)
            }

            with(findItem(R.id.nav_viewfinder)) {
                isEnabled = requireBoth(isConnected, device?.session?.isValid ?: false)
            }
        }
    }

    private fun handleIntent(intent: Intent) {
        val navigationPoint = NavigationPoint.fromIntent(intent)

        // When the point is already visible, its fragment receives the intent instead of being
        // recreated, and only if it implements IntentHandler.
        if (!isPointShowing(navigationPoint)) {
            openPoint(navigationPoint, intent)
        } else {
            (contentFragment as? IntentHandler)?.handleIntent(intent)
        }

        navigationView.menu.findItem(navigationPoint.menuId).isChecked = true
    }

    private fun hasCachedFiles(): Boolean {
        // Stops at the first history device that has local files, and an empty history gives
        // false.
        return DevicesHistory.getInstance(this).getAll()
                .any { historyItem ->
                    LocalFileStore.create(this, historyItem).hasLocalFiles()
                }
    }

    /**
     * Routes to screen based on the options and fragments state
     *
     * @param navOptions screen options
     * @param intent from initial screen options
     * @return {@code true} if new fragment was opened, {@code false} if not.
     */
    private fun openPoint(navOptions: NavigationPoint, intent: Intent): Boolean {
        val currentScreen = currentPoint()

        // Example: a screen is shown, the target's group differs and the base value is true, so
        // the else branch runs. super is read so that the override's VIEWFINDER condition does not
        // apply here.
        return if (currentScreen == null || (navOptions.group() === currentScreen.group() || !super.isCellularConnected)) {
            showFragment(navOptions.createFragment(intent))
            true
        } else {
            finish()
            navOptions.open(this)
            false
        }

    }

    private fun isItemEnabled(isConnected: Boolean, isSignatureConfirmed: Boolean): Boolean {
        return if (BuildFlags.isOwnerCheckEnabled) {
            // Example: connected and confirmed, but isReady true with bypass off, gives false.
            isConnected && isSignatureConfirmed && (!isReady || BuildFlags.isBypassAllowed)
        } else {
            isConnected && (!isReady || BuildFlags.isBypassAllowed)
        }
    }

    private fun hasFragment(s: String): Boolean {
        val content = contentFragment
        // Searches the content fragment's child manager, so the tags of nested screens are found.
        // With no content fragment the result is false.
        val childManager = content?.childFragmentManager
        val found = childManager?.findFragmentByTag(s)
        return found != null
    }

    private fun currentPoint(): NavigationPoint? {
        return NavigationPoint.fromFragment(contentFragment)
    }

    private fun isPointShowing(point: NavigationPoint): Boolean {
        return contentFragment?.run(point::isShownIn) ?: false
    }

    private fun requireBoth(z: Boolean, z2: Boolean): Boolean {
        // z2 matters only when the owner check is on.
        return if (BuildFlags.isOwnerCheckEnabled) z && z2 else z
    }

    private fun initToolbar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
        // Removes the previous toggle's listener so repeated calls do not stack listeners on the
        // drawer.
        drawerToggle?.let { drawer.removeDrawerListener(it) }
        drawerToggle = ActionBarDrawerToggle(this, drawer, toolbar, 0, 0)
        drawer.addDrawerListener(drawerToggle!!)
        drawerToggle?.syncState()
    }

    override fun onMenuItemSelected(point: NavigationPoint, keepOpen : Boolean): Boolean {
        // Any attached preview is closed first, even when the point turns out to be showing
        // already.
        previewNavigator?.closeCallback?.invoke()
        return if (!isPointShowing(point)) {
            if (keepOpen){
                navigationView.menu.findItem(point.menuId).isChecked = true
            }
            // True when the fragment was replaced, and false when the activity finished instead.
            openPoint(point, intent)
        } else {
            false
        }
    }

    fun showFragment(fragment: Fragment) {
        with(supportFragmentManager.beginTransaction()) {
            // Every screen shares one tag, and commit runs asynchronously, so contentFragment can
            // still return the old fragment right after this call.
            replace(R.id.theContent, fragment, ROOT_TAG)
            commit()
        }
    }

    companion object {

        private val ROOT_TAG = "tag_root"

        fun attachToolbar(fragment: Fragment, toolbar: Toolbar?) {
            // Throws ClassCastException outside a HostActivity and NullPointerException for a null
            // toolbar.
            val hostActivity = fragment.requireActivity() as HostActivity
            hostActivity.initToolbar(toolbar!!)
        }
    }

}
