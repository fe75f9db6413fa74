/*
 * Keeps one selected device for the fragment in step with a spinner of devices, choosing the
 * starting device from saved state or arguments, then the connected device, then device history.
 * Every path that changes the selection (restore, spinner pick, incoming intent) ends in
 * storeSelection, which also looks up the device's description and brand. Connect and disconnect
 * callbacks rebuild the spinner list. Owner-mode changes are forwarded only while the connected
 * device equals the selection. The selection moves between components as a parcelable snapshot
 * stored under one shared key.
 */
package com.ixtabex.app.flow.mydevice

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.widget.Spinner
import androidx.fragment.app.Fragment
import butterknife.BindView
import butterknife.OnItemSelected
import com.ixtabex.app.R
import com.ixtabex.app.base.BaseDeviceFragment
import com.ixtabex.app.brand.Brand
import com.ixtabex.app.brand.DeviceDescription
import com.ixtabex.app.flow.device.api2.Device
import com.ixtabex.app.flow.device.api2.DeviceEssential
import com.ixtabex.app.flow.device.api2.DeviceSession
import com.ixtabex.app.flow.device.api2.OwnerMode
import com.ixtabex.app.flow.device.history.DevicesHistory
import com.ixtabex.app.flow.device.history.DeviceEssentialComparison
import com.ixtabex.app.flow.files2.content.LocalFileStore
import com.ixtabex.app.host.IntentHandler
import com.ixtabex.app.util.extensions.appComponent

abstract class BaseDeviceSelectionFragment : BaseDeviceFragment(), IntentHandler {

    /**
     * Set only through storeSelection; selectSpinnerItem and updateIfChanged read it directly, so
     * a selection must already be stored when they run.
     */
    protected lateinit var selectedDevice: DeviceEssential
    /**
     * Updated only when a description is found for the selected sku, so a failed lookup leaves the
     * previous device's value in place.
     */
    protected var cacheEntry: DeviceDescription? = null
        private set
    protected var fileCache: Brand? = null
        private set

    @BindView(R.id.devicesSpinner)
    lateinit var devicesSpinner: Spinner

    private val ownerModeListener = object : DeviceSession.OwnerModeListener {
        override fun onOwnerModeChanged(newOwnerMode: OwnerMode) {
            // The session may belong to a different device than the one shown, so changes for
            // other devices are dropped.
            if (DeviceEssentialComparison.isEqual(device, selectedDevice)) {
                this@BaseDeviceSelectionFragment.onOwnerModeChanged(newOwnerMode)
            }
        }
    }

    abstract fun onOwnerModeChanged(ownerMode: OwnerMode)

    // ===========================================================
    //  Spinner selection
    // ===========================================================

    private fun selectSpinnerItem() {
        // Assumes updateSpinner has already installed a DevicesListAdapter.
        val adapter = devicesSpinner.adapter as DevicesListAdapter
        val selectedIndex = adapter.positionOf(selectedDevice)
        devicesSpinner.setSelection(selectedIndex)
    }

    // Prefers the most recent device that has cached files, otherwise the most recent device.
    private fun findLastUsedDevice(): DeviceEssential? {
        // Returns null when detached. With history [A, B] where only B has local files, the result
        // is B; if none has files, A; if history is empty, null.
        context?.let {
            return DevicesHistory.getInstance(it).getAll().let { items ->
                items.firstOrNull { historyItem ->
                    LocalFileStore.create(it, historyItem).hasLocalFiles()
                } ?: DevicesHistory.getInstance(requireContext()).getAll().firstOrNull()
            }
        }
        return null
    }

    private fun storeSelection(essential: DeviceEssential) {
        selectedDevice = essential
        context?.let { context ->
            val registry = context.appComponent
            // Lookup goes by sku.
            val description = registry.findDevice(selectedDevice.sku)
            description?.let {
                cacheEntry = description
                context.appComponent.findBrand(description)?.let { fileManager ->
                    fileCache = fileManager
                }
            }
        }
    }

    override fun onConnected() {
        updateSpinner(device)
        // Paired with the removal in onStop.
        device?.session?.addOwnerModeListener(ownerModeListener)
    }

