/*
 * Downloads queued files one at a time from a connected device into local storage. It takes the
 * head of StateStore's file list and fetches it on a background thread, broadcasting percent
 * progress. Back on the main thread it dispatches the outcome (downloaded, removed, or moved to
 * the bottom), then loops until the list is empty. Device callbacks create the downloader or stop
 * the service. A StateStore subscription raises the cancel flag, which the downloader polls
 * through isCancelled.
 */
package com.ixtabex.app.flow.files2.foundation

import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ixtabex.app.base.DeviceAwareness
import com.ixtabex.app.flow.device.api2.Device
import com.ixtabex.app.flow.device.api2.DeviceFileSystem
import com.ixtabex.app.flow.files2.content.LocalFileStore
import com.ixtabex.app.flow.files2.content.StreamUtils
import com.ixtabex.app.flow.files2.content.adapter.FileModel
import com.ixtabex.app.util.AppLogger
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class DownloadService : Service(), DeviceAwareness.DeviceAwarenessCallback,
    DeviceFileSystem.CancelCheck {

    /**
     * Volatile because the main thread writes it while the background download reads it through
     * isCancelled.
     */
    @Volatile
    private var cancelled: Boolean = false
    /**
     * Set when the running file leaves the queue, so a failed download then removes the file
     * instead of requeuing it.
     */
    private var alreadyDownloaded: Boolean = false
    /**
     * Once true, the loop starts no further files, after a disconnect or onDestroy.
     */
    private var finished: Boolean = false
    private lateinit var removeListener: () -> Unit

    private lateinit var deviceAwareness: DeviceAwareness
    private var currentFile: FileModel? = null
    private var downloader: LocalFileStore? = null
    private val logTag = "YKN_DownloadService"

    override fun onConnected() {
        val device = resolveDevice()
        // Stays null until a device connects; downloadFile then yields null, which counts as a
        // failed download.
        downloader = LocalFileStore.create(this, device)
    }

    override fun onDisconnected() {
        cancelled = true
        finished = true
        stopSelf()
    }

    override fun isCancelled(): Boolean = cancelled

    override fun onCreate() {
        super.onCreate()
        deviceAwareness = DeviceAwareness(this)
        deviceAwareness!!.start(this, this)
        // start() reports the device state at once: with no device, onDisconnected has already
        // stopped the service, and no download may begin.
        if (!finished) startNextFile()
        // Cancel the running download once its file has left the queue
        removeListener = StateStore.subscribe {
            // Relies on FileModel equality to tell whether the running file is still listed.
            if (currentFile != null && !it.files.contains(currentFile)) {
                cancelled = true
                alreadyDownloaded = true
            }
        }
        AppLogger(logTag).debug("created")
    }

    override fun onDestroy() {
        deviceAwareness.stop()
        removeListener()
        cancelled = true
        finished = true
        AppLogger(logTag).debug("destroyed")
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        AppLogger(logTag).debug("command start")
        // With START_NOT_STICKY the system does not restart the service after killing it.
        return Service.START_NOT_STICKY
    }

    override fun onUnknownState() {
    }

    override fun onBind(intent: Intent?): IBinder? = null

    private fun startNextFile() {
        // The head of the list is always taken, and a failed file goes to the bottom so the others
        // get their turn.
        val file = StateStore.state.files.firstOrNull()
        if (file != null) {
            cancelled = false
            alreadyDownloaded = false
            finished = false
            downloadFile(file)
        } else {
            stopSelf()
        }
    }

    private fun resolveDevice(): Device? = deviceAwareness!!.deviceManager.getDevice()

    private fun downloadFile(model: FileModel) {
        // A cached file is dropped from the queue without any transfer; a run of cached files
        // nests one startNextFile call per file.
        if (model.isCached()) {
            StateStore.dispatch(RemoveFileFromQueue(model))
            startNextFile()
        } else {
            currentFile = model
            var loadedBytes = 0L
            var lastProgress = -1
            val listener = object : StreamUtils.ProgressListener {
                override fun onProgress(size: Long) {
                    loadedBytes += size
                    // Whole percent of the file size, for example 500 of 2000 bytes gives 25.
                    val newProgress = (loadedBytes.toFloat() / model.file.size * 100).toInt()
                    // Broadcasts only when the whole percent changes, and because lastProgress
                    // starts at -1 the first chunk always broadcasts.
                    if (lastProgress != newProgress) {
                        sendProgressBroadcast(model, newProgress)
                    }
                    lastProgress = newProgress
                }
            }
            doAsync {
                AppLogger(logTag).debug("Processing file: $model")
                // An error while fetching or storing the file counts as a failed download.
                val fileLocal = try { downloader?.downloadFile(
                        resolveDevice()?.fileSystem, model, listener, this@DownloadService
                ) } catch (e: Exception) { null }

                val downloadSucceeded = fileLocal != null
                if (downloadSucceeded) {
                    model.setCached()
                } else {
                    AppLogger(logTag).debug("Error during downloading $model")
                    // Asks the device to abort its side of the failed transfer.
                    resolveDevice()?.fileSystem?.stopOperation()
                }
                // Cleared before the outcome is dispatched, so removing this file from the queue
                // does not trip the cancel subscription.
                currentFile = null

                uiThread {
                    if (downloadSucceeded) {
                        StateStore.dispatch(MakeFileDownloaded(model))
                        sendCompleteBroadcast(model)
                    }
                    // A file that left the queue while downloading is removed, and any other
                    // failure is moved to the bottom for a later retry.
                    if (!downloadSucceeded && alreadyDownloaded) {
                        StateStore.dispatch(RemoveFileFromQueue(model))
                    }
                    if (!downloadSucceeded && !alreadyDownloaded) {
                        StateStore.dispatch(MoveFileToBottomQueue(model))
                    }
                    // Skipped after onDestroy or a disconnect, so a finished or stopped service
                    // starts no new download.
                    if (!finished) {
                        startNextFile()
                    }
                }
            }
        }
    }

    private fun sendCompleteBroadcast(model: FileModel) {
        // Receivers must register for these exact action and extra strings.
        val intent = Intent("downloading file complete")
        intent.putExtra("key file", model)
        LocalBroadcastManager.getInstance(baseContext).sendBroadcast(intent)
    }

    private fun sendProgressBroadcast(model: FileModel, progress: Int) {
        val intent = Intent("downloading file update")
        intent.putExtra("key file", model)
        intent.putExtra("key progress", progress)
        LocalBroadcastManager.getInstance(baseContext).sendBroadcast(intent)
    }

    companion object
}
