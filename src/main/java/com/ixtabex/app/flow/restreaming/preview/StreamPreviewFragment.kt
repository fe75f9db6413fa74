/*
 * Restreaming preview screen built on the mode-aware visor control. It reads the stream's RTMP
 * address from the stored stream account, watches connectivity while resumed, and switches its
 * panels between a timelapse file mode and the normal mode with each device config. The record
 * button and the back key both open StopStreamDialog2. An options panel can be toggled and closes
 * after any of its items is clicked. Disconnects and connectivity loss share one warning dialog,
 * shown at most once per fragment instance.
 */
package com.ixtabex.app.flow.restreaming.preview

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import butterknife.BindView
import butterknife.OnClick
import com.google.gson.JsonObject
import com.ixtabex.app.BuildFlags
import com.ixtabex.app.R
import com.ixtabex.app.base.BackHandler
import com.ixtabex.app.base.BaseFragment
import com.ixtabex.app.flow.device.api2.Device
import com.ixtabex.app.flow.device.api2.model.CameraParams
import com.ixtabex.app.flow.functions.IconTinter
import com.ixtabex.app.flow.livestream.youtube.account.AccountsStore
import com.ixtabex.app.flow.viewfinder.ModeAwareVisorControlFragment
import com.ixtabex.app.flow.viewfinder.view.CameraModePanel
import com.ixtabex.app.util.DialogHelper
import com.ixtabex.app.util.NetworkMonitor
import com.ixtabex.app.view.TimerView

class StreamPreviewFragment : ModeAwareVisorControlFragment(), BackHandler {
    override fun getLayoutResId(): Int = R.layout.fragment_stream_preview

    @BindView(R.id.viewfinderRecTimeView)
    lateinit var recTimeMarker: View

    @BindView(R.id.one_line_separator)
    lateinit var oneLineSeparator: View

    @BindView(R.id.microphone)
    lateinit var microphoneView: ImageView

    @BindView(R.id.lockScreen)
    lateinit var lockScreenView: View

    @BindView(R.id.fileMode_viewGroup)
    lateinit var fileViewModeLabel: View

    @BindView(R.id.showOptions)
    lateinit var showOptions: View

    @BindView(R.id.timerView)
    lateinit var timerView: TimerView

    @BindView(R.id.timer_container)
    lateinit var timerContainer: View

    /**
     * Non-null exactly while the options panel is attached; set when it opens and cleared in
     * closeOptionsPanel.
     */
    private var optionsPanel: OptionsPanelView? = null
    private var streamTimer: NetworkMonitor? = null
    /**
     * Set after the first warning and never reset here, so later disconnects stay silent.
     */
    private var warningShown = false

    /**
     * Written by applyConfig and read by updateStatusPanel, so the status panel follows the last
     * config applied.
     */
    private var fileMode = false

    /**
     * Null when no stream account is stored; context!! throws if the fragment is detached.
     */
    override val previewSource: String?
        get() = AccountsStore(context!!).getStreamAccount()?.rtmpUrl

    override fun arePanelsClosed(): Boolean {
        // While the options panel is open, the check is skipped and reported
        // as false.
        if (optionsPanel != null) return false
        return super.arePanelsClosed()
    }

    override fun closePanels() {
        super.closePanels()
        // The options panel is detached after the other panels close.
        closeOptionsPanel()
    }

    override fun handlesBack(): Boolean {
        // Back is consumed only to open the stop dialog; if it is already showing, false leaves
        // the press to other handlers.
        if (!StopStreamDialog2.isShowing(fragmentManager!!)) {
            onStopStreamClick()
            return true
        }
        return false
    }

    /**
     * Relies on streamTimer having been created in onCreate before this runs, or the !! throws.
     */
    override fun onPause() {
        streamTimer!!.stop()
        timerView.stop()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Both timers restart on every resume and pair with the stops in onPause, so the
        // connectivity listener is registered only while resumed.
        timerView.start(true, 0L)
        streamTimer!!.start(context, timerListener)
    }

