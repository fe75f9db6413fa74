/*
 * Shows the download queue: the file at the head of the queue sits in a header with its progress,
 * and below it a list of either the remaining queued files or the already-downloaded files,
 * depending on which toggle is selected. While resumed it subscribes to StateStore, turns each
 * FilesQueue state into QueueManagerProps through buildQueueProps and renders them. It also
 * listens for local progress broadcasts that rebind only the header. Removal, cancel and toggle
 * actions dispatch to StateStore, and the resulting state comes back through renderState.
 */
package com.ixtabex.app.flow.files2.content.queue

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixtabex.app.R
import com.ixtabex.app.base.BaseVideoActivity
import com.ixtabex.app.dialogs.CancelDownloadsDialog
import com.ixtabex.app.dialogs.CancelDownloadsDialog.CancelDownloadsListener
import com.ixtabex.app.flow.files2.content.FileSourceRouter
import com.ixtabex.app.flow.files2.content.FileOpener
import com.ixtabex.app.flow.files2.content.adapter.FileModel
import com.ixtabex.app.flow.files2.content.adapter.FilesAdapterUtils
import com.ixtabex.app.flow.files2.foundation.ClearAllFiles
import com.ixtabex.app.flow.files2.foundation.ClearAlreadyDownloaded
import com.ixtabex.app.flow.files2.foundation.ClearOnlyQueue
import com.ixtabex.app.flow.files2.foundation.DownloadService
import com.ixtabex.app.flow.files2.foundation.FilesQueue
import com.ixtabex.app.flow.files2.foundation.RemoveFileFromQueue
import com.ixtabex.app.flow.files2.foundation.SelectAlreadyAction
import com.ixtabex.app.flow.files2.foundation.SelectQueueAction
import com.ixtabex.app.flow.files2.foundation.StateStore
import com.ixtabex.app.util.DateFormatter
import kotlinx.android.synthetic.main.activity_queue_manager.*
import java.util.Locale

/**
 * Also serves as the listener for the CancelDownloadsDialog opened from the cancel-all menu item.
 */
class QueueManagerActivity : BaseVideoActivity(), CancelDownloadsListener {
    /**
     * Unsubscribe handle returned by StateStore.subscribe in onResume; onPause calls it, and
     * onResume runs before any onPause, so it is assigned by then.
     */
    private lateinit var removeListener: () -> Unit
    private lateinit var dateLocalizer: DateFormatter
    private lateinit var downloadProgressReceiver: BroadcastReceiver

    /**
     * Latest known progress paired with its file, taken from the launch intent or the last
     * broadcast; buildQueueProps uses it only while its file equals the first queued file,
     * otherwise the header shows 0.
     */
    private var currentFileProgress: Pair<FileModel, Int>? = null
    /**
     * Kept so renderState can hide cancel-all when the queue is empty; it stays null until the
     * menu is created, and renders before that skip it.
     */
    private var menuCancelAll: MenuItem? = null

    private var downloadService: DownloadService? = null
    private var serviceIntent: Intent? = null
    private var serviceConnection: ServiceConnection? = null
    /**
     * Set only once a device is connected; until then the open action of downloaded-list rows does
     * nothing.
     */
    private var fileSourceRouter: FileSourceRouter? = null

    /**
     * Joins the formatted date and the size text with " | " between them.
     */
    private val descriptionFormat: String = "%s | %s"

    override fun onConnected() {
        super.onConnected()
        device?.let {
            fileSourceRouter = FileSourceRouter.create(this, it)
        }
    }

