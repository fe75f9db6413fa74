/*
 * Feeds a Spinner of device items. The closed spinner shows only the selected item's name, while
 * each drop-down row shows image, name and connection status. setItems replaces the whole list and
 * triggers a redraw, and positionOf maps a device back to a spinner index. Drop-down rows read
 * this same spinner's selection to pick status colours.
 */
package com.ixtabex.app.flow.mydevice

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import com.ixtabex.app.R
import com.ixtabex.app.flow.device.api2.DeviceEssential
import com.ixtabex.app.flow.device.history.DeviceEssentialComparison
import com.ixtabex.app.util.DateFormats
import java.util.Locale

class DevicesListAdapter(items: List<MyDeviceItem>, private val context: Context, private val spinner: Spinner) : BaseAdapter() {

    private val inflater = LayoutInflater.from(context)
    private var items = items

    fun setItems(items: List<MyDeviceItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder

        // A new row gets a ViewHolder stored in its tag; a recycled convertView must come from the
        // same layout, because its tag is cast back to ViewHolder.
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_files_devices_list, parent, false)

            holder = ViewHolder(view)
            view.tag = holder

        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }

        // Only the row at the spinner's selected position is bound as selected, which changes just
        // the status text colour.
        holder.bind(getItem(position), spinner.selectedItemPosition == position)

        return view
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The title layout's root is cast straight to TextView, so that layout has to be a bare
        // TextView.
        val view = convertView ?: inflater.inflate(R.layout.item_my_device_title, parent, false)
        val tv = view as TextView
        tv.text = getItem(position).name

        return view
    }

    override fun getItem(position: Int): MyDeviceItem {
        return items[position]
    }

    /**
     * Linear scan with DeviceEssentialComparison that returns the first match's index, or -1 when
     * nothing matches or the list is empty; for items [A, B, C] and a device equal to B it returns
     * 1.
     */
    fun positionOf(deviceEssential: DeviceEssential): Int {
        var position = 0
        for (item in items) {
            if (DeviceEssentialComparison.isEqual(item.essential, deviceEssential)) {
                return position
            }
            position++
        }

        return -1
    }

    /**
     * Ids are positions, so they change meaning after setItems.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    class ViewHolder(itemView: View) {

        // Looked up directly: no binder exists for this holder.
        val deviceImage: ImageView = itemView.findViewById(R.id.deviceImage)

        val nameView: TextView = itemView.findViewById(R.id.deviceName)

        val statusView: TextView = itemView.findViewById(R.id.deviceStatus)

        fun bind(item: MyDeviceItem, selected: Boolean) {
            nameView.text = item.name

            deviceImage.setImageBitmap(item.image)

            val res = statusView.resources

            // Connected items show a fixed label; the others show the last-connection prefix plus
            // the formatted date.
            if (item.connected) {
                statusView.setText(R.string.DevicesList_MyDevice_Item_Connected)
                statusView.setTextColor(res.getColor(if (selected) R.color.bg_bars_default else R.color.my_device_connected))
            }
            else {
                val prefix = res.getString(R.string.DevicesList_MyDevice_Item_LastConnectionPrefix)
                statusView.text = String.format(Locale.US,
                        "%s %s",
                        prefix,
                        DateFormats.formatDateTime(res, item.lastConnectionDate))
                statusView.setTextColor(res.getColor(if (selected) R.color.bg_bars_default else R.color.text_gray))
            }
        }
    }
}