    override fun onStop() {
        device?.session?.removeOwnerModeListener(ownerModeListener)
        super.onStop()
    }

    override fun onDisconnected() {
        updateSpinner()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setHasOptionsMenu(true)
        restoreSelection(bundle)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (::selectedDevice.isInitialized) {
            putDeviceEssential(outState, selectedDevice)
        }
    }

    protected fun restoreSelection(savedState: Bundle?) {
        // Saved state wins over fragment arguments, so a selection made after creation survives
        // recreation.
        val args = savedState ?: arguments
        val bundleArg: DeviceEssentialSnapshot? = args?.getParcelable(KEY_DEVICE_ESSENTIAL)
        val lastDevice = findLastUsedDevice()
        // Precedence is bundle snapshot, then the connected device, then history; if all are
        // absent, nothing is stored.
        if (bundleArg != null) {
            storeSelection(bundleArg)
        } else if (device != null) {
            storeSelection(device!!)
        } else if (lastDevice != null) {
            storeSelection(lastDevice)
        }
    }

    @OnItemSelected(R.id.devicesSpinner)
    protected open fun onDeviceSelected(i: Int) {
        // Items are assumed to be MyDeviceItem, as built by DeviceItemsLoader.
        val item = devicesSpinner.adapter.getItem(i) as MyDeviceItem
        updateIfChanged(item.essential)
    }

    final override fun handleIntent(intent: Intent) {
        if (intent.hasExtra(KEY_DEVICE_ESSENTIAL)) {
            val deviceEssential: DeviceEssentialSnapshot =
                intent.getParcelableExtra(KEY_DEVICE_ESSENTIAL)
            updateIfChanged(deviceEssential)
            // Moves the spinner to the device named in the intent.
            selectSpinnerItem()
        }
    }

    private fun updateIfChanged(essential: DeviceEssential) {
        // Spinner callbacks also fire when setSelection picks the already-selected device, and
        // this check keeps those from storing it again.
        if (!DeviceEssentialComparison.isEqual(selectedDevice, essential)) {
            setSelectedEssential(essential)
        }
    }

    protected fun updateSpinner(device: Device? = null) {
        // A null device is passed on disconnect.
        val items = DeviceItemsLoader(requireContext(), device).loadItems()
        val adapter = devicesSpinner.adapter as DevicesListAdapter?
        if (adapter == null) {
            devicesSpinner.adapter =
                DevicesListAdapter(items, requireContext(), devicesSpinner)
        } else {
            adapter.setItems(items)
        }
        selectSpinnerItem()
    }

    /**
     * Subclasses can override this to react to a new selection; the selection is stored only if
     * the override still calls this implementation.
     */
    protected open fun setSelectedEssential(deviceEssential: DeviceEssential) {
        storeSelection(deviceEssential)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val KEY_DEVICE_ESSENTIAL = "extra_device_essential"

        protected fun putDeviceEssential(args: Bundle, deviceEssential: DeviceEssential) {
            // Wraps the device in DeviceEssentialSnapshot so it can be parceled.
            args.putParcelable(KEY_DEVICE_ESSENTIAL, DeviceEssentialSnapshot(deviceEssential))
        }

        @JvmStatic
        protected fun putDeviceEssentialExtra(intent: Intent, deviceEssential: DeviceEssential): Intent {
            return intent.putExtra(KEY_DEVICE_ESSENTIAL, DeviceEssentialSnapshot(deviceEssential))
        }

        fun attachEssentialArgs(fragment: Fragment, intent: Intent) {
            if (intent.hasExtra(KEY_DEVICE_ESSENTIAL)) {
                val args = Bundle()
                // Reads the snapshot, then wraps it again into a new Bundle that replaces the
                // fragment's arguments; intents without the key leave the arguments unchanged.
                val essential = intent.getParcelableExtra<Parcelable>(KEY_DEVICE_ESSENTIAL)
                putDeviceEssential(args, essential as DeviceEssential)
                fragment.arguments = args
            }
        }
    }
}
