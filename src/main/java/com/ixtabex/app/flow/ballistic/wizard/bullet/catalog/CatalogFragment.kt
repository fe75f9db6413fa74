/*
 * Shows a searchable, filterable list of catalog ammunition or bullets and reports the one the
 * user taps. On creation it starts the ammunition loader and, once that finishes, the bullet
 * loader, keeping a blocking progress dialog up until both lists are in. Only then are the adapter
 * and the manufacturer, caliber and category value sets built, so filter and search callbacks
 * depend on that load having completed. The "fragment_position" argument picks the list: 1 means
 * bullets, any other value means ammunition. Choosing an item posts a sticky BulletChosenEvent and
 * finishes the host activity.
 */
package com.ixtabex.app.flow.ballistic.wizard.bullet.catalog

import android.app.ProgressDialog
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration
import butterknife.BindView
import butterknife.OnClick
import com.ixtabex.app.R
import com.ixtabex.app.ballistic.host.event.BulletChosenEvent
import com.ixtabex.app.base.BaseFragment
import com.ixtabex.app.flow.ballistic.model.BulletInfo
import com.ixtabex.app.flow.ballistic.model.CatalogAmmunitionInfo
import com.ixtabex.app.flow.ballistic.model.CatalogBulletInfo
import com.ixtabex.app.flow.ballistic.wizard.bullet.catalog.loader.AmmunitionLoader
import com.ixtabex.app.flow.ballistic.wizard.bullet.catalog.loader.BulletLoader
import com.ixtabex.app.flow.ballistic.wizard.bullet.catalog.loader.CatalogLoader
import com.ixtabex.app.util.FilterDialogFragment
import com.ixtabex.app.util.extensions.hideKeyboard
import org.greenrobot.eventbus.EventBus

