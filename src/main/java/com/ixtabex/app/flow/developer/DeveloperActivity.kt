/*
 * Hosts the developer screens as four swipeable tabs. onCreate inflates the layout, gives the
 * ViewPager a DevicePagerAdapter and links the TabLayout to that pager. The adapter maps each page
 * position to a fresh fragment and to a tab title.
 */
package com.ixtabex.app.flow.developer

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ixtabex.app.R
import com.ixtabex.app.ViewIds
import com.ixtabex.app.base.BaseActivity

class DeveloperActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maps_people)

        // The adapter is set before setupWithViewPager so the TabLayout can build one tab per page
        // from it, labelled by getPageTitle.
        findViewById<ViewPager>(ViewIds.peopleViewPager).adapter = DevicePagerAdapter(supportFragmentManager)
        findViewById<TabLayout>(ViewIds.tabLayout).setupWithViewPager(findViewById<ViewPager>(ViewIds.peopleViewPager))
    }

    companion object {

        class DevicePagerAdapter(fm: FragmentManager): FragmentPagerAdapter(fm){

            /**
             * Must equal the number of branches in getItem and getPageTitle; raising it without
             * adding branches makes both throw for the new positions.
             */
            private val pageCount = 4

            override fun getCount(): Int = pageCount

            /**
             * FragmentPagerAdapter calls this only when it needs a new fragment for a position, so
             * each branch returns a new instance rather than a shared one.
             */
            override fun getItem(position: Int): Fragment {
                val fragment = when (position){
                    0 -> DeviceListFragment()
                    1 -> DeveloperCommandsFragment()
                    2 -> DeveloperVlcFragment()
                    3 -> DeviceLoaderFragment()
                    else -> throw ArrayIndexOutOfBoundsException()
                }

                return fragment
            }

            override fun getPageTitle(position: Int): CharSequence {
                // Positions line up with getItem: 1 is titled "Device commands" and shows
                // DeveloperCommandsFragment.
                val tabTitle = when(position) {
                    0 -> "Device collection"
                    1 -> "Device commands"
                    2 -> "VLC config"
                    3 -> "Different"
                    else -> throw ArrayIndexOutOfBoundsException()
                }

                return tabTitle
            }

        }
    }

}
