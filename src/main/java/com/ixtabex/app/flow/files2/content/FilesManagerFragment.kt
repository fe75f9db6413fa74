/*
 * Shows a device's files in a list where the user can browse, filter, select, delete, download,
 * convert and share them. Connection and owner state pick a FileSourceRouter, either full or
 * local-only. The router's AsyncListLoader returns folders through showFiles, which caches them
 * for the connected device and builds a new FilesAdapter. The shared download queue lives in
 * StateStore: the subscription made in onStart feeds applyFilesQueue, and local broadcasts carry
 * per-file progress and completion. File actions go to a child ConvertFragment, which must be
 * added in onActivityCreated before any action or list result can use it.
 */
package com.ixtabex.app.flow.files2.content

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import butterknife.BindView
import com.ixtabex.app.R
import com.ixtabex.app.dialog.ConvertFileDialog
import com.ixtabex.app.flow.device.api2.DeviceEssential
import com.ixtabex.app.flow.device.api2.OwnerMode
import com.ixtabex.app.flow.device.history.DeviceEssentialComparison
import com.ixtabex.app.flow.files2.content.adapter.FileAdapterListener
import com.ixtabex.app.flow.files2.content.adapter.FileItemListener
import com.ixtabex.app.flow.files2.content.adapter.FileModel
import com.ixtabex.app.flow.files2.content.adapter.FileSelection
import com.ixtabex.app.flow.files2.content.adapter.FilesAdapter
import com.ixtabex.app.flow.files2.content.adapter.FolderItem
import com.ixtabex.app.flow.files2.content.filtration.FiltrationDialogFragment
import com.ixtabex.app.flow.files2.content.filtration.FiltrationSettings
import com.ixtabex.app.flow.files2.content.queue.QueueManagerActivity
import com.ixtabex.app.flow.files2.foundation.ClearAllFiles
import com.ixtabex.app.flow.files2.foundation.ConvertingState
import com.ixtabex.app.flow.files2.foundation.DownloadService
import com.ixtabex.app.flow.files2.foundation.FilesQueue
import com.ixtabex.app.flow.files2.foundation.RemoveFileFromQueue
import com.ixtabex.app.flow.files2.foundation.StateStore
import com.ixtabex.app.flow.files2.foundation.toMp4Model
import com.ixtabex.app.flow.files2.foundation.isAvi
import com.ixtabex.app.flow.files2.foundation.isImage
import com.ixtabex.app.flow.files2.foundation.isMp4
import com.ixtabex.app.flow.mydevice.BaseDeviceSelectionFragment
import com.ixtabex.app.host.BaseHostActivity
import com.ixtabex.app.host.HostActivity
import com.ixtabex.app.host.PreviewNavigator
import com.ixtabex.app.statelayout.StateSwitcher
import com.ixtabex.app.util.DialogHelper
import com.ixtabex.app.util.NotificationHelper
import com.ixtabex.app.util.extensions.filesRepository
import com.ixtabex.app.util.extensions.yukonSession
import com.ixtabex.app.util.extensions.setKeepScreenOn
import com.ixtabex.app.util.extensions.showToast
import kotlinx.android.synthetic.main.fragment_files_manager.*
import pub.devrel.easypermissions.EasyPermissions

/**
 * The fragment is its own callback for list loading, adapter and item events, filtration, the
 * convert dialog and permission results.
 */
