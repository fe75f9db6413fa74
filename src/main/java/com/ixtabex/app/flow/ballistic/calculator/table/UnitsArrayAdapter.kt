/*
 * Lists unit strings in an ArrayAdapter with one fr_item row each, reusing row views through a
 * holder kept in the view's tag. getView inflates and tags a new row only when no recycled view is
 * given. Otherwise it reads the stored holder back, and in both cases it then sets the row text.
 */
package com.ixtabex.app.flow.ballistic.calculator.table

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.ixtabex.app.R
import java.util.ArrayList

class UnitsArrayAdapter(
    ctx: Context,
    filterList: ArrayList<String>
) : ArrayAdapter<String>(ctx, R.layout.fr_item, filterList) {

    companion object {
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            @BindView(R.id.item_textView)
            @JvmField
            var item: TextView? = null

            init {
                ButterKnife.bind(this, view)
            }
        }
    }

    /**
     * Overwritten on every getView call, so it only carries the current row's holder within that
     * call.
     */
    private lateinit var viewHolder: UnitsArrayAdapter.Companion.ViewHolder

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = getItem(position)
        var view = convertView
        if (null == view) {
            view = LayoutInflater.from(context).inflate(R.layout.fr_item, parent, false)
            viewHolder = UnitsArrayAdapter.Companion.ViewHolder(view)
            view.tag = viewHolder
        } else {
            // This cast relies on every recycled view having been created here with its holder set
            // as the tag.
            viewHolder = view.tag as UnitsArrayAdapter.Companion.ViewHolder
        }
        viewHolder.item!!.text = item
        return view!!
    }

}
