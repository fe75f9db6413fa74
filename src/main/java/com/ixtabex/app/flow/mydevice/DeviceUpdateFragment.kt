/*
 * Drives a device firmware update in two stages: downloading the update file, then sending it to
 * the device. Each stage shows a non-cancelable horizontal progress dialog and keeps the screen
 * on. setEssential asks UpdateManager for the device's status and starts whichever stage applies.
 * Download events arrive through downloadListener and upload events through updateCallback; most
 * endings dismiss the dialog, show an alert and ask the enclosing DeviceDetailsFragment to
 * refresh. The four nullable fields hold the one running job and are reset together by clearState.
 */
package com.ixtabex.app.flow.mydevice

import android.app.ProgressDialog
import android.content.DialogInterface
import androidx.fragment.app.Fragment
import com.ixtabex.app.R
import com.ixtabex.app.rating.RatingReasonAuto
import com.ixtabex.app.flow.device.api2.Device
import com.ixtabex.app.flow.device.api2.DeviceEssential
import com.ixtabex.app.flow.device.api2.FirmwareUpdater
import com.ixtabex.app.flow.device.api2.network.isPowered
import com.ixtabex.app.flow.firmwares.UpdateManager
import com.ixtabex.app.flow.firmwares.statuses.UpdateDownloadedStatus
import com.ixtabex.app.flow.firmwares.statuses.UpdateExistsStatus
import com.ixtabex.app.flow.updating.DownloadUpdateProcess
import com.ixtabex.app.flow.viewfinder.parameter.SkuCatalog
import com.ixtabex.app.util.DialogHelper
import com.ixtabex.app.util.extensions.appComponent
import com.ixtabex.app.util.extensions.deviceComponent
import com.ixtabex.app.util.extensions.setKeepScreenOn
import com.ixtabex.app.util.AppLogger

class DeviceUpdateFragment : Fragment() {
    /**
     * Non-null while an upload runs; startUpload uses it as a guard against starting a second one.
     */
    private var firmwareUpdater: FirmwareUpdater? = null
    /**
     * Non-null while a download runs; startDownload checks it, and cancelUpdate cancels it in
     * preference to the updater.
     */
    private var downloadProcess: DownloadUpdateProcess? = null
    private var progressDialog: ProgressDialog? = null
    /**
     * The device being updated; read by UpdateManager calls and device-name lookups until a job
     * ends.
     */
    private var deviceEssential: DeviceEssential? = null

    private val updateCallback = object : FirmwareUpdater.UpdateCallback {
        override fun onProgress(percent: Int) {
            progressDialog?.progress = percent
        }

        override fun onDeviceUpdated() {
            // Reported before dismissWithAlert, whose clearState nulls deviceEssential, so the
            // manager still receives the device.
            UpdateManager.getInstance(context).onFirmwareUploaded(deviceEssential)
            dismissWithAlert(
                R.string.DeviceDetails_UploadSuccessAlert_Title,
                R.string.DeviceDetails_UploadSuccessAlert_Message
            )
            // Runs after the fields are cleared, so the details screen is refreshed once the job
            // has ended.
            refreshDetails()
            this@DeviceUpdateFragment.context?.deviceComponent?.markReady(
                RatingReasonAuto()
            )
        }

        // Same sequence as onDeviceUpdated, with the send-success wording.
        override fun onFirmwareSent() {
            UpdateManager.getInstance(context).onFirmwareUploaded(deviceEssential)
            dismissWithAlert(
                R.string.DeviceDetails_SendSuccessAlert_Title,
                R.string.DeviceDetails_SendSuccessAlert_Message
            )
            refreshDetails()
            this@DeviceUpdateFragment.context?.deviceComponent?.markReady(
                RatingReasonAuto()
            )
        }

        // A cancelled upload ends the same way as an aborted one, with the failure alert.
        override fun onCanceled() {
            onAborted()
        }

        override fun onAborted() {
            dismissWithAlert(
                R.string.DeviceDetails_UploadFailedAlert_Title,
                R.string.DeviceDetails_UploadFailedAlert_Message
            )
        }
    }

