/*
 * Shows the details screen for the device picked in the selector: image, serial, brand logo,
 * hardware version, and update actions driven by a status Strategy. Two loaders run in the
 * background. One asks for firmware for the selected history item and then checks it for updates.
 * The other syncs the device list and then refreshes the screen. Most paths end in refreshDetails,
 * which reads the history item and update status, applies the matching Strategy to the view, and
 * may offer a one-time install dialog. A headless DeviceUpdateFragment, found by tag, does the
 * actual update work.
 */
package com.ixtabex.app.flow.mydevice

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import butterknife.BindView
import butterknife.OnClick
import com.ixtabex.app.R
import com.ixtabex.app.brand.DescriptionRegistry
import com.ixtabex.app.device.image.DeviceSyncTask
import com.ixtabex.app.dialog.InfoCallback
import com.ixtabex.app.dialog.DialogInitData
import com.ixtabex.app.dialog.InfoDialog
import com.ixtabex.app.flow.connection.wizard.WizardConnectionActivity
import com.ixtabex.app.flow.device.api2.Device
import com.ixtabex.app.flow.device.api2.DeviceEssential
import com.ixtabex.app.flow.device.api2.OwnerMode
import com.ixtabex.app.flow.device.history.DeviceEssentialComparison
import com.ixtabex.app.flow.device.history.DevicesHistory
import com.ixtabex.app.flow.device.history.HistoryItem
import com.ixtabex.app.flow.firmwares.FirmwareFacade
import com.ixtabex.app.flow.firmwares.ResponseFirmware
import com.ixtabex.app.flow.firmwares.Status
import com.ixtabex.app.flow.firmwares.UpdateChecker
import com.ixtabex.app.flow.firmwares.UpdateManager
import com.ixtabex.app.flow.firmwares.statuses.UnknownDeviceStatus
import com.ixtabex.app.flow.firmwares.statuses.UpdateDownloadedStatus
import com.ixtabex.app.flow.firmwares.statuses.UpdateExistsStatus
import com.ixtabex.app.flow.functions.LocaleContextWrapper
import com.ixtabex.app.flow.livestream.CachedAsyncLoader
import com.ixtabex.app.flow.mydevice.strategy.Strategy
import com.ixtabex.app.flow.settings.SettingsActivity
import com.ixtabex.app.host.HostActivity
import com.ixtabex.app.host.NavigationPoint
import com.ixtabex.app.base.BaseVideoActivity
import com.ixtabex.app.net.ApiService
import com.ixtabex.app.net.RemoteResult
import com.ixtabex.app.util.AppLogger
import com.ixtabex.app.util.DialogHelper
import com.ixtabex.app.util.DownloadDialogFragment
import com.ixtabex.app.util.extensions.appComponent
import com.ixtabex.app.util.extensions.coreComponent
import com.ixtabex.app.util.extensions.flowComponent
import com.ixtabex.app.util.extensions.showProgressDialog
import com.ixtabex.app.util.extensions.showToast
import com.ixtabex.app.util.extensions.startActivity

/**
 * Besides showing details, the fragment listens for the disconnect warning, download and info
 * dialogs, so their button callbacks land on the overrides below.
 */
