/*
 * Holds the navigation drawer and routes drawer taps and back presses to the active HostNavigator.
 * That is an attached PreviewNavigator when a fragment has set one, and the activity itself
 * otherwise. Menu ids map to NavigationPoint values, and restreaming is refused with a toast on
 * old Android versions or unsupported devices. Subclasses supply a layout that must contain the
 * drawer and the navigation view, because onCreate binds both before it attaches the listener.
 */
package com.ixtabex.app.host

import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.widget.Toast
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import butterknife.BindView
import com.google.android.material.navigation.NavigationView
import com.ixtabex.app.R
import com.ixtabex.app.base.BaseVideoActivity
import com.ixtabex.app.flow.connection.wizard.state.ValueConsumer
import com.ixtabex.app.flow.device.api2.DeviceHelper
import com.ixtabex.app.flow.device.api2.network.RegularDevice
import com.ixtabex.app.flow.functions.IconTinter

/**
 * Base class for activities that host screens behind a navigation drawer.
 */
abstract class BaseHostActivity : BaseVideoActivity(), HostNavigator {

    /**
     * Bound by setContentViewAndBind in onCreate, so reading either lateinit field before then
     * throws.
     */
    @BindView(R.id.theDrawer) lateinit var drawer: DrawerLayout
    @BindView(R.id.navigation_view) lateinit var navigationView: NavigationView

    /**
     * Subclasses may override this to take over back handling. goBack consults it only when no
     * preview open callback is set.
     */
    open val backCallback: ValueConsumer<Unit>? = null
    /**
     * Fragments set and clear this through the companion methods. While it is non-null, it
     * replaces the activity as the active navigator.
     */
    var previewNavigator: PreviewNavigator? = null

    // ========================================= ComputedValue =====================================
    override fun getDefaultMode(): Int = if (isCellularConnected) 2 else 1

    /**
     * Returns IconTinter's night-mode check for this activity, so getDefaultMode gives 2 when it
     * is true and 1 otherwise.
     */
    protected open val isCellularConnected: Boolean
        get() = IconTinter.isNightModeEnabled(this@BaseHostActivity)

    // The attached preview navigator takes over navigation; otherwise this activity handles it
    private val activeNavigator: HostNavigator
        get() {
            val navigator = previewNavigator
            return if (navigator != null) navigator else this
        }

    private val menuItemListener = object : NavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            // A tap on the already checked item is consumed without navigating again.
            if (item.isChecked) return true

            // Any branch that yields null, including refused restreaming and unknown ids, makes
            // the listener return false, so the item is not selected.
            val point = when (item.itemId) {
                // Home returns straight from the listener and leaves the drawer as it is.
                R.id.goToHome -> { activeNavigator.closeHost(); return true }
                R.id.nav_functions -> NavigationPoint.FUNCTIONS
                R.id.nav_viewfinder -> NavigationPoint.VIEWFINDER
                R.id.nav_ballistic_calc -> NavigationPoint.BALLISTIC_CALC
                R.id.nav_restream -> {
                    when {
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP -> {
                            Toast.makeText(this@BaseHostActivity, R.string.Restreaming_IsBlockedAndroid4, Toast.LENGTH_LONG).show()
                            null
                        }
                        // A device that is not a RegularDevice passes null info to the support
                        // check.
                        !DeviceHelper.supportsFeature((device as? RegularDevice)?.info) -> {
                            Toast.makeText(this@BaseHostActivity, R.string.Restreaming_Blocked_Proj18, Toast.LENGTH_LONG).show()
                            null
                        }
                        else -> NavigationPoint.RESTREAMING
                    }
                }
                R.id.nav_my_devices -> NavigationPoint.MY_DEVICE
                R.id.nav_files_manager -> NavigationPoint.FILES_MANAGER
                else -> null
            } ?: return false

            val success = activeNavigator.onMenuItemSelected(point)
            // The host always allows back, so it closes the drawer. A PreviewNavigator built with
            // backEnabled false leaves the drawer open.
            if (activeNavigator.isBackEnabled()) drawer.closeDrawers()
            return success
        }

    }

    // ========================================= Methods ===========================================
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before the listener is set, since this call binds navigationView.
        setContentViewAndBind(getLayoutId())

        navigationView.setNavigationItemSelectedListener(menuItemListener)
    }

    protected abstract fun getLayoutId(): Int

    override fun onBackPressedDefault() {
        activeNavigator.goBack()
    }

    override fun goBack() {
        // Precedence is the preview's open callback, then backCallback, then the inherited
        // default. The last step calls super so that it does not loop back through
        // onBackPressedDefault above.
        if (previewNavigator?.openCallback != null) {
            previewNavigator?.openCallback?.invoke()
        } else if (backCallback != null) {
            backCallback?.accept(Unit)
        } else {
            super.onBackPressedDefault()
        }
    }

    override fun isBackEnabled(): Boolean = true

    // ========================================= Static Methods ====================================
    companion object {

        /**
         * Throws ClassCastException if the activity is not a BaseHostActivity.
         */
        fun setNavigator(navigator: PreviewNavigator?, fragment: Fragment) {
            (fragment.requireActivity() as BaseHostActivity).previewNavigator = navigator
        }

        /**
         * Makes the activity handle navigation again, and follows the same cast rule as
         * setNavigator.
         */
        fun clearNavigator(fragment: Fragment) {
            setNavigator(null, fragment)
        }

        /**
         * Opens the drawer (the screens' menu button). Unlike setNavigator, this does nothing when
         * the type check fails.
         */
        fun closeDrawer(fragment: Fragment) {
            // activity is null for a detached fragment, which also fails this check.
            if (fragment.activity is BaseHostActivity) {
                (fragment.activity as BaseHostActivity).drawer.openDrawer(Gravity.LEFT)
            }
        }
    }

}
