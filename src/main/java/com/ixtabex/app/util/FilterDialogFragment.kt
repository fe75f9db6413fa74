/*
 * Shows a list dialog of filter strings, with a header entry added at the top when it is missing.
 * A tap reports the chosen string and the request code to the target fragment, then closes the
 * dialog. The show helper links the target and the code through setTargetFragment.
 */
package com.ixtabex.app.util

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.Fragment
import butterknife.BindView
import butterknife.ButterKnife
import com.ixtabex.app.R
import com.ixtabex.app.flow.ballistic.wizard.bullet.catalog.FilterArrayAdapter
import java.util.ArrayList

class FilterDialogFragment : AppCompatDialogFragment(), AdapterView.OnItemClickListener {

    /**
     * Views
     */
    @BindView(R.id.filters_listView)
    lateinit var listView: ListView

    private fun selectItem(item: String) {
        (targetFragment as FilterListener).onFilterSelected(item, targetRequestCode)
        dismiss()
    }

    private fun setupList() {
        val items = arguments!!.getStringArrayList(itemsKey)!!
        // The header is inserted at position 0 only when absent. With header "All" and items [A,
        // B], the list becomes [All, A, B]; with items [All, A], it stays as given.
        if (!items.contains(arguments!!.getString(headerKey)))
            items.add(0, arguments?.getString(headerKey))
        // The fragment itself handles row taps through onItemClick.
        listView.onItemClickListener = this
        listView.adapter = FilterArrayAdapter(activity!!, items)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val contentView = View.inflate(context, R.layout.fr_catalog_filters_list, null)
        ButterKnife.bind(this, contentView)
        setupList()

        val builder =
            AlertDialog.Builder(context!!, R.style.MyAlertDialogTheme)
        builder.setView(contentView)
        return builder.create()
    }

    override fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Adapter items are the strings from the bundle, so the cast to String holds.
        val item = adapterView?.getItemAtPosition(position)
        selectItem(item as String)
    }

    interface FilterListener {
        fun onFilterSelected(selected: String, filterCode: Int)
    }

    companion object {
        val headerKey = "key_header"
        val itemsKey = "key_items"

        fun show(
            targetFragment: Fragment,
            header: String,
            items: ArrayList<String>,
            targetCode: Int
        ) {
            val args = Bundle()
            args.putString(headerKey, header)
            args.putStringArrayList(itemsKey, items)
            val dialog = FilterDialogFragment()
            dialog.arguments = args
            // The request code given here comes back as targetRequestCode, letting one fragment
            // tell several filter dialogs apart.
            dialog.setTargetFragment(targetFragment, targetCode)
            // The dialog uses the activity's fragment manager, not the target's child manager.
            dialog.show(targetFragment.activity!!.supportFragmentManager, null)
        }
    }

}
