/*
 * Lists catalog entries that are each either a CatalogBulletInfo or a CatalogAmmunitionInfo, and
 * groups them under sticky headers. A row click reports the tapped entry to the listener. setItems
 * swaps the whole list and redraws. The casts assume every item is one of those two types.
 */
package com.ixtabex.app.flow.ballistic.wizard.bullet.catalog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter
import butterknife.BindView
import butterknife.ButterKnife
import com.ixtabex.app.R
import com.ixtabex.app.flow.ballistic.model.BulletInfo
import com.ixtabex.app.flow.ballistic.model.CatalogAmmunitionInfo
import com.ixtabex.app.flow.ballistic.model.CatalogBulletInfo

class CatalogAdapter(
    catalogItems: List<BulletInfo>,
    private val listener: BulletSelectListener
) :
    RecyclerView.Adapter<CatalogAdapter.Companion.CatalogViewHolder>(),
    StickyHeaderAdapter<RecyclerView.ViewHolder> {

    /**
     * This list is replaced by setItems, so clicks and header lookups always read the current
     * list.
     */
    private var items: List<BulletInfo> = catalogItems

    private fun getItem(position: Int): BulletInfo = items[position]

    override fun onBindViewHolder(holder: CatalogViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CatalogViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_bullets_ammunitions_catalog, parent, false)
        view.setOnClickListener {
            // The position is read at click time rather than captured here, because a holder is
            // reused for different rows; it is NO_POSITION while the row has no adapter position.
            val position = (view.layoutParams as RecyclerView.LayoutParams).viewAdapterPosition
            if (position == RecyclerView.NO_POSITION) return@setOnClickListener
            listener.onBulletSelected(items[position])
        }
        return CatalogViewHolder(view)
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_header, parent, false)
        // The header root is cast to TextView when bound, so view_header's root must be a
        // TextView.
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = with(items[position]) {
            // The header text is the manufacturer's first character, so manufacturer must be
            // non-empty.
            if (this is CatalogBulletInfo) manufacturer[0].toString()
            else (this as CatalogAmmunitionInfo).manufacturer[0].toString()
        }
    }

    // Items are grouped under headers by the first letter of the manufacturer.
    override fun getHeaderId(position: Int): Long {
        return with(getItem(position)) {
            // Rows whose ids match share a header; for example, 'B' gives 66 and 'b' gives 98, so
            // case splits groups. The headers group correctly only when the list is ordered by
            // manufacturer.
            if (this is CatalogBulletInfo) manufacturer[0].toLong()
            else (this as CatalogAmmunitionInfo).manufacturer[0].toLong()
        }
    }

    fun setItems(actualData: List<BulletInfo>) {
        // The caller's list is used as given, and notifyDataSetChanged rebinds every row and
        // header.
        items = actualData
        notifyDataSetChanged()
    }

    companion object {

        class CatalogViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            @BindView(R.id.item_textView)
            lateinit var itemTextView: TextView

            init {
                // Binding here fills itemTextView before bind() can be called.
                ButterKnife.bind(this, view)
            }

            fun bind(bulletInfo: BulletInfo) {
                itemTextView.text = if (bulletInfo is CatalogBulletInfo)
                    bulletInfo.description
                else
                    (bulletInfo as CatalogAmmunitionInfo).description
            }
        }
    }
}
