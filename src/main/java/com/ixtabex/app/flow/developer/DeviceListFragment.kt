/*
 * Builds the device list tab from the app component's device catalogue and wires a text field that
 * filters it by name. loadDevices turns each device into a DeviceItemProps row with label, icon
 * and brand logo, skipping any device whose row fails with a RuntimeException. It then swaps the
 * filter field's TextWatcher, shows the total count and installs a new DeviceListAdapter. The held
 * watcher reference lets each load remove the previous listener before adding its own.
 */
package com.ixtabex.app.flow.developer

import android.graphics.Bitmap
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtabex.app.R
import com.ixtabex.app.ViewIds
import com.ixtabex.app.base.BaseDeviceFragment
import com.ixtabex.app.brand.Brand
import com.ixtabex.app.flow.functions.LocaleContextWrapper
import com.ixtabex.app.util.AppLogger
import com.ixtabex.app.util.extensions.appComponent

class DeviceListFragment : BaseDeviceFragment() {

    /**
     * Kept between loads so the next loadDevices can remove this listener; without it listeners
     * would pile up on the field with each onStart.
     */
    private var filterWatcher: TextWatcher? = null

    private fun loadDevices() {
        // Nothing loads when the fragment has no context.
        context?.apply {
            val appComponent = this.appComponent
            val devices = appComponent.listDevices()
            val adapterData = arrayListOf<DeviceItemProps>()
            val language = LocaleContextWrapper.getLanguageCode(this)
            // Each device is built inside its own try, so one failure drops only that row.
            devices.forEach {
                try {
                    // A missing label becomes an empty string, so the description then ends after
                    // the SKU line.
                    var deviceLabel = appComponent.loadLabel(this, it.sku, language) ?: ""
                    // Long labels are cut to their first 500 characters; a 700-character label
                    // keeps characters 0 to 499.
                    if (deviceLabel.length > 500) {
                        deviceLabel = deviceLabel.substring(0, 500)
                    }
                    Log.e("SKU", it.sku)
                    val icon: Bitmap? = appComponent.loadIcon(this, it.sku)
                    val name = it.deviceName
                    // Gives "SKU: <sku>" on the first line and the label on the second.
                    val description = "SKU: ${it.sku}\n$deviceLabel"
                    val brand = this@apply.resources.getDrawable(Brand.resolveLogo(this, it.brandId))
                    adapterData.add(DeviceItemProps(icon, name, description, brand))
                } catch (ex: RuntimeException) {
                    ex.localizedMessage?.apply { AppLogger.YKN.error(this) }
                }
            }
            val filterField = requireView().findViewById<EditText>(ViewIds.edtDeviceFilter)
            filterWatcher?.let { filterField.removeTextChangedListener(it) }
            val watcher = object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                // Filters on each keystroke through whichever DeviceListAdapter is installed; the
                // nullable cast makes this a no-op while no adapter is set.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    (requireView().findViewById<RecyclerView>(ViewIds.lvDevices).adapter as DeviceListAdapter?)?.apply {
                        filter(s.toString())
                    }
                }
            }
            filterWatcher = watcher
            filterField.addTextChangedListener(watcher)
            requireView().findViewById<TextView>(ViewIds.tvTotalCount).apply {
                // Counts every listed device, including any whose row was skipped, so it can
                // exceed the number of rows shown.
                text = "Total count: ${devices.size}"
            }
            requireView().findViewById<RecyclerView>(ViewIds.lvDevices).apply {
                layoutManager = LinearLayoutManager(this@DeviceListFragment.context)
            }
            // A new adapter shows every built row, whatever text the filter field already holds,
            // until that text next changes.
            requireView().findViewById<RecyclerView>(ViewIds.lvDevices).apply {
                adapter = DeviceListAdapter(adapterData)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dev_devices, container, false)
    }

    override fun onStart() {
        super.onStart()
        // This runs on every onStart, so the adapter is rebuilt and the text listener is replaced
        // each time.
        loadDevices()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