    override fun onDisconnected() {
        super.onDisconnected()
        if (!BuildFlags.suppressesErrors()) {
            showErrorOnce()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        streamTimer = NetworkMonitor()
    }

    @OnClick(R.id.lockScreen)
    internal fun onLockClick() {
        DarkGuardFragment.showIn(activity, R.id.hostWrapper)
    }

    @OnClick(R.id.showOptions)
    internal fun onOptionsButtonClick() {
        if (optionsPanel == null) {
            // Constructing the panel attaches it to the activity, so this assignment is all it
            // takes to open it.
            optionsPanel = OptionsPanelView(activity!!, optionsClickListener)
        } else {
            // A second click on the button closes the open panel.
            closeOptions(this)
        }
    }

    @OnClick(R.id.viewfinderRecImage)
    internal fun onStopStreamClick() {
        StopStreamDialog2.show(fragmentManager!!)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        IconTinter.tintImageView(microphoneView)
    }

    override fun bindModePanel(panel: CameraModePanel?) {
        super.bindModePanel(panel)
        // Runs right after each mode change, whose mode takes over the record button's clicks; on
        // this screen the button stops the stream.
        recImageView.setOnClickListener { onStopStreamClick() }
    }

    private val timerListener = object : NetworkMonitor.ConnectivityListener {
        override fun onConnectivityChanged(connected: Boolean) {
            if (!connected) {
                if (!BuildFlags.suppressesErrors()) {
                    showErrorOnce()
                }
            }
        }
    }

    private fun showErrorOnce(title: Int = R.string.General_Alert_Warning, message: Int = R.string.Restreaming_GenericErrorMessage) {
        if (!warningShown) {
            DialogHelper.showMessage(activity, title, message)
            warningShown = true
        }
    }

    override fun updateStatusPanel(online: Boolean) {
        // In file mode the base status panel is not updated and the mode label stays visible. The
        // timer, microphone and options button follow online in both modes.
        if (fileMode) {
            setViewVisibility(fileViewModeLabel, true)
        } else {
            super.updateStatusPanel(online)
            setViewVisibility(fileViewModeLabel, false)
        }
        setViewVisibility(timerContainer, online)
        setViewVisibility(microphoneView, online)
        setViewVisibility(showOptions, online)
    }

    private fun closeOptionsPanel() {
        optionsPanel?.detach()
        optionsPanel = null
    }

    override fun setGuestMode(isGuest: Boolean) {
        super.setGuestMode(isGuest)
        oneLineSeparator.setVisibility(if (isGuest) View.GONE else View.VISIBLE)
    }

    override fun applyConfig(config: JsonObject, device: Device) {
        // Example: a timelapse config sets fileMode, skips the base config handling, hides the
        // normal panels and shows the file mode label. Any other config runs super.applyConfig and
        // shows the panels.
        fileMode = CameraParams.isTimelapse(config)
        if (fileMode) {
            setPanelsVisible(false)
        } else {
            super.applyConfig(config, device)
            setPanelsVisible(true)
        }
    }

    private fun setPanelsVisible(visible: Boolean) {
        // The file mode label is always the opposite of the other panels.
        fileViewModeLabel.visibility = if (visible) View.GONE else View.VISIBLE
        setViewVisibility(microphoneView, visible)
        setViewVisibility(lockScreenView, visible)
        setViewVisibility(rightPanelControlsLayout, visible)
        setViewVisibility(recTimeMarker, visible)
        setViewVisibility(oneLineSeparator, visible)
    }

    private val optionsClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            // Only shareStream does extra work; a click on any item closes the panel.
            if (v.id == R.id.shareStream) {
                val message = RestreamShareActivity.buildShareText(activity)
                RestreamShareActivity.shareText(activity, message)
            }
            closeOptions(this@StreamPreviewFragment)
        }
    }

    companion object {
        /**
         * Closes the given fragment's options panel; used by the button toggle and by the panel's
         * item listener.
         */
        fun closeOptions(fragment: StreamPreviewFragment) {
            fragment.closeOptionsPanel()
        }

        fun setViewVisibility(view: View, visible: Boolean) {
            BaseFragment.setViewVisible(view, visible)
        }
    }
}
