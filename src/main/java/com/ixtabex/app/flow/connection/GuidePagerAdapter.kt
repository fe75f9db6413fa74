package com.ixtabex.app.flow.connection

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.q

class GuidePagerAdapter(
    fragmentManager: FragmentManager
) : q(fragmentManager) {

    /**
     * The count and the pages both come from guidePages, so each position maps to exactly one
     * entry.
     */
    override fun a() = GuidePageFragment.guidePages.size

    override fun c(position: Int) = GuidePageFragment.newInstance(position)
}
