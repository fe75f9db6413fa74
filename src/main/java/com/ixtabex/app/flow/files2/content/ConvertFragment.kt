/*
 * Runs the conversion, deletion and download actions for selected files, with the dialogs that
 * gate them. Conversion goes through the context's yukonSession. convertFile checks the session
 * state and the battery reading taken in onResume, then does one of three things: starts the
 * conversion, asks whether to replace the running one, or warns about low battery. A file that
 * waits on a dialog is kept in pendingFile until onConfirm, onAcknowledged or onCancel settles it.
 * Deletion goes through handleSelection and then a FileScanLoader behind a ProgressDialog2, whose
 * progress and outcome arrive through ConvertCallback. Call initialize before deleting or
 * converting, and onResume must run before onPause.
 */
package com.ixtabex.app.flow.files2.content

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Handler
import androidx.fragment.app.Fragment
import com.ixtabex.app.R
import com.ixtabex.app.dialog.ConfirmCallback
import com.ixtabex.app.dialog.ConfirmDialog
import com.ixtabex.app.dialog.DialogInitData
import com.ixtabex.app.dialog.InfoCallback
import com.ixtabex.app.dialog.InfoDialog
import com.ixtabex.app.dialog.ProgressDialog2
import com.ixtabex.app.dialogs.DeleteConfirmDialog
import com.ixtabex.app.flow.device.api2.Device
import com.ixtabex.app.flow.device.api2.DeviceEssential
import com.ixtabex.app.flow.device.api2.DeviceHelper
import com.ixtabex.app.flow.files2.content.adapter.FileModel
import com.ixtabex.app.flow.files2.content.adapter.FileSelection
import com.ixtabex.app.flow.files2.content.filtration.FileOrigin
import com.ixtabex.app.flow.files2.foundation.AddFilesToQueue
import com.ixtabex.app.flow.files2.foundation.DownloadService
import com.ixtabex.app.flow.files2.foundation.ResetConvertAction
import com.ixtabex.app.flow.files2.foundation.SetConvertStarted
import com.ixtabex.app.flow.files2.foundation.SetConvertStopped
import com.ixtabex.app.flow.files2.foundation.StateStore
import com.ixtabex.app.flow.files2.foundation.allFiles
import com.ixtabex.app.flow.files2.foundation.containsFile
import com.ixtabex.app.flow.files2.foundation.toMp4Model
import com.ixtabex.app.flow.files2.foundation.toTempMp4Model
import com.ixtabex.app.util.DialogHelper
import com.ixtabex.app.util.FfmpegWrapper
import com.ixtabex.app.util.IteratorConcat
import com.ixtabex.app.util.extensions.yukonSession
import com.ixtabex.app.util.extensions.setKeepScreenOn