    private val downloadListener = object : DownloadUpdateProcess.DownloadListener {
        override fun onCrcCheckStarted() {
            // The CRC check reports no percentage, so the bar turns indeterminate and the null
            // format removes its percent label.
            progressDialog!!.isIndeterminate = true
            progressDialog!!.setProgressPercentFormat(null)
        }

        override fun onDataReceived(percent: Int) {
            progressDialog!!.progress = percent
            AppLogger.YKN.debug("Percent got = $percent")
        }

        override fun onSuccess() {
            // Fields are cleared by hand here instead of through clearState, because
            // deviceEssential is still needed for the name lookup below.
            downloadProcess = null
            progressDialog!!.dismiss()
            progressDialog = null
            setKeepScreenOn(false)
            // The completion alert appears only when the details screen has no device selected.
            if (!isDeviceSelected()) {
                val deviceName = this@DeviceUpdateFragment.context?.appComponent
                    ?.findDevice(deviceEssential?.sku)?.deviceName
                // The prefix, name and postfix are joined by single spaces; when no name is found,
                // an empty string stands in and two spaces meet.
                val message = String.format(
                    "%s %s %s",
                    getString(R.string.DeviceDetails_DownloadingCompletedAlert_MessagePrefix),
                    deviceName ?: "",
                    getString(R.string.DeviceDetails_DownloadingCompletedAlert_MessagePostfix)
                )
                DialogHelper.showMessage(
                    activity,
                    R.string.DeviceDetails_DownloadingCompletedAlert_Title,
                    message
                )
            }
            // Cleared only after the lookup above has used it.
            deviceEssential = null
            refreshDetails()
        }

        override fun onCheckError() {
            dismissWithAlert(
                R.string.DeviceDetails_DownloadingErrorAlert_Title,
                R.string.DeviceDetails_DownloadingErrorAlert_CRCMessage
            )
        }

        override fun onCanceled() {
            // Title 0 is passed, so the alert carries only the cancel message.
            showAlert(0, R.string.DeviceDetails_Downloading_CancelMessage)
        }

        override fun onDownloadError() {
            // Forgets the device's update before dismissWithAlert clears deviceEssential, which is
            // still needed for the forget call.
            forgetAndRefresh()
            dismissWithAlert(
                R.string.DeviceDetails_DownloadingErrorAlert_Title,
                R.string.DeviceDetails_DownloadingErrorAlert_CommonMessage
            )
        }
    }

    /**
     * Any running job is cancelled and the fields are reset when the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancelUpdate()
    }

    /**
     * Called from setEssential when a downloaded update cannot be sent because the device does not
     * report power.
     */
    private fun showLowBatteryWarning(sku: String?) {
        val message = when {
            // Dual-lens devices get the outer-battery wording. Every branch uses the same 40%
            // threshold.
            sku != null && SkuCatalog.isDualSku(sku) ->
                getString(R.string.DeviceDetails_UpdateLowBattery_OuterBattery, "40%")
            else ->
                getString(R.string.DeviceDetails_UpdateLowBattery, "40%")
        }
        DialogHelper.showMessage(activity, R.string.General_Alert_Warning, message)
    }

    private fun forgetAndRefresh() {
        UpdateManager.getInstance(context).forget(deviceEssential)
        refreshDetails()
    }

    /**
     * Releases the screen-on flag and clears the fields of the current update.
     */
    private fun clearState() {
        setKeepScreenOn(false)
        firmwareUpdater = null
        downloadProcess = null
        progressDialog = null
        deviceEssential = null
    }

    /**
     * Looks for the details fragment in the host activity, then the parent fragment, then the
     * first match in the fragment manager; false when none is found.
     */
    private fun isDeviceSelected(): Boolean {
        return when (val fragment = (if ((activity as Any?) is DeviceDetailsFragment) activity else (when {
            parentFragment is DeviceDetailsFragment -> parentFragment
            else -> fragmentManager?.fragments?.firstOrNull { f -> f is DeviceDetailsFragment }
        })) as? DeviceDetailsFragment) {
            else -> fragment?.hasDevice() ?: false
        }
    }

