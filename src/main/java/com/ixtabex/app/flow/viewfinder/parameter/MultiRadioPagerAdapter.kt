/*
 * Splits a list of items into pages of four radio buttons for a ViewPager, with up and down arrows
 * to move between pages. All pages share one RadioGroupManager. Buttons join it while a page is
 * built and leave it when the page is destroyed. Each button's id is its item's id and its tag is
 * the item. That lets a selection change reach the listener as the item itself, or as a clear when
 * nothing is checked.
 */
package com.ixtabex.app.flow.viewfinder.parameter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import butterknife.BindView
import butterknife.ButterKnife
import com.ixtabex.app.R
import com.ixtabex.app.util.RadioGroupManager
import com.ixtabex.app.view.ToggleableRadioButton
import kotlin.math.min

class MultiRadioPagerAdapter(
    values: List<DisplayingItem>,
    private val listener: ItemSelectionListener,
    itemsStrategy: ItemStrategy
) : PagerAdapter() {

    private val strategy: ItemStrategy = itemsStrategy

    private val items: List<DisplayingItem> = values

    private val radioGroup = RadioGroupManager()

    private val selectionHandler = object : RadioGroupManager.SelectionListener {
        override fun onSelectionChanged(buttonId: Int) {
            // A checked id is mapped back to its item through the tag that bindPage set on the
            // button.
            when (buttonId) {
                RadioGroupManager.NO_ID -> listener.onClearSelection()
                else -> listener.onItemSelected(radioGroup.findButtonById(buttonId)?.tag as DisplayingItem)
            }
        }
    }

    init {
        radioGroup.listener = selectionHandler
    }

    /**
     * Takes an item id, which is matched against the button ids assigned in bindPage.
     */
    fun selectPage(position: Int) {
        radioGroup.check(id = position)
    }

    private fun bindPage(grid: ViewGroup, pageNumber: Int) {
        val pageStartIndex = pageNumber * pageSize
        // Example with 10 items: page 2 covers indices 8 to min(12, 10) - 1 = 9.
        val pageLastIndex = min(pageStartIndex + pageSize, items.size) - 1
        // items without text don't take a grid slot
        var gridPosition = 0
        (pageStartIndex..pageLastIndex).forEach { itemPosition ->
            val radio = grid.getChildAt(gridPosition) as RadioButton
            val current = items[itemPosition]
            radio.id = current.id
            strategy.bindView(child = radio, item = current)

            // An item whose bound text is empty is removed from the group and gridPosition does
            // not advance, so the next item rebinds the same button.
            if (radio.text.isNullOrEmpty()) {
                radioGroup.unregister(radio)
            } else {
                // Re-checks the button for an already selected item, so a page rebuilt by the
                // pager shows the current choice.
                if (current.id == radioGroup.selectedId) {
                    radio.isChecked = true
                }
                radio.tag = current
                // A toggleable strategy requires its layout to supply ToggleableRadioButton
                // children; otherwise this cast fails.
                if (strategy.isToggleable()) {
                    (radio as ToggleableRadioButton).setToggleDelegate(radioGroup)
                }
                radioGroup.register(radio)
                gridPosition++
            }
        }
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean = obj == view

    override fun getCount(): Int {
        // Rounds up: 10 items give 2 full pages and a remainder of 2, so 3 pages; no items give 0.
        val fullPages = items.size / pageSize
        return when {
            items.size - pageSize * fullPages > 0 -> fullPages + 1
            else -> fullPages
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(container.context)
        val top = inflater.inflate(R.layout.parameter_page, container, false)

        val views = PageInjector()
        views.apply {
            // No binder was generated for PageInjector, so its views are looked up here.
            arrowUp = top.findViewById(R.id.arrowUp)
            arrowDown = top.findViewById(R.id.arrowDown)
            grid = top.findViewById(R.id.grid)
            when (position) {
                0 -> arrowUp.visibility = View.INVISIBLE
                else -> arrowUp.setOnClickListener(previousPageListener)
            }
            // With a single page, position 0 is also count - 1, so both arrows are hidden.
            when (position) {
                count - 1 -> arrowDown.visibility = View.INVISIBLE
                else -> arrowDown.setOnClickListener(nextPageListener)
            }
        }
        // The strategy's layout is attached inside the grid and supplies the buttons that bindPage
        // fills in order.
        inflater.inflate(strategy.getLayoutId(), views.grid)
        bindPage(grid = views.grid, pageNumber = position)

        container.addView(top)
        // The page view itself serves as the key, which matches isViewFromObject.
        return top
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val page = obj as View
        (page.findViewById<View>(R.id.grid) as ViewGroup).run {
            (0..childCount - 1).forEach {
                // Removes the buttons from the shared group so a destroyed page no longer takes
                // part in selection.
                radioGroup.unregister(getChildAt(it) as RadioButton)
            }
        }
        (container as ViewPager).removeView(page)
    }

    internal class PageInjector {
        @BindView(R.id.arrowUp)
        lateinit var arrowUp: View

        @BindView(R.id.arrowDown)
        lateinit var arrowDown: View

        @BindView(R.id.grid)
        lateinit var grid: ViewGroup
    }

    /**
     * Treats the arrow's parent as the page root and that root's parent as the pager, so arrows
     * must sit directly in the page root.
     */
    private val previousPageListener = View.OnClickListener { view ->
        with(view.parent.parent as ViewPager) {
            setCurrentItem(currentItem - 1, true)
        }
    }

    private val nextPageListener = View.OnClickListener { view ->
        with(view.parent.parent as ViewPager) {
            setCurrentItem(currentItem + 1, true)
        }
    }

    interface ItemStrategy {
        fun bindView(child: TextView, item: DisplayingItem)
        @LayoutRes
        fun getLayoutId(): Int
        fun isToggleable(): Boolean = false
    }

    interface ItemSelectionListener {
        fun onItemSelected(item: DisplayingItem)
        fun onClearSelection()
    }

    interface DisplayingItem {
        val icon: Int
        val title: Int
        val label: String?
        val id: Int
    }

    companion object {
        /**
         * Shared by all adapters; getCount and bindPage both depend on it.
         */
        private var pageSize: Int = 4
    }

}
