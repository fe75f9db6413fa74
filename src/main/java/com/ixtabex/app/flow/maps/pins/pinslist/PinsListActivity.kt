/*
 * Hosts two tabs of pins, own pins and shared pins, in a ViewPager. While resumed and holding fine
 * location permission, it sends device location updates to the app component's location tracker.
 * onPause stops those updates and dispatches PinsListPaused on MapsEventBus. Without the
 * permission, the screen shows a toast and closes instead of asking for it.
 */
package com.ixtabex.app.flow.maps.pins.pinslist

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.widget.Toast
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.ixtabex.app.R
import com.ixtabex.app.base.BaseActivity
import com.ixtabex.app.flow.maps.MapEvents
import com.ixtabex.app.flow.maps.PinsListView
import com.ixtabex.app.flow.maps.store.LocationUpdater
import com.ixtabex.app.flow.maps.store.MapsEventBus
import com.ixtabex.app.util.ext.AppComponent
import pub.devrel.easypermissions.EasyPermissions

class PinsListActivity : BaseActivity(), PinsListView {
    private var locationTracker: LocationUpdater? = null

    override fun getTitleText(): String = "Pin List"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maps_pinslist)

        findViewById<ViewPager>(R.id.peopleViewPager).adapter = PinsPagerAdapter(this, supportFragmentManager)
        // The tab labels come from the adapter's getPageTitle.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById(R.id.peopleViewPager))

        locationTracker = LocationUpdater(this)
    }

    override fun onResume() {
        super.onResume()
        // The permission is checked on every resume, because it can be revoked while the screen is
        // in the background.
        requireLocationPermission()
    }

    override fun onPause() {
        super.onPause()
        // It passes the same callback instance that was given to startUpdates, so the matching
        // updates stop.
        locationTracker?.stopUpdates(locationCallback)
        MapsEventBus.dispatch(MapEvents.PinsListPaused())
    }

    override fun requireLocationPermission() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            locationTracker?.startUpdates(locationCallback)
        } else {
            Toast.makeText(this, R.string.Error_Location_Permission, Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /**
     * As a property, it is initialised during construction, before onResume first uses it, even
     * though it is declared below the methods.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            super.onLocationResult(locationResult)
            // A null result is ignored, and only lastLocation is forwarded to the tracker.
            locationResult?.let {
                AppComponent.from(this@PinsListActivity).locationTracker()
                        .updateLocation(locationResult.lastLocation)
            }
        }
    }

    companion object {
        /**
         * It has exactly two fixed pages, 0 for own pins and 1 for shared pins. Any other position
         * makes getItem and getPageTitle throw ArrayIndexOutOfBoundsException.
         */
        class PinsPagerAdapter(private val context: Context, fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

            private val pageCount = 2
            override fun getCount(): Int = pageCount

            override fun getItem(position: Int): Fragment {
                return when (position) {
                    0 -> OwnPinsFragment()
                    1 -> SharedPinsFragment()
                    else -> throw ArrayIndexOutOfBoundsException()
                }
            }

            override fun getPageTitle(position: Int): CharSequence {
                return when (position) {
                    0 -> context.getString(R.string.GPS_Pins_OwnList_Title)
                    1 -> context.getString(R.string.GPS_Pins_SharedList_Title)
                    else -> throw ArrayIndexOutOfBoundsException()
                }
            }
        }
    }
}