    /**
     * Closes the screen whenever the connection drops.
     */
    override fun onDisconnected() {
        super.onDisconnected()
        finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after the default back handling and clears the already-downloaded list held in
        // StateStore as the screen is left.
        StateStore.dispatch(ClearAlreadyDownloaded(""))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewAndBind(R.layout.activity_queue_manager)

        dateLocalizer = DateFormatter(this)

        // Only the progress key is checked, yet both extras are read; the pair is set only when a
        // progress extra was passed, and the progress defaults to 0.
        if (intent.hasExtra("keyCurrentProgress")) {
            val fileModel = intent.extras!!.getParcelable<Parcelable>("keyCurrentFile") as FileModel
            val progress = intent.extras!!.getInt("keyCurrentProgress", 0)
            currentFileProgress = Pair(fileModel, progress)
        }

        setTitle(R.string.FileManager_ManageDownloads_Title)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_cancel_all, menu)
        menuCancelAll = menu?.findItem(R.id.menuCancelAll)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.menuCancelAll -> {
                // The dialog's choice comes back through onCancelQueue or onCancelAll.
                CancelDownloadsDialog()
                    .show(supportFragmentManager, "")
                true
            }
            android.R.id.home -> {
                // Home performs the same cleanup as back, then closes the screen explicitly.
                StateStore.dispatch(ClearAlreadyDownloaded(""))
                finish()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onPause() {
        // Mirrors onResume, so no state change or broadcast reaches the views while the screen is
        // paused.
        removeListener()

        // The receiver is lateinit, and this check keeps unregistering from touching it before its
        // first assignment.
        if (::downloadProgressReceiver.isInitialized) {
            LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(downloadProgressReceiver)
        }

        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // A fresh subscription is made on each resume and released in the matching onPause.
        removeListener = StateStore.subscribe { renderState(it) }
        registerProgressReceiver()
    }

    override fun onStop() {
        super.onStop()
        // Unbinds only when both a connection and a service reference are present.
        serviceConnection?.let { connection ->
            downloadService?.let {
                unbindService(connection)
            }
        }
        serviceIntent?.let {
            stopService(it)
        }
    }

    override fun onCancelQueue() {
        // Clears only the queue; the screen stays open and re-renders from the new state, closing
        // itself if no head file and no downloaded files remain.
        StateStore.dispatch(ClearOnlyQueue(""))
    }

    override fun onCancelAll() {
        // Clears everything and closes immediately, without waiting for a render.
        StateStore.dispatch(ClearAllFiles(""))
        finish()
    }

    private fun registerProgressReceiver() {
        // A new receiver is built on each resume and replaces the field, so onPause unregisters
        // the one registered most recently.
        downloadProgressReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent != null) {
                    val fileModel = intent.getParcelableExtra<Parcelable>("key file") as FileModel
                    val progress = intent.getIntExtra("key progress", 0)
                    // Stored so the next full render keeps this progress instead of falling back
                    // to 0.
                    currentFileProgress = Pair(fileModel, progress)

                    context?.let {
                        // Rebinds only the header view directly, leaving the list and StateStore
                        // untouched.
                        queueFile.bind(createQueueFileProps(it, fileModel, progress))
                    }
                }
            }
        }

        val intentFilter = IntentFilter("downloading file update")
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(downloadProgressReceiver, intentFilter)
    }

    private fun renderState(state: FilesQueue) {
        // Cancel-all is offered only while the queue holds at least one file.
        menuCancelAll?.isVisible = state.files.isNotEmpty()

        val props = buildQueueProps(state, this)

        // With no head file the header is hidden, and if the downloaded list is also empty the
        // screen closes.
        if (props.firstFile == null) {
            qfFirstFileContainer.visibility = View.GONE
            if (state.alreadyDownloaded.isEmpty()) finish()
        } else {
            qfFirstFileContainer.visibility = View.VISIBLE
            queueFile.bind(props.firstFile)
        }

        if (props.queue.isNotEmpty()) {
            // A new layout manager and adapter are set on every render, replacing the previous
            // list contents.
            queueList.layoutManager = LinearLayoutManager(this)
            queueList.adapter = QueueFileAdapter(props.queue)

            qfEmptyLabel.visibility = View.GONE
            queueList.visibility = View.VISIBLE
        } else {
            queueList.visibility = View.GONE
            qfEmptyLabel.visibility = View.VISIBLE
        }

        applyStyle(qfCheckedQueue, props.isQueueChecked)
        applyStyle(qfCheckedAlready, props.isAlreadyDownChecked)

        // Listeners are reattached on every render, so they call the handlers of the newest props.
        qfCheckedQueue.setOnClickListener { props.onQueueChecked(Unit) }
        qfCheckedAlready.setOnClickListener { props.onAlreadyChecked(Unit) }
    }

    /**
     * The first queued file fills the header. For example, with currentFileProgress (B, 40) and
     * files [A, B], A is shown with progress 0.
     */
    private fun buildQueueProps(state: FilesQueue, context: Context) =
        QueueManagerProps(
            firstFile = state.files.firstOrNull()?.let { createQueueFileProps(context, it,
                    currentFileProgress?.takeIf { p -> p.first == it }?.second ?: 0) },
            queue = if (state.queueState.queueSelected) {
                // The queue list skips the first file, which is already in the header. Three files
                // give subList(1, 3), two rows; zero or one file gives an empty list, which avoids
                // calling subList(1, 0) on an empty list.
                when (state.files.size) {
                    0, 1 -> emptyList()
                    else -> state.files.subList(1, state.files.size).map {
                        createFileItemProps(context, it, true) }
                }
            } else
                state.alreadyDownloaded.map { createFileItemProps(context, it, false) },
            isQueueChecked = state.queueState.queueSelected,
            isAlreadyDownChecked = state.queueState.alreadySelected,
            onQueueChecked = { StateStore.dispatch(SelectQueueAction("")) },
            onAlreadyChecked = { StateStore.dispatch(SelectAlreadyAction("")) })

    /**
     * Props for the header view; its action always dispatches removal of that file from the queue.
     */
    private fun createQueueFileProps(context: Context, fileModel: FileModel, progress: Int) =
        QueueFileProps2(
            name = fileModel.file.name,
            iconImageIndex = iconForFile(fileModel),
            description = String.format(Locale.US, descriptionFormat,
                dateLocalizer.formatDate(fileModel.file.creationDate),
                FilesAdapterUtils.formatFileSize(fileModel.file.size)),
            status = FilesAdapterUtils.getDownloadStatusText(context, fileModel.file.size, progress),
            progress = progress,
            action = { StateStore.dispatch(RemoveFileFromQueue(fileModel)) })

    /**
     * alreadyDownloaded is passed true for queue rows and false for rows from the downloaded list.
     * True gives a status computed with progress 0 and a remove action; false gives no status and
     * an action that opens the file through fileSourceRouter.
     */
    private fun createFileItemProps(context: Context, fileModel: FileModel, alreadyDownloaded: Boolean): QueueFileProps {
        return QueueFileProps(
            name = fileModel.file.name,
            iconImageIndex = iconForFile(fileModel),
            description = String.format(Locale.US, descriptionFormat,
                dateLocalizer.formatDate(fileModel.file.creationDate),
                FilesAdapterUtils.formatFileSize(fileModel.file.size)),

            status = if (alreadyDownloaded) FilesAdapterUtils.getDownloadStatusText(
                context, fileModel.file.size, 0) else null,

            actionTextId = FilesAdapterUtils.getActionLabelResId(fileModel, alreadyDownloaded),

            action = {
                if (alreadyDownloaded)
                    StateStore.dispatch(RemoveFileFromQueue(fileModel))
                else
                    fileSourceRouter?.also { router ->
                        FileOpener.open(this, fileModel.file.name,
                            router.getFileUri(context, fileModel))
                    }
            })
    }

    /**
     * Checks run in order and the first match wins. An image gets the cached or not-cached photo
     * icon. A non-image whose name ends in "mp4" gets the mp4 icon whatever its cache state, and
     * other non-images get the cached or not-cached video icon.
     */
    private fun iconForFile(fileModel: FileModel) =
        when {
            FileOpener.isImage(fileModel.file.name) && fileModel.isCached ->
                R.drawable.ic_files_item_photo_cached
            FileOpener.isImage(fileModel.file.name) && fileModel.isCached.not() ->
                R.drawable.ic_files_item_photo_not_cached
            !FileOpener.isImage(fileModel.file.name) && fileModel.file.name.endsWith("mp4") ->
                R.drawable.ic_files_item_video_mp4
            !FileOpener.isImage(fileModel.file.name) && fileModel.isCached ->
                R.drawable.ic_files_item_video_cached
            !FileOpener.isImage(fileModel.file.name) && fileModel.isCached.not() ->
                R.drawable.ic_files_item_video_not_cached
            else -> R.drawable.ic_empty
        }
}
