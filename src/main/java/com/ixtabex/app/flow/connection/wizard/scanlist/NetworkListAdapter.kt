/*
 * Feeds a RecyclerView with one title row followed by one row per NetworkItemsProps entry.
 * Position 0 is always the title, so each network row sits one position after its list index, and
 * onBindViewHolder subtracts one to read the list. A network row is clickable and enabled only
 * when its entry has an onSelect callback.
 */
package com.ixtabex.app.flow.connection.wizard.scanlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtabex.app.R
import com.ixtabex.app.flow.connection.wizard.NetworkItemsProps

class NetworkListAdapter(
    private var networks: List<NetworkItemsProps>
) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    private val itemViewType = 1

    private val headerViewType = 0


    init {
        setHasStableIds(true)
    }

    /**
     * One extra slot holds the title row, so an empty list still shows the title, and three
     * networks give a count of four.
     */
    override fun getItemCount() = networks.size + 1

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Any view type other than itemViewType gets the title layout, which has nothing to bind.
        return if (viewType == itemViewType) {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_wizard_scan_result, parent, false
            )
            NetworkViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_wizard_scan_title, parent, false
            )
            TitleViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Title rows are skipped; for a network row at position 3 the entry shown is networks[2].
        if (getItemViewType(position) == itemViewType) {
            val itemHolder = holder as NetworkViewHolder
            itemHolder.bind(networks[position - 1])
        }
    }

    /**
     * The title row always has ID 0, and a network row's ID is its adapter position.
     */
    override fun getItemId(position: Int): Long {
        return if (getItemViewType(position) == headerViewType) { 0L } else {
            position.toLong()
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> headerViewType
            else -> itemViewType
        }
    }

    class NetworkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val networkNameView: TextView = itemView.findViewById(R.id.networkName)
        private val deviceImageView: ImageView = itemView.findViewById(R.id.deviceImage)

        fun bind(wifiDeviceProps: NetworkItemsProps) {
            // A null onSelect marks a network that can't be picked: its name is disabled and any
            // click listener left from a recycled row is cleared, so each bind sets both branches.
            val isSelectable = wifiDeviceProps.onSelect != null
            if (isSelectable) {
                networkNameView.isEnabled = true
                itemView.setOnClickListener { wifiDeviceProps.onSelect?.invoke() }
                deviceImageView.setImageResource(R.drawable.icon_wizard_device)
            } else {
                networkNameView.isEnabled = false
                itemView.setOnClickListener(null)
                deviceImageView.setImageResource(R.drawable.ic_wifi)
            }
            deviceImageView.setImageResource(wifiDeviceProps.signalStrengthRes)
            networkNameView.text = wifiDeviceProps.networkName
        }
    }

    class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
