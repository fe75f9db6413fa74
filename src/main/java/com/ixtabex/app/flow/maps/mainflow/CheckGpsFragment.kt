/*
 * Shown before the map, this screen gets location access: the button either swaps in
 * MapsMainFragment at once or asks the system for fine and coarse location. The system's answer
 * reaches onRequestPermissionsResult, which hands it to EasyPermissions so the fragment's
 * callbacks run; the granted one opens the map and the denied one may offer app settings.
 */
package com.ixtabex.app.flow.maps.mainflow

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import butterknife.OnClick
import com.ixtabex.app.R
import com.ixtabex.app.base.BaseFragment
import com.ixtabex.app.flow.maps.entrance.MapsMainFragment
import com.ixtabex.app.host.HostActivity
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class CheckGpsFragment : BaseFragment(), EasyPermissions.PermissionCallbacks {
    private val requestCode = 100

    override val layoutId: Int
        get() = R.layout.fragment_maps_check_gps

    override val screenName: String
        get() = "Maps"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Needed for this fragment to add items to the activity's options menu.
        setHasOptionsMenu(true)
        HostActivity.HostNavigator.setupFragment(this, hostOptions())
        (activity as AppCompatActivity).supportActionBar?.setTitle(getString(R.string.Functions_Map))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @OnClick(R.id.btnGetPermission)
    fun onGetPermissionsClick() {
        // Copied into a local so the null check below smart-casts, since the activity property can
        // change between reads.
        val activity = activity

        // A detached fragment ignores the click.
        if (activity == null) {
            return
        }

        if (isLocationPermissionGranted(activity)) {
            showMapsFragment()
        } else {
            // This is the fragment's own requestPermissions, so the answer is delivered to this
            // fragment's onRequestPermissionsResult.
            requestPermissions(
                    arrayOf(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    ),
                    101
            )
        }
    }

    private fun isLocationPermissionGranted(context: Context): Boolean {
        // Only fine location is checked, so a user who granted just coarse location is asked again
        // on the next click.
        return EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Without this forwarding, the EasyPermissions callbacks below would never run.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    // Permissions denied: offer the app settings when they were denied permanently
    override fun a(requestCode: Int, permissions: List<String>?) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, permissions ?: listOf())) {
            AppSettingsDialog.Builder(this).build().show()
        }
    }

    // Permissions granted
    override fun b(requestCode: Int, permissions: List<String>?) {
        showMapsFragment()
    }

    private fun showMapsFragment() {
        // Safe calls make this a silent no-op when the fragment has no activity.
        activity?.supportFragmentManager?.beginTransaction()
                ?.replace(R.id.theContent, MapsMainFragment(), "")
                ?.commit()
    }
}
