/*
 * Shows a swipeable connection guide: a ViewPager fed by GuidePagerAdapter, plus a page indicator
 * kept in step with it. The adapter's page count and the indicator's dot count both come from
 * GuidePageFragment.guidePages, so they always match.
 */
package com.ixtabex.app.flow.connection

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.rd.PageIndicatorView
import com.ixtabex.app.R
import com.ixtabex.app.base.BaseActivity
import kotlinx.android.synthetic.main.activity_connection_guide.*

class ConnectionGuideActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connection_guide)
        title = resources.getString(R.string.Guide_Title)
        pagerGuide.adapter = GuidePagerAdapter(supportFragmentManager)
        pageIndicatorView.count = GuidePageFragment.guidePages.size
        pageIndicatorView.selection = 0
        pagerGuide.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Only page selection is handled. It moves the indicator dot to the page the pager
            // settled on, starting from the 0 set above.
            override fun onPageSelected(position: Int) {
                pageIndicatorView.selection = position
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }
}
