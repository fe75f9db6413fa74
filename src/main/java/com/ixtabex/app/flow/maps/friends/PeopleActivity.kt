/*
 * Hosts three tabs of people lists in a ViewPager, shows the tab strip only while the bus state
 * reports the filter as expanded, and forwards device locations to the app's location tracker.
 * onResume subscribes to MapsEventBus and starts location updates if fine-location permission is
 * granted; otherwise it asks for the permission once per activity instance. onPause undoes both
 * steps and dispatches PeopleClosed. Each bus state is turned into PeopleProps before the tab
 * visibility is updated.
 */
package com.ixtabex.app.flow.maps.friends

import android.Manifest
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.content.Context
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.ixtabex.app.R
import com.ixtabex.app.base.BaseActivity
import com.ixtabex.app.flow.maps.MapEvents
import com.ixtabex.app.flow.maps.core.LocationUpdater
import com.ixtabex.app.flow.maps.core.MapsEventBus
import com.ixtabex.app.util.extensions.AppComponent
import com.ixtabex.app.util.extensions.setVisible
import kotlinx.android.synthetic.main.activity_maps_people.*
import pub.devrel.easypermissions.EasyPermissions

class PeopleActivity : BaseActivity() {
  companion object {
    /**
     * Declared inside the companion, so it keeps no reference to the activity; the context is
     * passed in only for the tab titles.
     */
    class PeoplePagerAdapter(
      private val context: Context,
      fragmentManager: FragmentManager
    ) : FragmentPagerAdapter(fragmentManager) {
      /**
       * getItem and getPageTitle use the same position order, 0 to 2, and any other position
       * throws.
       */
      private val pageCount = 3

      override fun getCount(): Int = pageCount
      override fun getItem(position: Int) = when (position) {
        0 -> FriendsListFragment()
        1 -> GroupsListFragment()
        2 -> NearbyListFragment()
        else -> throw ArrayIndexOutOfBoundsException()
      }

      override fun getPageTitle(position: Int): CharSequence = when (position) {
        0 -> context.getString(R.string.GPS_Friends_FriendsList_Title)
        1 -> context.getString(R.string.GPS_Friends_GroupsList_Title)
        2 -> context.getString(R.string.GPS_Friends_NearbyList_Title)
        else -> throw ArrayIndexOutOfBoundsException()
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_maps_people)
    peopleViewPager.adapter = PeoplePagerAdapter(this, supportFragmentManager)
    tabLayout.setupWithViewPager(peopleViewPager)
    // Created here, before the first onResume uses it; while it is null, starting and stopping
    // updates are skipped.
    locationTracker = LocationUpdater(this)
  }

  override fun getAnalyticsName() = "Maps People"

  private var locationTracker: LocationUpdater? = null

  private val locationCallback = object : LocationCallback() {
    // Null results are ignored; otherwise only the latest location in the batch is passed to the
    // tracker.
    override fun onLocationResult(result: LocationResult?) {
      super.onLocationResult(result)
      if (result != null) {
        AppComponent.from(this@PeopleActivity).locationTracker()
          .updateLocation(result.lastLocation)
      }
    }
  }

  private var subscription: (() -> Unit)? = null

  /**
   * Starts false in every new instance, so a recreated activity may ask for the permission again.
   */
  private var locationPermissionRequested = false

  override fun onResume() {
    super.onResume()
    subscription = MapsEventBus.subscribe { updateTabVisibility(toProps(it)) }
    // Updates start only with fine-location permission. Without it, permission is requested once
    // with code 1005, and the check runs again on the next onResume.
    if (hasLocationPermission()) {
      locationTracker?.startUpdates(locationCallback)
    } else if (!locationPermissionRequested) {
      locationPermissionRequested = true
      EasyPermissions.requestPermissions(
        this,
        getString(R.string.Android_Permission_Location_For_Connection),
        1005,
        Manifest.permission.ACCESS_FINE_LOCATION
      )
    }
  }

  private fun hasLocationPermission() =
    EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)

  override fun onPause() {
    super.onPause()
    subscription?.invoke()
    // Stops with the same callback object that was used to start, which is why the callback is
    // kept in a field.
    locationTracker?.stopUpdates(locationCallback)
    // Dispatched on every pause, including when another activity covers this one, not only when
    // this one finishes.
    MapsEventBus.dispatch(MapEvents.PeopleClosed())
  }

  private fun updateTabVisibility(props: PeopleProps) {
    // The tab strip is hidden whenever the filter is collapsed.
    tabLayout.setVisible(props.isFilterExpanded)
  }

  data class PeopleProps(val isFilterExpanded: Boolean)
}
