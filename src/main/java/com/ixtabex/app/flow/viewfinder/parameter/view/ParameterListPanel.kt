/*
 * Shows a pager of toggleable parameter buttons inside a closable side panel and opens a settings
 * panel for whichever button is selected. The init block wraps each parameter, with its list
 * index, in a ParameterItem and hands the items, the selection listener and ItemRenderer to
 * MultiRadioPagerAdapter. Selecting an item replaces any open ParameterPanel with a new one placed
 * to the left of this panel in the same parent. Clearing the selection or dismissing this panel
 * detaches it, so at most one ParameterPanel is open at a time.
 */
package com.ixtabex.app.flow.viewfinder.parameter.view

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import butterknife.BindView

import com.ixtabex.app.R
import com.ixtabex.app.flow.viewfinder.parameter.BaseParameter2
import com.ixtabex.app.flow.viewfinder.parameter.MultiRadioPagerAdapter
import com.ixtabex.app.flow.viewfinder.view.ClosablePanel

class ParameterListPanel(context: Context, parameters: List<BaseParameter2>, callback: ClosablePanel.CloseCallback) :
        ClosablePanel(context, callback) {

    @BindView(R.id.pager)
    internal lateinit var pager: ViewPager

    /**
     * The open settings panel, or null; clearCurrentPanel must run before it is replaced so that
     * the old panel releases its parameter's resource and leaves the parent.
     */
    private var currentPanel: ParameterPanel? = null

    private val listener = object : MultiRadioPagerAdapter.ItemSelectionListener {
        override fun onItemSelected(item: MultiRadioPagerAdapter.DisplayingItem) {
            clearCurrentPanel()
            // parent must already be a ViewGroup here, so a selection only works while this panel
            // is attached; id is the one ClosablePanel assigns and serves as the LEFT_OF anchor.
            currentPanel = ParameterPanel(context, (item as ParameterItem).parameter)
            currentPanel?.attachTo(parent as ViewGroup, id)
        }

        override fun onClearSelection() {
            clearCurrentPanel()
        }
    }

    init {
        // pager is already bound here because ClosablePanel's init, which runs first, inflated the
        // layout and called ButterKnife.bind.
        pager.adapter = MultiRadioPagerAdapter(parameters.mapIndexed { index, param ->
                    ParameterItem(param, index)
                }, listener, ItemRenderer)
    }

    private fun clearCurrentPanel() {
        currentPanel?.detach()
        currentPanel = null
    }

    override fun getActualLayout(): Int {
        return R.layout.view_parameter_list
    }

    override fun dismiss() {
        clearCurrentPanel()
        super.dismiss()
    }

    /**
     * The item id is the parameter's position in the list, so ids run from 0 to n-1 in list order.
     */
    class ParameterItem(val parameter: BaseParameter2, private val index: Int) : MultiRadioPagerAdapter.DisplayingItem {

        override val icon = parameter.iconRes
        override val title = parameter.titleRes

        override val id get() = index

        override val label: String? = null
    }

    /**
     * Expects each inflated child to be a ParameterView and fills it through setProperty; buttons
     * can be toggled off, which triggers onClearSelection.
     */
    private object ItemRenderer : MultiRadioPagerAdapter.ItemStrategy {

        override fun getLayoutId(): Int {
            return R.layout.inline_page_multy_radio_toggable
        }

        override fun bindView(child: TextView, item: MultiRadioPagerAdapter.DisplayingItem) {
            (child as ParameterView).setProperty((item as ParameterItem).parameter)
        }

        override fun isToggleable() = true
    }

}
