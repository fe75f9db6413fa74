/*
 * Lists the host's screens and ties each one to its drawer menu id, the fragment type that shows
 * it, and an intent extra that carries its name. createFragment and isShownIn must stay in step.
 * fromFragment finds a point by asking each constant, in declaration order, whether the fragment
 * is of its type, so a new constant needs a branch in both methods. Intents built by intentFor
 * carry the constant's name, which fromIntent reads back, falling back to FUNCTIONS.
 */
package com.ixtabex.app.host

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ixtabex.app.R
import com.ixtabex.app.ballistic.host.BallisticHostFragment
import com.ixtabex.app.flow.files2.content.FilesManagerFragment
import com.ixtabex.app.flow.functions.FunctionsFragment
import com.ixtabex.app.flow.livestream.StreamingIntroFragment
import com.ixtabex.app.flow.mydevice.BaseDeviceSelectionFragment
import com.ixtabex.app.flow.mydevice.DeviceDetailsFragment
import com.ixtabex.app.flow.viewfinder.ViewfinderFragment

/**
 * A screen that HostActivity shows in its content, with the drawer item that selects it.
 */
enum class NavigationPoint(val menuId: Int) {
    FUNCTIONS(R.id.nav_functions),
    VIEWFINDER(R.id.nav_viewfinder),
    BALLISTIC_CALC(R.id.nav_ballistic_calc),
    RESTREAMING(R.id.nav_restream),
    MY_DEVICE(R.id.nav_my_devices),
    FILES_MANAGER(R.id.nav_files_manager);

    /**
     * Points of one group share a host activity; the viewfinder has its own, because only it runs
     * the host in night mode.
     */
    enum class Group { VIEWFINDER, REGULAR }

    val menuItemId: Int
        get() = menuId

    fun group(): Group = if (this == VIEWFINDER) Group.VIEWFINDER else Group.REGULAR

    fun createFragment(intent: Intent): Fragment = when (this) {
        FUNCTIONS -> FunctionsFragment().apply { arguments = Bundle() }
        VIEWFINDER -> ViewfinderFragment()
        BALLISTIC_CALC -> BallisticHostFragment()
        RESTREAMING -> StreamingIntroFragment()
        // Only the two device screens are handed the launching intent, through
        // attachEssentialArgs; the other points ignore it.
        MY_DEVICE -> DeviceDetailsFragment().also { BaseDeviceSelectionFragment.attachEssentialArgs(it, intent) }
        FILES_MANAGER -> FilesManagerFragment().also { BaseDeviceSelectionFragment.attachEssentialArgs(it, intent) }
    }

    fun isShownIn(fragment: Fragment): Boolean = when (this) {
        FUNCTIONS -> fragment is FunctionsFragment
        VIEWFINDER -> fragment is ViewfinderFragment
        BALLISTIC_CALC -> fragment is BallisticHostFragment
        RESTREAMING -> fragment is StreamingIntroFragment
        MY_DEVICE -> fragment is DeviceDetailsFragment
        FILES_MANAGER -> fragment is FilesManagerFragment
    }

    /**
     * The extra stores the enum constant's name, so renaming a constant makes intents built with
     * the old name resolve to FUNCTIONS.
     */
    fun intentFor(context: Context): Intent {
        // Single top: a host already on top gets the point through onNewIntent.
        return Intent(context, HostActivity::class.java)
                .putExtra(EXTRA_NAVIGATION_POINT, name)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
    }

    /**
     * open, navigate and launch all just call start, which starts HostActivity with the intent
     * from intentFor.
     */
    fun open(activity: Activity) = start(activity)

    fun navigate(activity: Activity) = start(activity)

    fun launch(context: Context) = start(context)

    fun start(context: Context) {
        context.startActivity(intentFor(context))
    }

    companion object {
        private const val EXTRA_NAVIGATION_POINT = "extra_navigation_point"

        /**
         * An intent without a point opens the functions screen, which needs no device.
         */
        fun fromIntent(intent: Intent?): NavigationPoint {
            val name = intent?.getStringExtra(EXTRA_NAVIGATION_POINT) ?: return FUNCTIONS
            // An unknown name maps to FUNCTIONS, where valueOf would throw
            // IllegalArgumentException.
            return values().firstOrNull { it.name == name } ?: FUNCTIONS
        }

        fun fromFragment(fragment: Fragment?): NavigationPoint? {
            if (fragment == null) return null
            // Gives null for a fragment of any type other than the six checked in isShownIn.
            return values().firstOrNull { it.isShownIn(fragment) }
        }
    }
}