class ConvertFragment : Fragment(),
        ProgressDialog2.ProgressCallback,
        ConfirmCallback,
        DeleteConfirmDialog.DeleteListener, InfoCallback {

    /**
     * One listener shared by every scan task that confirmDelete starts; it feeds progressDialog
     * and frees the convertTask slot when a task ends.
     */
    private val callback = ConvertCallback()
    /**
     * A percentage at or below this value makes convertFile warn before converting: a reading of
     * 31 converts at once, a reading of 30 shows the alert.
     */
    private val lowBatteryThreshold: Int = 30
    /**
     * When this is null, startDownload returns without queuing anything.
     */
    private var device: Device? = null

    /**
     * Set by initialize; confirmDelete dereferences it with !!, so a deletion before initialize
     * throws.
     */
    private var sourceManager: FileSourceRouter? = null
    /**
     * Sticky battery broadcast fetched in onResume; if it is null, convertFile converts without
     * any battery check.
     */
    private var batteryIntent: Intent? = null
    /**
     * At most one scan task at a time: showProgress ignores new tasks while this is set, and it is
     * cleared by releaseConvertTask or by ConvertCallback when the task finishes.
     */
    private var convertTask: AsyncFileLoader? = null
    /**
     * Created in onResume and cancelled in onPause; forwardFileSaved does nothing while it is
     * null.
     */
    private var batteryMonitor: ShareLauncher? = null
    private var itemCache: HashMap<Any?, Any>? = null
    /**
     * Assigned before the task executes, so the progress handlers can dereference it.
     */
    private var progressDialog: ProgressDialog2? = null
    /**
     * Passed to LocalFileStore.create each time a store is built for converting or removing files.
     */
    private var essential: DeviceEssential? = null
    /**
     * File waiting on an answer, from either the low-battery alert or the
     * replace-running-conversion prompt; each dialog callback clears it.
     */
    private var pendingFile: FileModel? = null
    /**
     * Selection held while DeleteConfirmDialog asks about stopping the running conversion;
     * onDeleteConfirmed consumes it.
     */
    private var pendingRemoval: ConvertRemoveCandidates? = null

    /**
     * Bundles a deferred deletion so it can be replayed once the user agrees to stop the current
     * conversion.
     */
    data class ConvertRemoveCandidates(
            val checkedItems: FileSelection,
            val fileOrigin: FileOrigin,
    )

    /**
     * Must run before deletion or local conversion, which read these fields.
     */
    fun initialize(sourceManger: FileSourceRouter, essential: DeviceEssential) {
        this.sourceManager = sourceManger
        this.essential = essential
    }

    /**
     * Cancels the monitor with !!, so this relies on onResume having created it; any scan task is
     * also cancelled and its dialog dismissed.
     */
    override fun onPause() {
        this.batteryMonitor!!.cancel()
        this.batteryMonitor = null
        this.releaseConvertTask()
        super.onPause()
    }

    /**
     * A null selection is ignored; otherwise the dialog gets the selection and is shown on the
     * parent's fragment manager.
     */
    fun showDeleteConfirmation(checkedItems: FileSelection?) {
        if (checkedItems == null) return
        val deleteConfirmationDialogFragment = DeleteConfirmationDialogFragment()
        deleteConfirmationDialogFragment.setCheckedItems(checkedItems)
        deleteConfirmationDialogFragment.show(this.parentFragmentManager, null)
    }

    /**
     * The session writes into the store's model file for this source and reports to a
     * ConvertResultCallback; the start is published only after convert has been called.
     */
    private fun convertLocally(file: FileModel, context: Context) {
        val store = LocalFileStore.create(context, this.essential)
        val session = context.yukonSession
        val modelFile = store.getModelFile(file)
        session.convert(file, modelFile, this.createCallback(store, file))
        StateStore.dispatch(SetConvertStarted(file))
    }

    private fun createCallback(store: LocalFileStore, file: FileModel): FfmpegWrapper.ConversionListener {
        return ConvertResultCallback(store, file)
    }

    fun setDevice(device: Device?) {
        this.device = device
    }

    fun deleteFile(file: FileModel) {
        this.showDeleteConfirmation(FileSelection.createForFile(file))
    }

    /**
     * When the session already holds a file, marks it as started again and swaps in a fresh
     * ConvertResultCallback, so the outcome of that conversion is handled through this fragment's
     * store; with no context or session file nothing happens.
     */
    fun startConversion() {
        val context = this.context
        val session: FfmpegWrapper? = context?.yukonSession
        val file = session?.fileModel
        if (session != null && file != null) {
            StateStore.dispatch(SetConvertStarted(file))
            val store = LocalFileStore.create(this.context, this.essential)
            session.setListener(this.createCallback(store, file))
        }
    }

    /**
     * Evaluates to null and does nothing between onPause and onResume.
     */
    fun forwardFileSaved(fileName: String, fileUri: Uri) = this.batteryMonitor?.shareOrWarn(fileName, fileUri)

    /**
     * Passing checkBattery as false skips the low-battery alert, which is how onAcknowledged
     * proceeds after the user has seen it.
     */
    fun convertFile(fileModel: FileModel, checkBattery: Boolean = true) {
        val context = this.context ?: return
        if (
                context.yukonSession.ready && !context.yukonSession.converting
        ) {
            // The battery intent is the sticky broadcast captured in onResume, so this is a reading from
            // that moment, not a live one.
            val batteryStatusIntent: Intent? = this.batteryIntent
            // Example: a level of 25 on a scale of 100 gives 0.25 * 100 = 25, which is at or below
            // the threshold.
            val batteryPercentage = if (
                    batteryStatusIntent != null
            ) {
                (batteryStatusIntent.getIntExtra("level", -1) / batteryStatusIntent.getIntExtra("scale", -1).toFloat() * 100.0f).toInt()
            } else {
                null
            }

            if (batteryPercentage != null && batteryPercentage > this.lowBatteryThreshold) {
                convertLocally(fileModel, context)
                return
            }

            // With the check on, a low reading stores the file and shows the alert; onAcknowledged
            // later converts it with checkBattery false.
            if (batteryPercentage != null && batteryPercentage <= this.lowBatteryThreshold && checkBattery) {
                this.pendingFile = fileModel
                this.showLowBatteryAlert(batteryPercentage)
                return
            }

            // Reached when there is no battery reading, or when the check is turned off.
            convertLocally(fileModel, context)
            return
        }

        if (
                context.yukonSession.ready && context.yukonSession.converting
        ) {
            // Held until the user answers. onConfirm replaces the running conversion and onCancel
            // drops it.
            this.pendingFile = fileModel
            val title = this.getString(R.string.General_Alert_Warning)
            val modelFile = context.yukonSession.fileModel
            // Falls back to an empty name when the session has no file.
            val message = this.getString(R.string.FileManager_ConvertAlert_ConvertAlreadyStarted, modelFile?.file?.name ?: "")
            val yButton = this.getString(R.string.General_Alert_Ok)
            val nButton = this.getString(R.string.General_Alert_Cancel)
            val initData = DialogInitData(title, message, yButton, nButton)
            val dialog = ConfirmDialog.newInstance(initData)
            dialog.show(this.childFragmentManager, "")
            return
        }

        // A session that is not ready only gets a message; the file is not kept.
        if (!context.yukonSession.ready) {
            DialogHelper.showMessage(this.requireActivity(), R.string.General_Alert_Warning, R.string.FileManager_ConvertAlert_ConvertNotPossible)
        }
    }

    fun downloadFile(fileModel: FileModel) {
        this.startDownload(FileSelection.createForFile(fileModel))
    }

    private fun showLowBatteryAlert(level: Int) {
        val title = this.getString(R.string.FileManager_ConvertAlert_LowBattery_Title, level)
        val message = this.getString(R.string.FileManager_ConvertAlert_LowBattery_Text)
        val buttonText = this.getString(R.string.General_Alert_Ok)
        val d = DialogInitData(title, message, buttonText)
        val dialog = InfoDialog.newInstance(d)
        dialog.show(this.childFragmentManager, "")
    }

    private fun filterConvertible(checkedItems: FileSelection): FileSelection {
        if (this.device?.let { DeviceHelper.isBpnvDevice(it) } == true) return checkedItems
        val files = this.collectFiles(checkedItems)
        while (files?.hasNext() == true) {
            val candidate = files.next()
            val name = candidate.file.name
            // the replaced name is not used; the selection is returned unchanged
            name.replace("mp4", "avi")
        }
        return checkedItems
    }

    fun sendFile(fileName: String, fileUri: Uri) {
        FileOpener.open(this.requireActivity(), fileName, fileUri)
    }

    /**
     * A second task that arrives while one is running is dropped without executing. The screen
     * stays on until dismissConvertDialog turns it off.
     */
    private fun showProgress(task: AsyncFileLoader, titleRes: Int) {
        if (this.convertTask != null) return
        this.convertTask = task
        val initData = DialogInitData(this.getString(titleRes), null, null, null)
        val dialog = ProgressDialog2.newInstance(initData)
        this.progressDialog = dialog
        dialog.show(this.childFragmentManager, "")
        this.setKeepScreenOn(true)
        this.convertTask!!.execute()
    }

    /**
     * Can be called with no task running; it then only dismisses any leftover dialog.
     */
    fun releaseConvertTask() {
        if (this.convertTask != null) {
            this.convertTask!!.cancel()
            this.convertTask = null
        }

        this.dismissConvertDialog()
    }

    /**
     * Runs a FileScanLoader over the selection with the shared callback, under the delete title.
     */
    private fun confirmDelete(checkedItems: FileSelection, fileOrigin: FileOrigin) {
        this.filterConvertible(checkedItems)
        val task = FileScanLoader(this.callback, checkedItems, this.sourceManager!!, fileOrigin)
        this.showProgress(task, R.string.FileManager_DeleteAlert_Title)
    }

    /**
     * Declining discards the waiting file; any conversion already running continues.
     */
    override fun onCancel() {
        this.pendingFile = null
    }

    /**
     * Posted by onConfirm so that convertFile runs for the waiting file after a delay, once
     * removeFile has reset the session.
     */
    private class DelayedRefreshTask(
            private val file: FileModel,
            private val ctx: ConvertFragment,
    ) : Runnable {
        override fun run() {
            this.ctx.convertFile(this.file)
        }
    }

    /**
     * Stops and clears the current conversion first, then replays the stored deletion if there is
     * one; pendingRemoval is cleared either way.
     */
    override fun onDeleteConfirmed(file: FileModel) {
        this.removeFile(file)
        val candidates = this.pendingRemoval
        if (candidates != null) {
            this.confirmDelete(candidates.checkedItems, candidates.fileOrigin)
        }
        this.pendingRemoval = null
    }

    /**
     * Assumes a task exists, since the progress dialog is only shown from showProgress.
     */
    override fun onProgressCancel() {
        this.convertTask!!.cancel()
    }

    /**
     * Accepting the replace prompt removes the current file's temporary output and resets the
     * session, marks the waiting file as started, then re-enters convertFile after the delay,
     * where the battery is checked again.
     */
    override fun onConfirm(buttonText: String?) {
        val context: Context? = this.context
        val session: FfmpegWrapper? = context?.yukonSession;
        val current: FileModel? = session?.fileModel
        if (current != null) {
            this.removeFile(current)
        }
        val pending = this.pendingFile;
        if (pending != null) {
            StateStore.dispatch(SetConvertStarted(pending))
            Handler().postDelayed(DelayedRefreshTask(pending, this), 0x7D0)
        }

        this.pendingFile = null
    }

    /**
     * Deletes the temporary MP4 if one can be derived from the file, resets the session and
     * publishes a reset; the source file itself is kept.
     */
    fun removeFile(fileModel: FileModel) {
        fileModel.toTempMp4Model()?.let { LocalFileStore.create(this.context, this.essential).deleteModelFile(it) }
        this.context?.yukonSession?.reset()
        StateStore.dispatch(ResetConvertAction())
    }

    /**
     * Converts the waiting file with checkBattery false, so the low-battery alert is not shown
     * again.
     */
    override fun onAcknowledged() {
        val pending = this.pendingFile;
        if (pending != null) {
            StateStore.dispatch(SetConvertStarted(pending))
            this.convertFile(pending, false)
            this.pendingFile = null
        }
    }

    /**
     * Shared parts for the scan-task listeners; the progress handlers use progressDialog with !!,
     * which showProgress sets before the task runs.
     */
    private abstract inner class ConvertCallbackBase : AsyncFileLoader.FileTaskListener {
        /**
         * Clears both the dialog and the task slot, so showProgress will accept the next task.
         */
        protected fun resetConvertTask() {
            this@ConvertFragment.dismissConvertDialog()
            this@ConvertFragment.convertTask = null
        }

        protected fun showErrorAlert(titleRes: Int, bodyRes: Int) {
            this.resetConvertTask()
            DialogHelper.showMessage(this@ConvertFragment.requireActivity(), titleRes, bodyRes)
        }

        override fun onNameProgress(name: String) {
            this@ConvertFragment.progressDialog!!.setMessage(name)
        }

        override fun onIndexProgress(index: Int) {
            this@ConvertFragment.progressDialog!!.setProgress(index)
        }
    }

    /**
     * Failure and cancellation end in an alert; success asks the parent FilesManagerFragment to
     * show its disconnected-from-file state.
     */
    private inner class ConvertCallback : ConvertCallbackBase() {
        override fun onFailed() {
            showErrorAlert(R.string.FileManager_DeleteAlert_Title, R.string.FileManager_DownloadAlert_ErrorMessage_Generic)
        }

        override fun onSucceeded() {
            resetConvertTask()
            this@ConvertFragment.requireFilesManager().showDisconnectedFromFile()
        }

        override fun onCanceled() {
            showErrorAlert(R.string.FileManager_DeleteAlert_Title, R.string.FileManager_Alert_Canceled)
        }
    }

    /**
     * Listener given to the session for one file. On error it deletes the temporary MP4 and resets
     * state; on success it deletes the source file and renames the temporary MP4 to the final MP4
     * name, then publishes the stop.
     */
    private class ConvertResultCallback(
            private val fileStore: LocalFileStore,
            private val model: FileModel,
    ) : FfmpegWrapper.ConversionListener {
        override fun onError(result: String) {
            this.fileStore.deleteModelFile(this.model.toTempMp4Model())
            StateStore.dispatch(ResetConvertAction())
        }

        override fun onSuccess() {
            this.fileStore.deleteModelFile(this.model)
            this.fileStore.renameFile(this.model.toTempMp4Model(), this.model.toMp4Model())
            StateStore.dispatch(SetConvertStopped(this.model))
        }
    }

    /**
     * Chains the files of every checked folder in order, then every checkedFiles entry, and
     * returns null when nothing is selected. For example, two folders and one entry give folder
     * 0's files, then folder 1's, then the entry's.
     */
    private fun collectFiles(selection: FileSelection): Iterator<FileModel>? {
        var result: Iterator<FileModel>? = if (!selection.checkedFolders.isEmpty()) {
            selection.checkedFolders[0].files.iterator()
        } else {
            null
        }

        // Starts at 1 because folder 0 already seeded the result.
        for (index in 1 until selection.checkedFolders.size) {
            val folderIterator = selection.checkedFolders[index].files.iterator()
            result = IteratorConcat.concat(result, folderIterator)
        }

        for (entry in selection.checkedFiles.values) {
            val fileIterator = entry.iterator()
            result = if (result == null) {
                fileIterator
            } else {
                IteratorConcat.concat(result, fileIterator)
            }
        }

        return result
    }

    /**
     * Queues every selected file, folder contents included, tagged with the device sku (empty if
     * the device has none), then starts DownloadService.
     */
    fun startDownload(checkedItems: FileSelection?) {
        if (this.device == null || checkedItems == null) return
        val files = checkedItems.allFiles(withFolders = true)
        val sku = this.device?.sku ?: ""
        StateStore.dispatch(AddFilesToQueue(files, sku))
        val context = this.context
        context?.startService(Intent(this.context, DownloadService::class.java))
    }

    fun handleSelection(checkedItems: FileSelection, fileOrigin: FileOrigin) {
        // NONE leaves nothing to act on.
        if (fileOrigin == FileOrigin.NONE) return
        val context: Context? = this.context
        val session: FfmpegWrapper? = context?.yukonSession;
        val current: FileModel? = session?.fileModel
        // Only a non-remote selection that includes the file being converted needs the extra
        // prompt; every other selection goes straight to deletion.
        if (current != null && checkedItems.containsFile(current) && fileOrigin != FileOrigin.REMOTE) {
            this.pendingRemoval = ConvertRemoveCandidates(checkedItems, fileOrigin)
            DeleteConfirmDialog.newInstance(current)
                    .show(this.childFragmentManager, "")
        } else {
            this.confirmDelete(checkedItems, fileOrigin)
        }
    }

    /**
     * Does nothing once the dialog is gone, so releaseConvertTask and the callbacks can both call
     * it.
     */
    private fun dismissConvertDialog() {
        if (this.progressDialog != null) {
            this.progressDialog!!.dismiss()
            this.setKeepScreenOn(false)
            this.progressDialog = null
        }
    }

    private fun requireFilesManager(): FilesManagerFragment {
        // Throws if the parent is missing or is of another type.
        val parent = this.parentFragment as FilesManagerFragment
        return parent
    }

    override fun onResume() {
        super.onResume()
        this.batteryMonitor = ShareLauncher(this.requireActivity())
        val filter = IntentFilter("android.intent.action.BATTERY_CHANGED")
        val context = this.context
        // With a null receiver, registerReceiver returns the current sticky battery intent without
        // registering anything, so onPause has nothing to unregister.
        this.batteryIntent = context?.registerReceiver(null, filter)
    }

    fun clearItemCache() {
        this.itemCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        this.clearItemCache()
    }
}
