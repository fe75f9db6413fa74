/*
 * Feeds device rows to a RecyclerView and narrows them with a name search. It keeps the full list
 * it was built with and a separate visible copy; the item count, binding and ids all read the
 * visible copy. filter rebuilds that copy from the full list and tells the view to redraw
 * everything.
 */
package com.ixtabex.app.flow.developer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtabex.app.R

class DeviceListAdapter(devices: List<DeviceItemProps>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Never changed here, so every filter call starts again from the complete list.
     */
    private val allDevices = devices
    /**
     * Copying into a new ArrayList lets filter clear and refill the visible rows without touching
     * allDevices.
     */
    private val visibleDevices: ArrayList<DeviceItemProps> = ArrayList(devices)

    override fun getItemCount(): Int = visibleDevices.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        DeviceViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_device, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as DeviceViewHolder).bind(visibleDevices[position])
    }

    /**
     * The id comes from the name's hash, so two devices with the same name get the same id.
     */
    override fun getItemId(position: Int): Long {
        return visibleDevices[position].name.hashCode().toLong()
    }

    /**
     * Matching is a case-insensitive substring test: "ab" keeps "LAB-1". An empty search keeps
     * every device, since every name contains the empty string; a null search leaves the current
     * rows as they are.
     */
    fun filter(search: String?) {
        if (search == null) {
            return
        }
        visibleDevices.clear()
        val result = allDevices.filter { it.name.toLowerCase().contains(search.toLowerCase()) }
        visibleDevices.addAll(result)
        notifyDataSetChanged()
    }

    /**
     * Looks up its four child views once when created, so bind only assigns values.
     */
    class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nameView = itemView.findViewById<View>(R.id.deviceName) as TextView
        private val descriptionView = itemView.findViewById<View>(R.id.deviceDescription) as TextView
        private val imageView = itemView.findViewById<View>(R.id.deviceImage) as ImageView
        private val brandView = itemView.findViewById<View>(R.id.deviceBrand) as ImageView

        fun bind(item: DeviceItemProps) {
            nameView.text = item.name
            descriptionView.text = item.description
            imageView.setImageBitmap(item.image)
            brandView.setImageDrawable(item.brand)
        }
    }
}
