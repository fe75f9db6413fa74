package com.ixtabex.app.flow.ballistic.calculator

import android.content.Context
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.q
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
            d(true)
        }

        // savedPresetWrapper is assigned only when this call yields a PresetWrapperEvent;
        // otherwise the next line throws UninitializedPropertyAccessException.
        EventBus.getDefault().a<PresetWrapperEvent>(PresetWrapperEvent::class.java)?.also {
            savedPresetWrapper = it.presetWrapper
        }
        supportActionBar?.apply { a(savedPresetWrapper.name) }

        // Both pages are built from the same preset wrapper.
        viewPager.adapter = CalculatorPagerAdapter(this, supportFragmentManager, savedPresetWrapper)
        tabLayout.setupWithViewPager(viewPager)
    }

    override fun getScreenName(): String = "BC_CalculateScreen_open"

    companion object {
        class CalculatorPagerAdapter(
            private val ctx: Context,
            fragmentManager: FragmentManager,
            private val presetWrapper: PresetWrapper
        ) : q(fragmentManager) {
            /**
             * Must match the positions handled in getPageTitle and getItem: position 0 is
             * Specified, every other position is Table.
             */
            private val pageCount = 2

            override fun getPageTitle(position: Int): String = when (position) {
                0 -> ctx.getString(R.string.BallisticCalc_Calculator_Specified)
                else -> ctx.getString(R.string.BallisticCalc_Calculator_Table)
            }

            override fun getItem(position: Int): Fragment = when (position) {
                0 -> SpecifiedFragment.FACTORY.create(presetWrapper)
                else -> TableFragment.factory.create(presetWrapper)
            }

            override fun getCount(): Int = pageCount
        }
    }
}
