/*
 * Shows a list of unit names, each localized for display, and reports the tapped row's index to
 * the target fragment. The request code given to show comes back with that index, then the dialog
 * closes.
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
import com.ixtabex.app.flow.ballistic.calculator.table.UnitsArrayAdapter
import com.ixtabex.app.flow.ballistic.model.toLocalizedValue
import java.util.ArrayList

class ResultUnitsDialogFragment : AppCompatDialogFragment(), AdapterView.OnItemClickListener {

    /**
     * Views
     */
    @BindView(R.id.filters_listView)
    lateinit var listView: ListView

    private fun selectUnit(unit: Int) {
        (targetFragment as ResultUnitsDialogListener).onUnitSelected(unit, targetRequestCode)
        dismiss()
    }

    private fun setupList() {
        // Each raw unit string is localized in place and keeps its order, so a row's position
        // equals its index in the array passed to show.
        val items = arguments!!.getStringArray(KEY_RESULT_UNITS)!!
            .map { it.toLocalizedValue(context!!) }
            .toCollection(ArrayList<String>())

        listView.onItemClickListener = this

        listView.adapter = UnitsArrayAdapter(activity!!, items)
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

    /**
     * The parameter named unit is the row position, so tapping the third row reports 2.
     */
    override fun onItemClick(adapterView: AdapterView<*>?, view: View?, unit: Int, id: Long) {
        selectUnit(unit)
    }

    interface ResultUnitsDialogListener {
        fun onUnitSelected(unit: Int, targetCode: Int)
    }

    companion object {
        private const val KEY_RESULT_UNITS = "key_result_units"

        fun show(targetFragment: Fragment, items: Array<String>, targetCode: Int) {
            val args = Bundle()
            args.putStringArray(KEY_RESULT_UNITS, items)
            val dialog = ResultUnitsDialogFragment()
            dialog.arguments = args
            // The same targetCode is returned in onUnitSelected through targetRequestCode.
            dialog.setTargetFragment(targetFragment, targetCode)
            dialog.show(targetFragment.activity!!.supportFragmentManager, null)
        }
    }
}