    /**
     * Base for both dialogs: back presses and outside taps cannot close them, and the null number
     * format hides the current/max count.
     */
    private fun createProgressDialog(): ProgressDialog {
        return ProgressDialog(context, R.style.MyDialogTheme).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            setProgressNumberFormat(null)
        }
    }

    /**
     * A running download wins: its process is cancelled and its dialog dismissed, and the updater
     * is cancelled only when no download exists; clearState runs in either case.
     */
    private fun cancelUpdate() {
        downloadProcess?.apply {
            cancel()
            progressDialog?.dismiss()
        } ?: firmwareUpdater?.cancel()
        clearState()
    }

    /**
     * Uses the same three-step lookup as isDeviceSelected, and does nothing when no details
     * fragment is found.
     */
    private fun refreshDetails() {
        when (val fragment = (if ((activity as Any?) is DeviceDetailsFragment) activity else (when {
            parentFragment is DeviceDetailsFragment -> parentFragment
            else -> fragmentManager?.fragments?.firstOrNull { f -> f is DeviceDetailsFragment }
        })) as? DeviceDetailsFragment) {
            else -> fragment?.refreshDetails()
        }
    }

    /**
     * Acts only when an updater is set, so it has no effect on a download; the dialog is not
     * dismissed here.
     */
    fun stopUpdate() {
        firmwareUpdater?.apply {
            cancel()
            clearState()
        }
    }

    /**
     * The dialog is dismissed before clearState drops the reference to it.
     */
    private fun dismissWithAlert(title: Int, message: Int) {
        progressDialog?.dismiss()
        showAlert(title, message)
        clearState()
    }

    private fun showAlert(title: Int, message: Int) {
        DialogHelper.showMessage(activity, title, message)
    }

    /**
     * For example, an UpdateExistsStatus starts a download. An UpdateDownloadedStatus on a powered
     * Device starts the upload, while the same status otherwise shows the low-battery warning. Any
     * other status only stores the essential.
     */
    fun setEssential(essential: DeviceEssential) {
        deviceEssential = essential
        val manager = UpdateManager.getInstance(context)
        val status = manager.getStatusOf(essential)
        if (status is UpdateExistsStatus) {
            startDownload(manager, essential, status)
        } else if (status is UpdateDownloadedStatus) {
            // A non-Device essential or a missing session or params yields null, which fails the
            // == true test and leads to the warning.
            if ((essential as? Device)?.session?.params?.let { isPowered(it) } == true) {
                startUpload(essential, status)
            } else {
                showLowBatteryWarning(essential.sku)
            }
        }
    }

    private fun startDownload(
        manager: UpdateManager,
        essential: DeviceEssential,
        status: UpdateExistsStatus
    ) {
        // A second call while a download is running is ignored.
        if (downloadProcess == null) {
            downloadProcess =
                manager.startDownloadUpdateProcess(essential, context, downloadListener)
            progressDialog = createDownloadDialog(status).apply { show() }
            setKeepScreenOn(true)
        }
    }

    private fun startUpload(essential: DeviceEssential, status: UpdateDownloadedStatus) {
        // requireParentFragment throws if this fragment has no parent, so the upload assumes it is
        // nested.
        InstallSoftwareDialog.dismiss(requireParentFragment())
        if (firmwareUpdater == null) {
            firmwareUpdater = (essential as Device).firmwareUpdater
            // Returns without a dialog when the device has no updater, leaving the field null.
            val updater = firmwareUpdater ?: return
            // An updater that is already running is not restarted, and no dialog is shown for it.
            if (!updater.isRunning) {
                val updateFile = UpdateManager.getUpdateFileFor(
                    context,
                    essential,
                    status.softwareVersion
                )
                // The file is located by device and downloaded version, then handed to the updater
                // as an absolute path.
                updater.start(updateFile.absolutePath, updateCallback)
                progressDialog = createUploadDialog(status).apply { show() }
                setKeepScreenOn(true)
            }
        }
    }

    private fun createUploadDialog(status: UpdateDownloadedStatus): ProgressDialog {
        return createProgressDialog().apply {
            // The title reads as the localized prefix, a space, then the version being sent.
            setTitle(getString(R.string.DeviceDetails_UploadAlert_TitlePrefix) + " " + status.softwareVersion)
            setMessage(getString(R.string.DeviceDetails_UploadAlert_Message))
        }
    }

    private fun createDownloadDialog(status: UpdateExistsStatus): ProgressDialog {
        // Holds the looked-up device; its name is appended below, and a failed lookup appends the
        // text "null".
        val deviceName = this@DeviceUpdateFragment.context?.appComponent
            ?.findDevice(deviceEssential?.sku)
        return createProgressDialog().apply {
            setTitle(R.string.DeviceDetails_DownloadingAlert_Title)
            // The message reads as software label, ": ", new version, size in parentheses, " for
            // ", device name, ". ", then the new-features text.
            setMessage(
                StringBuilder().append(getString(R.string.DeviceDetails_DownloadingAlert_Software))
                    .append(": ")
                    .append(status.newVersion)
                    .append(" (")
                    .append(status.getPrettySize())
                    .append(") for ")
                    .append(deviceName?.deviceName)
                    .append(". ")
                    .append(getString(R.string.DeviceDetails_DownloadingAlert_NewFeatures))
                    .toString()
            )
            // The button is added without a listener; the real handler is attached on show, when
            // getButton can return it, so a click runs cancelUpdate.
            setButton(
                DialogInterface.BUTTON_POSITIVE,
                getString(R.string.DeviceDetails_DownloadingAlert_Cancel),
                null as DialogInterface.OnClickListener?
            )
            setOnShowListener {
                (getButton(DialogInterface.BUTTON_POSITIVE)).setOnClickListener {
                    cancelUpdate()
                }
            }
        }
    }
}
