/*
 * Shows an enum parameter either as a paged grid of radio buttons or as an empty placeholder when
 * the parameter has no values. Each updateWith sets the title through the parent class. It then
 * builds a fresh MultiRadioPagerAdapter that reports picks straight back to the parameter, and
 * selects the parameter's current value.
 */
package com.ixtabex.app.flow.viewfinder.parameter

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import butterknife.BindView
import com.ixtabex.app.R
import com.ixtabex.app.util.extensions.setTextResWithDrawable
import com.ixtabex.app.util.extensions.setTextWithDrawable

class EnumRepresenter : TitledRepresenter(R.layout.parameter_enum) {

    @BindView(R.id.pager)
    internal lateinit var pager: ViewPager

    @BindView(R.id.emptyView)
    internal lateinit var emptyView: View

    override fun updateWith(parameter: BaseParameter) {
        super.updateWith(parameter)
        parameter as EnumParameter
        val items = parameter.values
        when {
            // An empty list leaves the pager's adapter as it was and only changes which of the two
            // views is shown.
            items.isEmpty() -> updateVisibility(false, true)
            else -> {
                updateVisibility(true, false)
                pager.run {
                    adapter = MultiRadioPagerAdapter(
                        values = items,
                        listener = parameter,
                        itemsStrategy = InlineRadioStrategy
                    )
                    // currentValue is passed on as a radio button id, because the adapter's
                    // selectPage checks a button by id rather than by page index.
                    selectPage(parameter.currentValue)
                }
            }
        }
    }

    /**
     * Needs an adapter set by an earlier non-empty updateWith; with no adapter the cast throws.
     */
    fun selectPage(position: Int) {
        (pager.adapter as MultiRadioPagerAdapter).selectPage(position)
    }

    private fun updateVisibility(gridVisible: Boolean, emptyViewVisible: Boolean) {
        pager.visibility = visibilityOf(gridVisible)
        emptyView.visibility = visibilityOf(emptyViewVisible)
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden view's space in the layout.
     */
    private fun visibilityOf(condition: Boolean) = if (condition) View.VISIBLE else View.INVISIBLE


    private object InlineRadioStrategy : MultiRadioPagerAdapter.ItemStrategy {

        override fun getLayoutId(): Int = R.layout.inline_page_multy_radio

        override fun bindView(child: TextView, item: MultiRadioPagerAdapter.DisplayingItem) =
            with(item) {
                // A non-null label string takes priority; otherwise the title resource is used,
                // with the icon in both cases.
                label?.let { item ->
                    child.setTextWithDrawable(item, icon)
                } ?: run {
                    child.setTextResWithDrawable(title, icon)
                }
            }

    }

}
