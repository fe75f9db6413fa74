/*
 * Shows a two-tab catalog screen in which a ViewPager pages between two CatalogFragment instances
 * and a TabLayout labels them. The adapter builds each page from its position index and supplies
 * tab titles. In onCreate, the layout must be set and bound before the lateinit views are touched,
 * and the adapter must be attached before the tabs are linked.
 */
package com.ixtabex.app.flow.ballistic.wizard.bullet.catalog

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import butterknife.BindView
import com.google.android.material.tabs.TabLayout
import com.ixtabex.app.R
import com.ixtabex.app.base.BaseActivity

class BulletCatalogActivity : BaseActivity() {

    @BindView(R.id.tabLayout)
    lateinit var tabLayout: TabLayout

    @BindView(R.id.ac_catalog_viewPager)
    lateinit var viewPager: ViewPager

    companion object {

        class CatalogPagerAdapter(private val context: Context, fm: FragmentManager) : FragmentPagerAdapter(fm) {

            private val pageCount = 2

            override fun getCount(): Int = pageCount

            /**
             * Each page is a new CatalogFragment made from its position, so the fragment tells the
             * pages apart only by that index.
             */
            override fun getItem(position: Int): Fragment =
                CatalogFragment.newInstance(position)

            override fun getPageTitle(position: Int): CharSequence {
                // Position 0 gets the ammunitions title, and every other position gets the bullets
                // title; with a count of 2, only position 1 takes the bullets title.
                return when (position) {
                    0 -> context.getString(R.string.BallisticCalc_SetBullet_Catalog_Ammunitions)
                    else -> context.getString(R.string.BallisticCalc_SetBullet_Catalog_Bullets)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(resources.getString(R.string.BallisticCalc_SetBullet_Catalog_Title))
        setContentViewAndBind(R.layout.ac_select_catalog)

        // tabLayout and viewPager are lateinit, so they must be populated by the call above before
        // these lines run.
        viewPager.adapter = CatalogPagerAdapter(this, supportFragmentManager)

        // setupWithViewPager builds its tabs from the adapter's page titles, which is why the
        // adapter is assigned first.
        tabLayout.setupWithViewPager(viewPager)
    }

    override fun getScreenName(): String  = "BC_SetBullet_Catalog_open"
}