class DeviceDetailsFragment : BaseDeviceSelectionFragment(),
    DisconnectWarningDialog.DisconnectListener, DownloadDialogFragment.DownloadListener, InfoCallback {

    @BindView(R.id.deviceImage) lateinit var deviceImage: ImageView
    @BindView(R.id.deviceSerial) lateinit var deviceSerial: TextView
    @BindView(R.id.deviceBrand) lateinit var deviceBrand: ImageView
    @BindView(R.id.hardwareVersion) lateinit var hardwareVersion: TextView

    /**
     * Looked up by tag on each access. It relies on onActivityCreated having added the fragment on
     * first creation; after recreation the child fragment manager restores it. If it is missing,
     * the cast throws.
     */
    private val updateHandler: DeviceUpdateFragment
        get() = childFragmentManager.findFragmentByTag("update_fragment_tag") as DeviceUpdateFragment

    private val updateDescription: String?
        get() {
            // Only UpdateExistsStatus carries a description. Any other status yields an empty
            // string, which still goes to the download dialog.
            val status = UpdateManager.getInstance(context).getStatusOf(selectedDevice)
            return if (status is UpdateExistsStatus) {
                status.description
            } else {
                ""
            }
        }

    // Prefers the connected device when it is the one stored in history.
    private val essentialDevice: DeviceEssential
        get() {
            // Throws when the selected device has no history item, so callers need a history entry
            // to exist.
            val item = findHistoryItem()
            var res: DeviceEssential = item!!
            if (item.isEqualTo(device)) res = device!!
            return res
        }

    /**
     * Separate ids let the update check and the device sync run side by side under one
     * LoaderManager and be restarted or destroyed on their own.
     */
    private val updatesLoaderId = 101
    private val deviceLoaderId = 102

    /**
     * Set on first creation and on each new selection. Cleared once the install dialog has been
     * added, so the dialog is offered at most once per selection.
     */
    private var shouldShowUpdateDialog = false

    /**
     * Shared by both loader flows, so it holds whichever dialog was opened last. It is cancelled
     * when a load finishes and dismissed in onDestroyView.
     */
    private var progressDialog: ProgressDialog? = null

    private var updateCancelled = false
    private var updateChecker: UpdateChecker? = null

    /**
     * A null item requests updates for an empty list rather than failing.
     */
    internal class FirmwareUpdatesLoader(context: Context, private val item: HistoryItem?) : CachedAsyncLoader<RemoteResult<List<ResponseFirmware>?>>(context) {
        override fun loadInBackground(): RemoteResult<List<ResponseFirmware>?> {
            return FirmwareFacade.requestUpdatesFor(if (item != null) listOf(item) else emptyList())
        }
    }

    internal class DeviceCheckLoader(context: Context) : CachedAsyncLoader<RemoteResult<Boolean>>(context) {
        override fun loadInBackground(): RemoteResult<Boolean> {
            // Runs on the loader's background thread, so the network sync never blocks the UI.
            return DeviceSyncTask(ApiService.createService()).sync(context.coreComponent, context.flowComponent)
        }
    }

    private val updatesLoaderCallbacks = object : LoaderManager.LoaderCallbacks<RemoteResult<List<ResponseFirmware>?>> {
        override fun onLoadFinished(loader: Loader<RemoteResult<List<ResponseFirmware>?>>, data: RemoteResult<List<ResponseFirmware>?>) {
            progressDialog?.cancel()

            // An error is shown as a toast, but a value in the same result is still processed
            // below.
            data.error?.let { showToast(it.message) }

            // Nothing further happens unless both a firmware list and a history item exist. The
            // status is read only after checkForUpdate has processed the list.
            data.value?.let { firmwares ->
                findHistoryItem()?.let { historyItem ->
                    updateChecker?.checkForUpdate(listOf(historyItem), firmwares)
                    val status = UpdateManager.getInstance(context!!).getStatusOf(selectedDevice)
                    if (status is UpdateExistsStatus) {
                        showUpdateDescriptionDialog()
                    } else {
                        DialogHelper.showMessage(activity, R.string.DeviceDetails_NoNewUpdates)
                    }
                    refreshDetails()
                }
            }

        }

        override fun onCreateLoader(id: Int, args: Bundle?): Loader<RemoteResult<List<ResponseFirmware>?>> {
            // The "device" key matches the one written in onSoftwareUpdateClick. A missing bundle
            // gives a null item.
            val item = args?.getSerializable("device") as HistoryItem?
            return FirmwareUpdatesLoader(context!!, item)
        }

        override fun onLoaderReset(loader: Loader<RemoteResult<List<ResponseFirmware>?>>) {

        }
    }


    private val deviceLoaderCallbacks = object : LoaderManager.LoaderCallbacks<RemoteResult<Boolean>> {
        override fun onLoadFinished(loader: Loader<RemoteResult<Boolean>>, data: RemoteResult<Boolean>) {
            // The sync result is not checked for success. The selection, spinner and views are
            // rebuilt either way, and errors are only logged.
            progressDialog?.cancel()

            restoreSelection(null)
            updateSpinner(device)
            refreshDetails()
            updateDeviceViews()

            data.error?.let { AppLogger.YKN.error(it.message) }
        }

        override fun onCreateLoader(id: Int, args: Bundle?): Loader<RemoteResult<Boolean>> {
            return DeviceCheckLoader(context!!)
        }

        override fun onLoaderReset(loader: Loader<RemoteResult<Boolean>>) {
        }
    }


    /**
     * Finds the history entry for the device picked in the selector, which need not be the
     * connected device.
     */
    private fun findHistoryItem(): HistoryItem? {
        return DevicesHistory.getInstance(requireContext()).getByEssential(selectedDevice)
    }

    private fun startConnectionWizard() {
        // The main screen is navigated to before the wizard starts, so the wizard opens on top of
        // it.
        navigator.navigateToMain()
        startActivity(WizardConnectionActivity::class)
    }

    private fun startFirmwareUpdate() {
        // Passes the connected device when it is the selected one, otherwise the history entry.
        // DeviceUpdateFragment then handles the update.
        updateHandler.setEssential(essentialDevice)
    }

    private fun showUpdateDescriptionDialog() {
        DownloadDialogFragment.show(this, updateDescription)
    }

    private fun updateDeviceViews() {
        // Returns early when the fragment is detached. The image and logo are left unchanged when
        // cacheEntry or fileCache is null.
        val context = context ?: return
        val component = context.appComponent

        cacheEntry?.let { description ->
            deviceImage.setImageBitmap(component.loadIcon(context, description.sku))
        }

        deviceSerial.setText(selectedDevice.serialNumber)

        val brand = fileCache
        if (brand != null) {
            deviceBrand.setImageResource(brand.getLogoResource(context))
        }
    }

    /**
     * Connection is turned off before the wizard opens, so the wizard starts without an active
     * connection.
     */
    override fun onDisconnect() {
        setConnectionEnabled(false)
        startConnectionWizard()
    }

    fun hasDevice(): Boolean {
        return device != null
    }

    fun refreshDetails() {
        val ctx = requireContext()
        // A selected device missing from history ends the screen instead of showing stale details.
        val item = DevicesHistory.getInstance(ctx).getByEssential(selectedDevice)
        if (item == null) {
            activity?.finish()
            return
        }

        // Devices whose sku is absent from the registry get UnknownDeviceStatus. For them the
        // update manager is never asked.
        val status = if (requireContext().appComponent.hasDeviceWithSku(sku = selectedDevice.sku)) {
            UpdateManager.getInstance(context).getStatusOf(selectedDevice)
        } else {
            UnknownDeviceStatus()
        }

        val isSameDevice = item.isEqualTo(device)
        val ownerMode = device?.session?.ownerMode
        // Compares by reference. With no device or session, ownerMode is null and isOwner is
        // false.
        val isOwner = ownerMode === OwnerMode.OWNER


        // Each Strategy binds to the view in init, sets visibility and labels in apply, and drops
        // its view references in dispose. That order must be kept for every refresh. The cast
        // requires the host to be a BaseVideoActivity.
        Strategy.strategyFor(status).apply {
            AppLogger.YKN.error("updateUI with " + this.javaClass.simpleName)
            init(requireView())
            apply(
                showBlueAction = (activity as BaseVideoActivity).isStreamingAvailable,
                isConnected = isDeviceReady,
                currentlySelectedDevice = item,
                device = device,
                resources = resources)
            dispose()
        }

        hardwareVersion.text = item.hardwareVersion

        maybeShowUpdateDialog(status, isSameDevice, isOwner)
    }


    @OnClick(R.id.getDevicesList) internal fun fetchDevicesClick() {
        // restartLoader discards any earlier result for this id, so each click runs a fresh sync.
        LoaderManager.getInstance(this).restartLoader(deviceLoaderId, null, deviceLoaderCallbacks)
        progressDialog = showProgressDialog(requireContext(), null, requireContext().getString(R.string.General_PleaseWait))
        progressDialog?.show()
        // Cancelling destroys the loader, so its onLoadFinished is not delivered for that run.
        progressDialog?.setOnCancelListener {
            LoaderManager.getInstance(this).destroyLoader(deviceLoaderId)
        }
    }

    @OnClick(R.id.doAboutDevice) internal fun onAboutDeviceClick() {
        context?.let { ctx ->
            val language = LocaleContextWrapper.getLanguageCode(ctx)

            cacheEntry?.let {
                InfoDialog.newInstance(DialogInitData(
                    "",
                    ctx.appComponent.loadLabel(ctx, it.sku, language),
                    getString(R.string.General_Alert_Ok))
                ).show(childFragmentManager, "")
            }
        }

    }

    @OnClick(R.id.blueAction) internal fun onBlueAction() {
        // A downloaded update installs right away. Otherwise the description dialog is shown
        // first, and onDownloadClicked starts the download.
        if (UpdateManager.getInstance(context).getStatusOf(selectedDevice) is UpdateDownloadedStatus) {
            startFirmwareUpdate()
        } else {
            showUpdateDescriptionDialog()
        }
    }

    @OnClick(R.id.disconnect_device) internal fun onDisconnectClick() {
        activity?.finish()
        setConnectionEnabled(false)
    }

    override fun onDownloadClicked() {
        startFirmwareUpdate()
    }

    @OnClick(R.id.goToSettings) internal fun onSettingsClick() {
        // Guest mode blocks settings only when the selected device is the connected one. Devices
        // from history always open settings.
        if (DeviceEssentialComparison.isEqual(selectedDevice, device)) {
            val ownerMode = device?.session?.ownerMode
            if (ownerMode === OwnerMode.GUEST) {
                showToast(R.string.DeviceDetails_Settings_CantEnterDueToGuestMode)
                return
            }
        }

        SettingsActivity.start(requireActivity(), selectedDevice)
    }

    @OnClick(R.id.doCheckForUpdate) internal fun onSoftwareUpdateClick() {
        val args = Bundle()
        // HistoryItem goes through the bundle as Serializable. A null entry makes the loader
        // request an empty list.
        args.putSerializable("device", findHistoryItem())
        LoaderManager.getInstance(this).restartLoader(updatesLoaderId, args, updatesLoaderCallbacks)
        progressDialog = showProgressDialog(requireContext(), null, requireContext().getString(R.string.General_PleaseWait))
        progressDialog?.show()
        progressDialog?.setOnCancelListener {
            LoaderManager.getInstance(this).destroyLoader(updatesLoaderId)
            updateCancelled = true
        }
    }


    override fun onDisconnected() {
        // The screen is refreshed first, then the dialogs that need a live connection are closed.
        super.onDisconnected()
        refreshDetails()
        InstallSoftwareDialog.dismiss(this)
        DisconnectWarningDialog.dismissWarning(requireFragmentManager())
    }

    override fun onConnected() {
        // Streaming starts only when the host is a BaseVideoActivity; the safe cast skips it
        // otherwise.
        super.onConnected()
        (activity as? BaseVideoActivity)?.startStreaming()
        refreshDetails()
    }

    override fun onAcknowledged() {

    }


    override fun getLayoutResId(): Int {
        return R.layout.fragment_device_details
    }

    override fun isToolbarEnabled(): Boolean {
        return false
    }

    override fun getScreenName(): String {
        return "MyDevice_info"
    }

    /**
     * The bundle here is the saved state. Null means first creation: the update fragment is added
     * once and the install dialog is armed. After recreation, the restored update fragment is
     * reused and the dialog is not offered again.
     */
    override fun onActivityCreated(arguments: Bundle?) {
        super.onActivityCreated(arguments)
        updateDeviceViews()

        activity?.let {
            updateChecker = UpdateChecker(it)
        }

        if (arguments == null) {
            val transaction = childFragmentManager.beginTransaction()
            transaction.add(DeviceUpdateFragment(), "update_fragment_tag")
            transaction.commit()
        }
        shouldShowUpdateDialog = arguments == null
    }

    override fun onCreate(arguments: Bundle?) {
        super.onCreate(arguments)
        // Required for onCreateOptionsMenu to be called with the device_details menu.
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, args: Bundle?) {
        super.onViewCreated(view, args)
        HostActivity.attachToolbar(this, toolbar)
        (activity as AppCompatActivity).supportActionBar?.title = null
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.device_details, menu)
    }

    override fun setSelectedEssential(deviceEssential: DeviceEssential) {
        // A new selection re-arms the install dialog and redraws everything for that device.
        super.setSelectedEssential(deviceEssential)
        shouldShowUpdateDialog = true
        updateDeviceViews()
        refreshDetails()

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var res: Boolean
        when (item.itemId) {
            R.id.connectNewDevice -> {
                // Connected devices get a warning first, and the wizard starts from onDisconnect.
                // Otherwise the wizard opens at once.
                if (isConnected) {
                    // Safe to force here because isConnected means device is set.
                    DisconnectWarningDialog.show(this, device!!, requireContext())
                } else {
                    startConnectionWizard()
                }
                res = true
            }
            else -> res = super.onOptionsItemSelected(item)
        }
        return res
    }

    override fun onOwnerModeChanged(newOwnerMode: OwnerMode) {
        refreshDetails()
        // A switch to guest stops any running update and removes the install offer. A switch to
        // owner only refreshes.
        if (newOwnerMode === OwnerMode.GUEST) {
            updateHandler.stopUpdate()
            InstallSoftwareDialog.dismiss(this)
        }
    }

    /**
     * Plain equality, so a null sku matches only registry entries whose sku is also null.
     */
    private fun DescriptionRegistry.hasDeviceWithSku(sku: String?): Boolean {
        return listDevices().any { it.sku == sku }
    }


    // Offers installation only once, for the connected device owned by the user.
    private fun maybeShowUpdateDialog(status: Status, isSameDevice: Boolean, isOwner: Boolean) {
        // Example: after a new selection with the connected device, isOwner true and status
        // UpdateExistsStatus, nothing is shown and the flag stays true. A later refresh that
        // reports UpdateDownloadedStatus then shows the dialog.
        if (!shouldShowUpdateDialog || !isSameDevice || !isOwner) return

        if (status is UpdateDownloadedStatus) {
            val installSoftwareDialog = InstallSoftwareDialog.newInstance(this, status.version)
            // On API 21 and above the dialog goes to the activity's fragment manager, below that
            // to the child fragment manager. Both use InstallSoftwareDialog.TAG, which its dismiss
            // helper can look up.
            if (Build.VERSION.SDK_INT >= 21) {
                activity?.let {
                    it.supportFragmentManager?.let {
                        val transaction = it.beginTransaction()
                        transaction?.let {
                            transaction?.add(installSoftwareDialog, InstallSoftwareDialog.TAG)
                            transaction?.commit()
                        }

                    }
                }
            } else {
                childFragmentManager.beginTransaction().run {
                    add(installSoftwareDialog, InstallSoftwareDialog.TAG)
                    commit()
                }
            }
            shouldShowUpdateDialog = false
        }
    }

    override fun onDestroyView() {
        // The dialog is dismissed together with the view so no window outlives the fragment's
        // views.
        progressDialog?.dismiss()
        progressDialog = null
        super.onDestroyView()
    }

    companion object {
        fun createIntent(context: Context, essential: DeviceEssential): Intent {
            // Builds the host intent for the MY_DEVICE navigation point, with the essential stored
            // as an extra that BaseDeviceSelectionFragment can read back.
            return BaseDeviceSelectionFragment.putDeviceEssentialExtra(NavigationPoint.MY_DEVICE.intentFor(context), essential)
        }
    }


}
