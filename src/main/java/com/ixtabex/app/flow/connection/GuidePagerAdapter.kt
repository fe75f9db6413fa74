/*
 * Builds one GuidePageFragment per entry in guidePages, passing the pager position as that page's
 * index.
 */
package com.ixtabex.app.flow.connection

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class GuidePagerAdapter(
    fragmentManager: FragmentManager
) : FragmentPagerAdapter(fragmentManager) {

    override fun getCount() = GuidePageFragment.guidePages.size

    override fun getItem(position: Int) = GuidePageFragment.newInstance(position)
}
