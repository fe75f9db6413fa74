/*
 * Shows a preset's ballistic calculations in two tabs, Specified and Table, and titles the toolbar
 * with the preset's name. The preset comes from a sticky PresetWrapperEvent read in onCreate. It
 * is handed unchanged to the pager adapter, which builds a SpecifiedFragment for the first page
 * and a TableFragment for the second.
 */
package com.ixtabex.app.flow.ballistic.calculator

import android.content.Context
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import butterknife.BindView
import com.google.android.material.tabs.TabLayout
import com.ixtabex.app.R
import com.ixtabex.app.ballistic.host.event.PresetWrapperEvent
import com.ixtabex.app.mvp.MvpActivity
import com.ixtabex.app.flow.ballistic.calculator.specified.SpecifiedFragment
import com.ixtabex.app.flow.ballistic.calculator.table.TableFragment
import com.ixtabex.app.flow.ballistic.model.PresetWrapper
import org.greenrobot.eventbus.EventBus

class CalculatorActivity : MvpActivity() {

    @BindView(R.id.theToolbar)
    lateinit var theToolbar: Toolbar

    @BindView(R.id.ac_calculator_tabLayout)
    lateinit var tabLayout: TabLayout

    @BindView(R.id.ac_calculator_viewPager)
    lateinit var viewPager: ViewPager

    private lateinit var savedPresetWrapper: PresetWrapper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewAndBind(R.layout.ac_calculator)

        setSupportActionBar(theToolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
        }

        // If no sticky PresetWrapperEvent exists, savedPresetWrapper stays unset and the title
        // line throws UninitializedPropertyAccessException, so the event must be posted before
        // this screen starts.
        EventBus.getDefault().getStickyEvent(PresetWrapperEvent::class.java)?.also {
            savedPresetWrapper = it.presetWrapper
        }
        supportActionBar?.apply { title = savedPresetWrapper.name }

        viewPager.adapter = CalculatorPagerAdapter(this, supportFragmentManager, savedPresetWrapper)
        // Tab labels are taken from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager)
    }

    override fun getScreenName(): String = "BC_CalculateScreen_open"

    companion object {
        class CalculatorPagerAdapter(
            private val ctx: Context,
            fragmentManager: FragmentManager,
            private val presetWrapper: PresetWrapper
        ) : FragmentPagerAdapter(fragmentManager) {
            /**
             * Only positions 0 and 1 exist; getPageTitle and getItem treat any non-zero position
             * as the Table page.
             */
            private val pageCount = 2

            override fun getPageTitle(position: Int): String = when (position) {
                0 -> ctx.getString(R.string.BallisticCalc_Calculator_Specified)
                else -> ctx.getString(R.string.BallisticCalc_Calculator_Table)
            }

            override fun getItem(position: Int): Fragment = when (position) {
                // Both pages receive the same PresetWrapper reference that was given to the
                // adapter.
                0 -> SpecifiedFragment.newInstance(presetWrapper)
                else -> TableFragment.create(presetWrapper)
            }

            override fun getCount(): Int = pageCount
        }
    }
}