class FilesManagerFragment : BaseDeviceSelectionFragment(), FileListCallbacks, FileAdapterListener, FileItemListener,
        FiltrationHolder, ConvertFileDialog.ConvertCallback, EasyPermissions.PermissionCallbacks {

    /**
     * These two views are handed to StateSwitcher as its progress and empty states.
     */
    @BindView(R.id.emptyView)lateinit var empty: View
    @BindView(R.id.progress)lateinit var progress: View

    /**
     * Assigned only in applyFilesSourceManager. Any URI lookup made before the first device-state
     * refresh would hit an uninitialized lateinit.
     */
    private lateinit var filesSourceManager: FileSourceRouter
    /**
     * The fragment is looked up by tag on every access, so after recreation the child restored by
     * the fragment manager is found.
     */
    private val actionsFragment
        get() = childFragmentManager.findFragmentByTag(ACTION_FRAGMENT_TAG) as ConvertFragment
    /**
     * Null until showFiles2 sets an adapter, and again after onLoadCancelled, so callers use safe
     * calls.
     */
    private val filesAdapter: FilesAdapter?
        get() = filesList?.adapter as FilesAdapter?
    private val isSameDevice
        get() = selectedDevice.sku == device?.sku
    /**
     * The loader in flight. It is cancelled when replaced in applyFilesLoader and cleared in
     * onLoadCancelled.
     */
    private var filesLoader: AsyncListLoader? = null
    /**
     * Holds the entries of the connected device. It is emptied on disconnect and in resetFiles.
     */
    private lateinit var filesCache: FileEntryStore
    /**
     * The last queue state applied, kept so that equal states from the store are skipped.
     */
    private var filesState: FilesQueue? = null
    private var stateView: StateSwitcher? = null
    /**
     * Used with lastMessageRes by showMessageOnce to limit connection toasts.
     */
    private var messageShown: Boolean = false
    private var lastMessageRes: Int = 0
    /**
     * Non-null exactly while the contextual selection mode is open; onDestroyActionMode and
     * setSelectionMode(false) clear it.
     */
    private var actionMode: ActionMode? = null
    private val isSelectionModeActive
        get() = actionMode != null
    /**
     * Decides queue-manager visibility: the queue must be non-empty, belong to the selected
     * device's sku, and a device must be connected.
     */
    private val hasActiveDownloads
        get() = StateStore.state.files.isNotEmpty() && StateStore.state.deviceSku == selectedDevice.sku && device != null
    /**
     * True when the queue belongs to the connected device. While true, selection mode and deletion
     * are refused and the leave alert is set.
     */
    private val hasActiveDownloadsHere
        get() = StateStore.state.files.isNotEmpty() && StateStore.state.deviceSku == device?.sku
    private lateinit var filtration: FiltrationSettings
    /**
     * Unsubscribe function returned by StateStore.subscribe in onStart.
     */
    private lateinit var removeListener: () -> Unit
    private var downloadProgressReceiver: BroadcastReceiver? = null
    private var downloadCompleteReceiver: BroadcastReceiver? = null
    /**
     * Progress broadcasts are applied only when this holds.
     */
    private val isQueueForSelectedDevice
        get() = selectedDevice.sku == StateStore.state.deviceSku
    /**
     * A new alert is built on each access. Confirming resets files and goes to the main screen;
     * closing only resets files, so both stop the download service.
     */
    private val createLeaveAlert
        get(): PreviewNavigator {
            val preview = PreviewNavigator(R.string.FileManager_LeaveAlert_Title, R.string.FileManager_LeaveAlert_Text,
                    requireActivity(), true, false)
            preview.openCallback = {
                resetFiles()
                navigator.navigateToMain()
            }
            preview.closeCallback = { resetFiles() }
            return preview
        }
    /**
     * Drives the contextual selection bar. Its callbacks run between setSelectionMode(true) and
     * finish().
     */
    private val actionModeCallback = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(R.menu.files_selection_mode, menu)
            updateMenu(menu)
            filesAdapter?.setSelectionMode(true)
            return true
        }

        // Runs after every invalidate() call, so the enabled state follows each change in the
        // selection.
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = updateMenu(menu)

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            var selection: FileSelection? = null
            when (item.itemId) {
                R.id.doDelete -> {
                    // Deletion is refused, and the mode stays open, when the checked folders
                    // include the adapter's first device folder.
                    selection = filesAdapter?.getCheckedItems()
                    if (selection != null && containsSelected(selection)) showCantDeleteLastFolder()
                    else {
                        // The selection may be null if no adapter exists; the confirmation is
                        // shown before the selection is cleared and the mode is closed.
                        actionsFragment.showDeleteConfirmation(selection)
                        resetSelection()
                        actionMode?.finish()
                    }
                }
                R.id.doDownload -> {
                    actionsFragment.startDownload(filesAdapter?.getCheckedItems())
                    resetSelection()
                    actionMode?.finish()
                }
                // invalidate() leads to onPrepareActionMode, which re-enables delete and download
                // for the new selection.
                R.id.selectAll -> {
                    filesAdapter?.selectAll()
                    actionMode?.invalidate()
                }
                // Clears the checks but leaves selection mode open.
                R.id.deselectAll -> resetSelection()
            }
            return true
        }

        // Called for finish() and for back navigation alike. Nulling actionMode here is what makes
        // isSelectionModeActive false.
        override fun onDestroyActionMode(mode: ActionMode) {
            filesAdapter?.clearSelection()
            actionMode = null
            filesAdapter?.setSelectionMode(false)
        }

        private fun resetSelection() {
            filesAdapter?.clearSelection()
            actionMode?.invalidate()
        }

        private fun updateMenu(menu: Menu): Boolean {
            val hasSelection = filesAdapter?.hasSelection() ?: false
            val hasUncachedSelection = filesAdapter?.hasUncachedSelection() ?: false
            // Delete is enabled when any item is checked, while download needs a checked
            // uncached file and a connection.
            menu.findItem(R.id.doDelete).isEnabled = hasSelection
            menu.findItem(R.id.doDownload).isEnabled = hasUncachedSelection && isConnected
            return true
        }
    }
    /**
     * Requires a non-null adapter; it is only reached from delete with a non-null selection, which
     * comes from the adapter.
     */
    private fun containsSelected(selection: FileSelection) = selection.checkedFolders.contains(filesAdapter!!.getFirstDeviceFolder())

    /**
     * The action fragment is added only on first creation; on recreation the saved filtration is
     * restored, falling back to defaults when the key is missing.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val context = requireContext()
        filesCache = context.filesRepository
        filesList?.layoutManager = LinearLayoutManager(this.context)
        // The switcher toggles between the list, the progress view, the empty view and the
        // queue-manager bar.
        stateView = StateSwitcher(filesList, progress, empty, queueManager)
        if (savedInstanceState == null) childFragmentManager.beginTransaction()
                .add(ConvertFragment(), ACTION_FRAGMENT_TAG).commit()
        filtration = if (savedInstanceState == null) FiltrationSettings()
        else savedInstanceState.getParcelable<FiltrationSettings>(KEY_FILTRATION) ?: FiltrationSettings()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(KEY_FILTRATION, filtration)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        theToolbar.context.setTheme(R.style.MyToolbarStyle)
        HostActivity.attachToolbar(this, theToolbar)
        (activity as AppCompatActivity).supportActionBar?.title = null
        // When the adapter reports a file in progress, the queue screen gets that file and its
        // percentage as extras.
        tvOpenFilesManager.setOnClickListener {
            val intent = Intent(context, QueueManagerActivity::class.java)
            val queueListener = filesAdapter?.getFileProgressListener()
            if (queueListener != null) {
                intent.putExtra("keyCurrentFile", queueListener.first)
                intent.putExtra("keyCurrentProgress", queueListener.second.toInt())
            }
            startActivity(intent)
        }
    }

    /**
     * Equal states are ignored. Converting state is compared with the previous filesState before
     * it is overwritten, so it is applied only on change. Then the leave alert, keep-screen flag,
     * queue bar and counter follow the new queue; with 3 queued files the plural is picked with
     * quantity 3.
     */
    private fun applyFilesQueue(state: FilesQueue) {
        if (filesState != state) {
            if (filesState?.convertState != state.convertState) applyConvertingState(state.convertState)
            filesState = state
            checkLeaveAlert()
            setKeepScreenOn(state.isNeedKeepScreen)
            stateView?.setQueueManagerVisible(hasActiveDownloads)
            tvFilesCounter.text = resources.getQuantityString(R.plurals.file_manager_download_files_count,
                    state.files.size, state.files.size)
            filesAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Equal settings are a no-op; otherwise the menu is rebuilt and the adapter refilters.
     */
    private fun applyFiltration(filtration: FiltrationSettings) {
        if (this.filtration != filtration) {
            this.filtration = filtration
            baseActivity.invalidateOptionsMenu()
            filesAdapter?.applyFilter(filtration)
        }
    }

    /**
     * Exposes the settings through FiltrationHolder; assignments go through applyFiltration.
     */
    override var filter: FiltrationSettings
        get() = filtration
        set(filtration) = applyFiltration(filtration)

    /**
     * Cached files are converted directly, while others are downloaded first.
     */
    override fun onConvert(fileModel: FileModel) =
        if (fileModel.isCached) actionsFragment.convertFile(fileModel) else actionsFragment.downloadFile(fileModel)

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.files, menu)
        menu.findItem(R.id.toSelectionMode)
    }

    /**
     * Selection and filter stay disabled until a list has been loaded into an adapter.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val hasAdapter = filesAdapter != null
        menu.findItem(R.id.toSelectionMode).isEnabled = hasAdapter
        menu.findItem(R.id.filter).isEnabled = hasAdapter
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.toSelectionMode -> {
                // Selection mode is refused while the connected device has queued downloads.
                if (hasActiveDownloadsHere) showToast(R.string.FileManager_EditFilesAlert_Download_Text)
                else setSelectionMode(true)
            }
            R.id.filter -> FiltrationDialogFragment.show(this)
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Resetting messageShown lets the new device's connection toast appear even if it matches the
     * last one.
     */
    override fun setSelectedEssential(deviceEssential: DeviceEssential) {
        super.setSelectedEssential(deviceEssential)
        messageShown = false
        stateView?.setQueueManagerVisible(hasActiveDownloads)
        refreshDeviceState()
    }

    /**
     * Shows the spinner and rebuilds the menu, which disables items while no adapter exists.
     */
    override fun onRefresh() {
        stateView?.showProgress()
        baseActivity.invalidateOptionsMenu()
    }

    /**
     * Undoes the store subscription, the leave-alert navigator and both broadcast receivers.
     */
    override fun onDestroy() {
        removeListener()
        BaseHostActivity.clearNavigator(this)
        downloadProgressReceiver?.let {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(it)
        }
        downloadCompleteReceiver?.let {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(it)
        }
        super.onDestroy()
    }

    /**
     * With isLeaving, used while a conversion runs, the alert is forced. Otherwise it is set only
     * while the connected device has queued downloads or the session reports converting, and
     * cleared in every other case.
     */
    private fun checkLeaveAlert(isLeaving: Boolean = false) {
        if (isLeaving) BaseHostActivity.setNavigator(createLeaveAlert, this)
        else {
            if (hasActiveDownloadsHere || context?.yukonSession?.converting == true) {
                BaseHostActivity.setNavigator(createLeaveAlert, this)
            } else BaseHostActivity.clearNavigator(this)
        }
    }

    private fun refreshDeviceState() {
        if (isConnected) {
            updateOwnerState(true)
        } else {
            showDisconnected(true)
        }
    }

    /**
     * The full source is used only when the selected and connected devices are equal and the
     * session is in owner mode; every other case falls back to the local-only source.
     */
    private fun updateOwnerState(isNotify: Boolean = true) {
        if (DeviceEssentialComparison.isEqual(selectedDevice, device) && device?.session?.ownerMode == OwnerMode.OWNER) {
            applyFilesSourceManager(FileSourceRouter.create(requireContext(), device!!))
            if (isNotify) showMessageOnce(R.string.FileManager_Connection_Appeared)
        } else showDisconnected(true)
    }

    /**
     * Lists only what is stored locally for the selected device.
     */
    private fun showDisconnected(isNotify: Boolean = true) {
        applyFilesSourceManager(FileSourceRouter.createLocalOnly(requireContext(), selectedDevice))
        if (isNotify) showMessageOnce(R.string.FileManager_Connection_Lost)
    }

    private fun showMessageOnce(messageRes: Int) {
        // A toast appears for the first message after messageShown is reset (device selection or
        // owner mode change), and then whenever the message differs from the last.
        if (!messageShown || lastMessageRes != messageRes) {
            Toast.makeText(context, messageRes, Toast.LENGTH_LONG).show(); lastMessageRes = messageRes; messageShown = true
        }
    }

    override fun onConnected() {
        super.onConnected()
        updateOwnerState(true)
    }

    /**
     * Clears the cache before rerouting, so the local-only list is not built from stale device
     * entries; the queue bar is hidden.
     */
    override fun onDisconnected() {
        super.onDisconnected()
        filesCache.clear()
        checkLeaveAlert()
        showDisconnected(true)
        stateView?.setQueueManagerVisible(false)
    }

    /**
     * Results that arrive after the fragment is detached are dropped.
     */
    override fun showFiles(folderModel: List<FolderItem>) {
        if (!isAdded) return
        showFiles2(folderModel)
        startDownloadIfNeeded()
    }

    /**
     * When a device is connected but the queue belongs to another sku, the queue is cleared and no
     * service starts. With no device connected, the check is skipped and a non-empty queue still
     * starts the service.
     */
    private fun startDownloadIfNeeded() {
        if (device != null) {
            if (StateStore.state.deviceSku != device?.sku) {
                StateStore.dispatch(ClearAllFiles(""))
                return
            }
        }
        if (StateStore.state.files.isNotEmpty()) {
            stateView?.setQueueManagerVisible(StateStore.state.files.isNotEmpty())
            context?.startService(Intent(context, DownloadService::class.java))
        }
    }

    /**
     * Dropping the adapter makes filesAdapter null, which disables the menu items.
     */
    override fun onLoadCancelled() {
        filesList.adapter = null
        filesLoader = null
    }

    /**
     * Each result builds a fresh adapter with the current filtration. Entries are cached only for
     * the connected device. Change animations are turned off so row updates redraw in place; the
     * cast assumes the list's animator is a SimpleItemAnimator.
     */
    private fun showFiles2(folderItems: List<FolderItem>) {
        if (isSameDevice) filesCache.setFileEntries(folderItems)
        filesList.adapter = FilesAdapter(requireContext(), this, folderItems, filtration)
        actionsFragment.startConversion()
        filesList.itemAnimator?.addDuration = 0
        (filesList.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        baseActivity.invalidateOptionsMenu()
        if (folderItems.isEmpty()) stateView?.showEmpty() else stateView?.showContent()
    }

    override fun onLoadFailed() {
        showToast(R.string.FileManager_GetDataError)
        stateView?.showEmpty()
    }

    /**
     * A long press opens selection mode, then handles the press as a selection click; both are
     * refused while the connected device has queued downloads.
     */
    override fun onFolderLongClick(folder: FolderItem) {
        if (!hasActiveDownloadsHere) {
            startSelectionMode()
            onFolderClick(folder)
        }
    }

    /**
     * Folders can only be selected with every filter enabled. The adapter's collapseFolder handles
     * the selection, and invalidate refreshes the bar.
     */
    override fun onFolderClick(folder: FolderItem) {
        if (isSelectionModeActive) {
            if (filtration.allEnabled) {
                filesAdapter?.collapseFolder(folder)
                actionMode?.invalidate()
            } else showToast(R.string.FileManager_FolderCantBeSelected)
        }
    }

    private fun toggleFileSelection(file: FileModel) {
        if (isSelectionModeActive) {
            filesAdapter?.notifyFileChanged(file)
            actionMode?.invalidate()
        }
    }

    /**
     * Branches are tried in order, so selection mode wins over type handling. AVI opens the
     * convert dialog, MP4 and images are forwarded with a provider URI, and other types do
     * nothing.
     */
    override fun onFileClick(file: FileModel) {
        when {
            isSelectionModeActive -> toggleFileSelection(file)
            file.isAvi() -> ConvertFileDialog.newInstance(file).show(childFragmentManager, "")
            file.isMp4() -> actionsFragment.forwardFileSaved(file.file.name, filesSourceManager.getProviderUri(requireContext(), file))
            file.isImage() -> actionsFragment.forwardFileSaved(file.file.name, filesSourceManager.getProviderUri(requireContext(), file))
        }
    }

    override fun onFileLongClick(file: FileModel) {
        if (!hasActiveDownloadsHere) {
            startSelectionMode()
            toggleFileSelection(file)
        }
    }

    /**
     * The popup is told whether this file is the adapter's selected one.
     */
    override fun onMoreClick(fileModel: FileModel, view: View) {
        InfoDialogFragment.showPopupMenu(this, selectedDevice, fileModel, view, this,
                filesAdapter?.isSelectedFile(fileModel) ?: false)
    }

    override fun onActionClick(file: FileModel) {
        openFile(file)
    }

    override fun onShareClick(fileModel: FileModel) {
        actionsFragment.forwardFileSaved(fileModel.file.name, filesSourceManager.getProviderUri(requireContext(), fileModel))
    }

    override fun onItemShare(fileModel: FileModel) = onShareClick(fileModel)

    override fun onItemStopConvert(fileModel: FileModel) {
        actionsFragment.removeFile(fileModel)
    }

    /**
     * Deletion is blocked with a dialog while the connected device has queued downloads.
     */
    override fun onItemDelete(fileModel: FileModel) {
        if (hasActiveDownloadsHere) DialogHelper.showMessage(activity, R.string.FileManager_LeaveAlert_Title, R.string.FileManager_DeleteFilesAlert_Text)
        else
            actionsFragment.deleteFile(fileModel)
    }

    /**
     * The adapter's own instance is looked up by name, so its flags reflect the list's current
     * state; a miss returns early in openFile.
     */
    override fun onItemAction(fileModel: FileModel) {
        openFile(filesAdapter?.findFileByName(fileModel))
    }

    override fun onItemConvert(fileModel: FileModel) {
        ConvertFileDialog.newInstance(fileModel).show(childFragmentManager, "")
    }

    // Removes a queued file, warns while it is being converted, opens a cached copy or loads it otherwise
    @SuppressLint("StringFormatInvalid")
    private fun openFile(model: FileModel?) {
        // Order matters: a queued file is removed from the queue even if it is cached, and a
        // converting file is never opened.
        if (model == null) return
        val isInQueue = StateStore.state.files.contains(model)
        val isCached = model.isCached
        val isConverting = filesAdapter?.isSelectedFile(model) ?: false
        when {
            isInQueue -> StateStore.dispatch(RemoveFileFromQueue(model))
            isConverting -> DialogHelper.showMessage(activity, R.string.General_Alert_Warning,
                    getString(R.string.FileManager_ConvertAlert_ConvertingNow, model.file.name))
            isCached -> actionsFragment.sendFile(model.file.name, filesSourceManager.getFileUri(requireContext(), model))
            else -> actionsFragment.downloadFile(model)
        }
    }

    private fun showCantDeleteLastFolder() {
        DialogHelper.showMessage(activity, R.string.FileManager_CantDeleteLastFolder)
    }

    /**
     * Files are marked while in progress and saved when finished, with or without a file. An
     * in-progress state without a file changes nothing.
     */
    private fun applyConvertingState(state: ConvertingState) = when {
        state.isInProgress && state.convertingFile != null -> markFileDownloaded(state.convertingFile)
        !state.isInProgress && state.convertingFile != null -> saveDownloadedFile(state.convertingFile)
        !state.isInProgress && state.convertingFile == null -> saveDownloadedFile(null)
        else -> Unit
    }

    /**
     * The adapter tracks the converting file, and the leave alert is forced while the conversion
     * runs.
     */
    private fun markFileDownloaded(file: FileModel) {
        filesAdapter?.setSelectedFile(file)
        checkLeaveAlert(true)
    }

    /**
     * After a conversion, the current file is cleared and the alert is recomputed. If the input
     * maps to an MP4 model, the mapping is cached and a notification is shown; the source is then
     * rerouted silently, which reloads the list.
     */
    private fun saveDownloadedFile(inputFile: FileModel?) {
        if (!isAdded) return
        filesAdapter?.clearCurrentFile()
        checkLeaveAlert()
        if (inputFile != null) {
            inputFile.toMp4Model()?.let { model ->
                filesCache.addCachedFile(inputFile, filesSourceManager.getFile(model))
                context?.let { NotificationHelper.showFileConvertedNotification(it, model.file.name, filesSourceManager.getProviderUri(requireContext(), model)) }
            }
            showDisconnectedFromFile()
        }
    }

    /**
     * Same routing as refreshDeviceState, but without a toast.
     */
    fun showDisconnectedFromFile() {
        if (isConnected) updateOwnerState(false) else showDisconnected(false)
    }

    /**
     * The previous loader is always cancelled. Cached entries replace a reload only for the same
     * device with a non-empty cache and active downloads here; for example, the same device with 5
     * cached entries and no queue still reloads.
     */
    private fun applyFilesLoader(fileLoader: AsyncListLoader) {
        filesLoader?.cancel()
        filesLoader = fileLoader
        if (isSameDevice) {
            if (filesCache.getFileEntries().isNotEmpty()) {
                if (filesCache.getFileEntries().isNotEmpty() && hasActiveDownloadsHere) showFiles2(filesCache.getFileEntries())
                else fileLoader.execute()
            } else fileLoader.execute()
        } else fileLoader.execute()
    }

    /**
     * The router is stored before the loader runs, so list callbacks can resolve URIs. The action
     * fragment then gets the router and device, and any open selection is closed.
     */
    private fun applyFilesSourceManager(fileSourceManager: FileSourceRouter) {
        filesSourceManager = fileSourceManager
        applyFilesLoader(fileSourceManager.newFileList(this))
        actionsFragment.initialize(fileSourceManager, selectedDevice)
        actionsFragment.setDevice(device)
        setSelectionMode(false)
    }

    /**
     * Empties the cache, stops the download service and removes the file the adapter marks as
     * converting.
     */
    private fun resetFiles() {
        filesCache.clear()
        activity?.stopService(Intent(context, DownloadService::class.java))
        filesAdapter?.getSelectedFile()?.let { actionsFragment.removeFile(it) }
    }

    private fun startSelectionMode() {
        if (!isSelectionModeActive) setSelectionMode(true)
    }

    /**
     * Closing the mode also triggers onDestroyActionMode, which clears the adapter's selection.
     */
    private fun setSelectionMode(enabled: Boolean) {
        if (enabled) {
            if (actionMode == null) actionMode = baseActivity.startSupportActionMode(actionModeCallback)
        } else actionMode?.let {
            it.finish()
            actionMode = null
        }
    }

    /**
     * Reroutes with a fresh toast; a connected and selected device that became a guest also drops
     * the action fragment's item cache.
     */
    override fun onOwnerModeChanged(newOwnerMode: OwnerMode) {
        messageShown = false
        refreshDeviceState()
        if (DeviceEssentialComparison.isEqual(device, selectedDevice) && device?.session?.ownerMode == OwnerMode.GUEST) actionsFragment.clearItemCache()
    }

    /**
     * Asks only for the missing storage permissions, with request code 1007; denial sends the user
     * to the main screen with a message.
     */
    private fun requestStoragePermission() {
        val permissions = arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        if (!EasyPermissions.hasPermissions(requireContext(), *permissions)) {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.Android_Permission_Read_Files),
                    1007, *permissions)
        }
    }

    /**
     * Any earlier receiver is unregistered first, so repeated onStart calls do not stack
     * receivers. The file and percentage from each update are handed to the adapter for the
     * selected device's queue.
     */
    private fun registerDownloadProgressReceiver() {
        downloadProgressReceiver?.let {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(it)
        }
        downloadProgressReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent != null) {
                    val file = intent.getParcelableExtra<Parcelable>("key file") as FileModel
                    val progress = intent.getIntExtra("key progress", 0)
                    if (isQueueForSelectedDevice) filesAdapter?.setFileProgressListener(Pair(file, progress))
                }
            }
        }
        val intentFilter = IntentFilter("downloading file update")
        val broadcastManager = LocalBroadcastManager.getInstance(requireContext())
        broadcastManager.registerReceiver(downloadProgressReceiver!!, intentFilter)
    }

    /**
     * Completed files are added to the cache and their row is updated, whichever device is
     * selected.
     */
    private fun registerDownloadCompleteReceiver() {
        downloadCompleteReceiver?.let {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(it)
        }
        downloadCompleteReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent != null) {
                    val fileModel = intent.getParcelableExtra<Parcelable>("key file") as FileModel
                    filesCache.addFile(fileModel)
                    filesAdapter?.updateFile(fileModel)
                }
            }
        }
        val intentFilter = IntentFilter("downloading file complete")
        val broadcastManager = LocalBroadcastManager.getInstance(requireContext())
        broadcastManager.registerReceiver(downloadCompleteReceiver!!, intentFilter)
    }

    /**
     * Permissions, receivers and the leave alert are set up first. The store subscription is
     * replaced last, and applyFilesQueue then receives the queue states.
     */
    override fun onStart() {
        super.onStart()
        requestStoragePermission()
        registerDownloadProgressReceiver()
        registerDownloadCompleteReceiver()
        checkLeaveAlert()
        // Any earlier subscription is removed; the returned unsubscribe function is called in onDestroy.
        if (::removeListener.isInitialized) removeListener()
        removeListener = StateStore.subscribe {
            applyFilesQueue(it)
        }
    }

    /**
     * Selection mode never survives the fragment leaving the screen.
     */
    override fun onStop() {
        super.onStop()
        setSelectionMode(false)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {}

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        navigator.navigateToMainWithMessage(R.string.General_Alert_Warning, R.string.Android_Permission_Write_Files_Forbidden)
    }

    /**
     * Results are forwarded to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun getLayoutResId(): Int = R.layout.fragment_files_manager

    override fun getScreenName(): String = "FilesManager_open"

    /**
     * The child-fragment tag and the saved-state key for the filtration.
     */
    companion object {
        private const val ACTION_FRAGMENT_TAG = "tag_actions_fragment"
        private const val KEY_FILTRATION = "key_filtration"
    }
}