class CatalogFragment : BaseFragment(), LoaderManager.LoaderCallbacks<List<BulletInfo>>,
    FilterDialogFragment.FilterListener {

    companion object {
        /**
         * The position is stored as an Int argument and read back in onCreate; it decides whether
         * bullets (1) or ammunition (other values) are listed.
         */
        fun newInstance(currentPosition: Int): CatalogFragment {
            val args = Bundle().apply {
                putInt("fragment_position", currentPosition)
            }

            return CatalogFragment().apply {
                arguments = args
            }
        }
    }

    override fun getLayoutResId(): Int = R.layout.fr_catalog_list

    @BindView(R.id.catalog_recyclerView)
    lateinit var recyclerView: RecyclerView

    @BindView(R.id.category_tv)
    lateinit var categoryTextView: TextView
    @BindView(R.id.manufacturer_tv)
    lateinit var manufacturerTextView: TextView
    @BindView(R.id.caliber_tv)
    lateinit var caliberTextView: TextView
    @BindView(R.id.delimiter_under_category)
    lateinit var delimiterCategory: View

    private lateinit var searchView: SearchView
    private lateinit var progressDialog: ProgressDialog
    private lateinit var catalogAdapter: CatalogAdapter

    /**
     * These sets fill the filter dialogs; categories is assigned only when fragmentPosition is 0,
     * in updateCategoryVisibility, and the category view is visible only in that case.
     */
    private lateinit var categories: Set<String>
    private lateinit var manufacturers: Set<String>
    private lateinit var calibers: Set<String>

    private var fragmentPosition = 0
    private var cache: HashMap<*, *>? = null

    /**
     * Filters
     */
    private lateinit var defaultFilterForCategory: String
    private lateinit var defaultFilterForManufacturer: String
    private lateinit var defaultFilterForCaliber: String

    /**
     * Each current filter starts equal to its default string, and the default means no
     * restriction; see matchesManufacturer and the related checks.
     */
    private lateinit var currentFilterForCategory: String
    private lateinit var currentFilterForManufacturer: String
    private lateinit var currentFilterForCaliber: String

    /**
     * Bullets list
     */
    private var bulletList = emptyList<CatalogBulletInfo>()
    /**
     * Ammunition list
     */
    private var ammunitionList = emptyList<CatalogAmmunitionInfo>()

    /**
     * sourceList and filteredList pick their backing list with the same position test, so both
     * always refer to the same kind of item.
     */
    private val sourceList: List<BulletInfo> get() = if (fragmentPosition == 1) bulletList else ammunitionList
    private val filteredList: List<BulletInfo>
        get() {
            return if (fragmentPosition == 1) filteredBullets else filteredAmmunition
        }

    /**
     * Recomputed on every read from the current filters, so a filter change takes effect on the
     * next call without any stored result to reset.
     */
    private val filteredBullets: List<CatalogBulletInfo>
        get() {
            return bulletList
                .filter { matchesManufacturer(it.manufacturer) }
                .filter { matchesCaliber(it.catalogCaliber) }
        }

    /**
     * Ammunition is also filtered by category; bullets have no category filter.
     */
    private val filteredAmmunition: List<CatalogAmmunitionInfo>
        get() {
            return ammunitionList
                .filter { matchesManufacturer(it.manufacturer) }
                .filter { matchesCaliber(it.catalogCaliber) }
                .filter { matchesCategory(it.category) }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The argument set by newInstance is read with a cast to Int, so creating the fragment
        // without it makes this line throw.
        fragmentPosition = arguments?.get("fragment_position") as Int
        // 101: ammunition loader
        loaderManager.initLoader(101, null, this)
        // The dialog is not cancelable and is dismissed only when the bullet loader, the second of
        // the two loads, delivers its data, or in onDestroy.
        showProgressDialog()
        initDefaultFilters()

        setHasOptionsMenu(true)
    }

    private fun initDefaultFilters() {
        defaultFilterForCategory = getString(R.string.BallisticCalc_SetBullet_Catalog_Filter_Any_Category)
        defaultFilterForManufacturer = getString(R.string.BallisticCalc_SetBullet_Catalog_Filter_Any_Manufacturer)
        defaultFilterForCaliber = getString(R.string.BallisticCalc_SetBullet_Catalog_Filter_Any_Caliber)

        currentFilterForCategory = defaultFilterForCategory
        currentFilterForManufacturer = defaultFilterForManufacturer
        currentFilterForCaliber = defaultFilterForCaliber
    }

    private fun showProgressDialog() {
        progressDialog = ProgressDialog(activity, R.style.MyAlertDialogTheme).apply {
            setMessage(getString(R.string.FileManager_Download_Alert_Title))
            setCancelable(false)
            show()
        }
    }

    /**
     * Runs once, after both lists are loaded; it is the only place catalogAdapter is assigned, so
     * filter and search callbacks assume it has already run.
     */
    private fun initRecyclerView() {

        val filteredList = filteredList
        val bulletSelectListener = object : BulletSelectListener {
            override fun onBulletSelected(bullet: BulletInfo) {
                activity?.hideKeyboard()

                // A sticky post stays available to subscribers that register after the activity
                // finishes.
                EventBus.getDefault().postSticky(BulletChosenEvent(bullet))
                activity?.finish()
            }
        }

        catalogAdapter = CatalogAdapter(filteredList, bulletSelectListener)

        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = catalogAdapter

        // Passes the adapter to StickyHeaderDecoration, which pins headers while the list scrolls.
        val headersDecor = StickyHeaderDecoration(catalogAdapter, true)
        recyclerView.addItemDecoration(headersDecor)
    }

    private fun updateCategoryVisibility() {
        if (fragmentPosition == 0) {
            categoryTextView.visibility = View.VISIBLE
            delimiterCategory.visibility = View.VISIBLE

            // Categories are collected from every ammunition item, not from the filtered list, so
            // the dialog always offers all of them.
            categories = ammunitionList.map {
                it.category
            }.toSet()
        } else {
            categoryTextView.visibility = View.GONE
            delimiterCategory.visibility = View.GONE
        }
    }

    private fun setupSearchView(menu: Menu?) {
        val searchItem = menu?.findItem(R.id.search)
        // Casts the menu item's action view; this requires menu_search_bullets to declare a
        // SearchView with the id search.
        searchView = searchItem?.actionView as SearchView
        searchView.maxWidth = Integer.MAX_VALUE
        searchView.queryHint = getString(R.string.search_menu_title)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                filterByQuery(newText)
                return true
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                activity?.hideKeyboard()
                return true
            }
        })
    }

    /**
     * A null query changes nothing. Matching is case-insensitive and works only on the currently
     * filtered items, for example the query "Match" keeps an item whose description contains
     * "match".
     */
    private fun filterByQuery(query: String?) {
        query?.let {
            // An empty query restores the full filter result, which is what clearing the search
            // box produces.
            if (query.isEmpty()) {
                catalogAdapter.setItems(filteredList)
            } else {
                val foundBullets = filteredList.filter { item ->
                    item.description
                        .toLowerCase()
                        .contains(query.toLowerCase())
                }

                catalogAdapter.setItems(foundBullets)
            }
        }
    }

    /**
     * If the current manufacturer filter still equals the default string, every manufacturer
     * matches; otherwise only an exact, case-sensitive match does. For example, with the filter
     * set to the default value, both "A" and "B" pass.
     */
    private fun matchesManufacturer(manufacturer: String) =
        currentFilterForManufacturer == defaultFilterForManufacturer || manufacturer == currentFilterForManufacturer

    private fun matchesCaliber(caliber: String) =
        currentFilterForCaliber == defaultFilterForCaliber || caliber == currentFilterForCaliber

    private fun matchesCategory(category: String) =
        currentFilterForCategory == defaultFilterForCategory || category == currentFilterForCategory

    /**
     * Uses a sorted set, so duplicate calibers collapse to one entry and the dialog lists them in
     * string order.
     */
    private fun collectCalibers() {
        calibers = sourceList.map {
            when (it) {
                is CatalogBulletInfo -> it.catalogCaliber
                is CatalogAmmunitionInfo -> it.catalogCaliber
                else -> it.caliber.currentValue
            }
        }.toSortedSet()
    }

    /**
     * Uses the same position test as sourceList: any value other than 1 takes manufacturers from
     * ammunition.
     */
    private fun collectManufacturers() {
        manufacturers = if (fragmentPosition != 1) {
            ammunitionList.map { it.manufacturer }.toSortedSet()
        } else bulletList.map { it.manufacturer }.toSortedSet()
    }

    // Request tags: 3001 category, 3002 manufacturer, 3003 caliber
    @OnClick(R.id.category_tv, R.id.manufacturer_tv, R.id.caliber_tv)
    fun onShowFilterDialog(view: View) {
        // The dialog title reuses the "any" string of that filter, and the request tag returned by
        // the dialog tells onFilterSelected which filter to change.
        var title: String
        var items: Set<String>

        when (view.id) {
            R.id.category_tv -> {
                title = getString(R.string.BallisticCalc_SetBullet_Catalog_Filter_Any_Category)
                items = categories

                FilterDialogFragment.show(this, title, ArrayList(items), 3001)
            }
            R.id.manufacturer_tv -> {
                title = getString(R.string.BallisticCalc_SetBullet_Catalog_Filter_Any_Manufacturer)
                items = manufacturers

                FilterDialogFragment.show(this, title, ArrayList(items), 3002)
            }
            R.id.caliber_tv -> {
                title = getString(R.string.BallisticCalc_SetBullet_Catalog_Filter_Any_Caliber)
                items = calibers

                FilterDialogFragment.show(this, title, ArrayList(items), 3003)
            }
        }
    }

    /**
     * The selected string becomes both the label text and the current filter; if it equals the
     * default string, that filter again matches everything.
     */
    override fun onFilterSelected(selectedFilter: String, tag: Int) {
        when (tag) {
            3001 -> {
                categoryTextView.text = selectedFilter
                currentFilterForCategory = selectedFilter
            }

            3002 -> {
                manufacturerTextView.text = selectedFilter
                currentFilterForManufacturer = selectedFilter
            }

            3003 -> {
                caliberTextView.text = selectedFilter
                currentFilterForCaliber = selectedFilter
            }
        }

        // Shows the complete result of the updated filters; any text in the search box is not
        // reapplied here.
        catalogAdapter.setItems(filteredList)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // cache is cleared with a safe call, so this does nothing while it is null.
        clearCache()
    }

    override fun onDestroy() {
        // progressDialog is assigned in onCreate, so it is already initialized by the time
        // onDestroy runs.
        if (progressDialog.isShowing)
            progressDialog.dismiss()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_search_bullets, menu)

        setupSearchView(menu)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<BulletInfo>> {
        // Any id other than 101, in practice 102, yields a BulletLoader.
        val loader: CatalogLoader = if (id == 101) AmmunitionLoader(requireContext()) else BulletLoader(
            requireContext()
        )
        return loader
    }

    override fun onLoadFinished(loader: Loader<List<BulletInfo>>, data: List<BulletInfo>) {
        // Loads run one after another: ammunition first, and only its completion starts the bullet
        // loader. Each item is cast to the expected type, so an item of another type throws.
        if (loader.id == 101) {
            ammunitionList = data.map { item -> item as CatalogAmmunitionInfo }
            // 102: bullet loader
            loaderManager.initLoader(102, null, this)
        } else {
            bulletList = data.map { item -> item as CatalogBulletInfo }

            if (progressDialog.isShowing)
                progressDialog.dismiss()

            // Runs only after both lists are stored, so the adapter and the filter sets see the
            // complete data.
            initRecyclerView()
            updateCategoryVisibility()
            collectManufacturers()
            collectCalibers()
        }
    }

    override fun onLoaderReset(loader: Loader<List<BulletInfo>>) {
        // nothing
    }

    /**
     * Public so callers outside the class can empty the cache as well; onDestroyView also calls
     * it.
     */
    fun clearCache() {
        cache?.clear()
    }
}
