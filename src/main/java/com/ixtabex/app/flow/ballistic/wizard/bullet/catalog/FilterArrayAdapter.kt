/*
 * Binds each filter string to a row of the fr_filters_item layout, inflating a row only when no
 * recycled one is given. ButterKnife fills a ViewHolder, which is kept in the row's tag so
 * recycled rows skip the view lookups.
 */
package com.ixtabex.app.flow.ballistic.wizard.bullet.catalog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.ixtabex.app.R

class FilterArrayAdapter(ctx: Context, filterList: ArrayList<String>) :
    ArrayAdapter<String>(ctx, R.layout.fr_filters_item, filterList) {

    companion object {
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            @BindView(R.id.filter_item_tv)
            lateinit var item: TextView

            @BindView(R.id.selected_item_arrow_imageView)
            lateinit var arrowImageView: ImageView

            init {
                ButterKnife.bind(this, view)
            }
        }
    }

    /**
     * Overwritten on every getView call; it holds only the holder of the row bound most recently.
     */
    private lateinit var viewHolder: ViewHolder

    override fun getView(i: Int, view: View?, parent: ViewGroup): View {
        val item: String? = getItem(i)

        var view = view
        // A recycled row's tag is cast straight to ViewHolder, so every convertView handed back
        // must be one this adapter inflated.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.fr_filters_item, parent, false)
            viewHolder = ViewHolder(view)
            view.tag = viewHolder
        } else {
            viewHolder = view.tag as ViewHolder
        }

        viewHolder.item.text = item

        return view!!
    }
}
