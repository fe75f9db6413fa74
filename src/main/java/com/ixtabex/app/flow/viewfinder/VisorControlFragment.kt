/*
 * Wraps a subclass's live-view layout in a shared control overlay and manages its side panels,
 * status panel, parameter and action widgets, and guest mode. When a device connects, onConnected
 * looks up its description by sku, builds parameter and action lists, and registers for parameter
 * and owner-mode updates; each config update goes through applyConfig to every parameter and
 * action. At most one ParameterPanel and one overlay ClosablePanel are held at a time, and
 * closePanels resets both along with the motion panel. Touches on the overlay cancel, and then
 * re-arm, a timer that closes all panels after a delay.
 */
package com.ixtabex.app.flow.viewfinder

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton
import butterknife.BindView
import butterknife.BindViews
import butterknife.OnClick
import butterknife.Optional
import com.google.gson.JsonObject
import com.ixtabex.app.BuildFlags
import com.ixtabex.app.R
import com.ixtabex.app.flow.device.api2.Device
import com.ixtabex.app.flow.device.api2.DeviceHelper
import com.ixtabex.app.flow.device.api2.DeviceSession
import com.ixtabex.app.flow.device.api2.OwnerMode
import com.ixtabex.app.flow.device.api2.model.CameraParams
import com.ixtabex.app.flow.device.api2.network.RegularDevice
import com.ixtabex.app.flow.viewfinder.action.Action
import com.ixtabex.app.flow.viewfinder.action.ActionPanelView
import com.ixtabex.app.flow.viewfinder.command.CameraDefaults
import com.ixtabex.app.flow.viewfinder.command.CommandSender
import com.ixtabex.app.flow.viewfinder.motiondetection.MotionDetectionPanel
import com.ixtabex.app.flow.viewfinder.parameter.BaseParameter2
import com.ixtabex.app.flow.viewfinder.parameter.view.ParameterListPanel
import com.ixtabex.app.flow.viewfinder.parameter.view.ParameterPanel
import com.ixtabex.app.flow.viewfinder.parameter.view.ParameterView
import com.ixtabex.app.flow.viewfinder.view.ClosablePanel
import com.ixtabex.app.flow.viewfinder.view.RadioGridLayout
import com.ixtabex.app.flow.viewfinder.view.TouchInterrupter
import com.ixtabex.app.flow.viewfinder.view.WiFiView
import com.ixtabex.app.host.BaseHostActivity
import com.ixtabex.app.util.RadioGroupManager
import com.ixtabex.app.util.extensions.appComponent
import com.ixtabex.app.util.extensions.showToast
import com.ixtabex.app.view.TimerView

abstract class VisorControlFragment : BasePreviewFragment(),
    TouchInterrupter.TouchListener,
    DeviceSession.ParamsListener,
    ClosablePanel.CloseCallback {

    @BindViews(
        R.id.openOtherParameters,
        R.id.viewfinderCamerModes,
        R.id.first_hot_property,
        R.id.second_hot_property
    )
    /**
     * The parameter buttons and the other-parameters and mode controls on the right panel;
     * setGuestMode hides them all together when the owner is a guest.
     */
    lateinit var rightPanelControls: List<@JvmSuppressWildcards View>

    @BindView(R.id.visor_control_root)
    lateinit var actualRoot: ViewGroup

    @BindView(R.id.visor_control_status_panel)
    lateinit var statusPanel: View

    @BindView(R.id.visor_control_left_panel)
    lateinit var leftPanel: View

    @BindView(R.id.visor_control_right_panel)
    lateinit var rightPanel: View

    @BindView(R.id.touch_interrupter)
    lateinit var touchInterrupter: TouchInterrupter

    @BindView(R.id.openOtherParameters)
    lateinit var openOtherParametersButton: View

    @BindView(R.id.visor_control_motion_detection)
    lateinit var motionControlPanel: MotionDetectionPanel

    @BindView(R.id.action_motion_detection)
    lateinit var motionDetectionButton: ToggleButton

    @BindView(R.id.guest_mode_label)
    lateinit var guestModeLabel: View

    @BindView(R.id.wifiView)
    lateinit var wifiView: WiFiView

    @BindView(R.id.visor_control_right_panel_controls)
    lateinit var rightPanelControlsLayout: RadioGridLayout

    @BindView(R.id.first_hot_property)
    lateinit var firstHotProperty: ParameterView

    @BindView(R.id.second_hot_property)
    lateinit var secondHotProperty: ParameterView

    @BindView(R.id.viewfinderRecImage)
    lateinit var recImageView: ImageView

    @BindView(R.id.viewfinderRecTimeView)
    lateinit var recTimeView: TimerView

    @BindView(R.id.viewfinderCamerModes)
    lateinit var switchView: TextView

    @BindView(R.id.actions_panel)
    lateinit var actionsPanel: ActionPanelView

    /**
     * The panel opened for the checked right-panel control; null while nothing is checked, which
     * arePanelsClosed relies on.
     */
    private var parameterPanel: ParameterPanel? = null
    /**
     * Set by showOverlayPanel and cleared either by closeOverlayPanel or by the panel's own
     * onClosed callback.
     */
    private var overlayPanel: ClosablePanel? = null
    /**
     * Filled by showParameters in onConnected; while it is null, applyConfig only updates the
     * battery text.
     */
    private var parameterList: List<BaseParameter2>? = null
    private var actionList: List<Action>? = null

    /**
     * Lazy, so the no-argument Handler binds to the looper of the thread that first uses it, which
     * here is the main thread in touch and lifecycle callbacks.
     */
    private val handler: Handler by lazy { Handler() }

    private val ownerModeListener = object : DeviceSession.OwnerModeListener {
        override fun onOwnerModeChanged(newOwnerMode: OwnerMode) {
            setGuestMode(newOwnerMode == OwnerMode.GUEST)
        }
    }

    /**
     * Toggles both side panels together and passes the same flag on, so the status panel follows
     * them when the device supports settings.
     */
    private fun setPanelsVisible(visible: Boolean) {
        setViewVisible(rightPanel, visible)
        setViewVisible(leftPanel, visible)
        updateStatusPanel(visible)
    }

    private val isRightPanelVisible: Boolean
        get() = rightPanel.visibility == View.VISIBLE

    //region Right panel
    private val radioListener = object : RadioGroupManager.SelectionListener {
        override fun onSelectionChanged(id: Int) {
            refreshRightPanel()
        }
    }

    /**
     * A checked id is looked up inside rightPanel and cast, so every checkable control there must
     * be a ParameterView; NO_ID closes the open panel.
     */
    private fun refreshRightPanel() {
        val checkedId = rightPanelControlsLayout.checkedId
        when (checkedId) {
            RadioGroupManager.NO_ID -> closeParameterPanel()
            else -> openParameterPanel(rightPanel.findViewById<View>(checkedId) as ParameterView)
        }
    }

    /**
     * The isInitialized checks let this run before views are bound or in layouts that lack the
     * motion views.
     */
    private fun resetMotionPanel() {
        if (::motionControlPanel.isInitialized) {
            motionControlPanel.hidePanel()
        }
        if (::motionDetectionButton.isInitialized) {
            motionDetectionButton.isChecked = false
        }
    }

    /**
     * An unbound panel counts as not hidden, so arePanelsClosed returns false and a preview tap
     * closes panels instead of toggling them.
     */
    private val isMotionPanelHidden: Boolean
        get() = try {
            motionControlPanel.visibility != View.VISIBLE
        } catch (uie: UninitializedPropertyAccessException) {
            false
        }
    //endregion

    private fun getOtherParameters(): List<BaseParameter2> {
        // The first two parameters are shown as hot properties, so the overlay lists the rest:
        // with five parameters it gets indices 2 to 4.
        return parameterList!!.subList(2, parameterList!!.size)
    }

    private fun showActions(actions: List<Action>) {
        actionList = actions
        actionsPanel.setActions(actions)
    }

    /**
     * Reads indices 0 and 1, so the list needs at least two entries.
     */
    private fun showParameters(parameterList: List<BaseParameter2>) {
        firstHotProperty.setProperty(parameterList[0])
        secondHotProperty.setProperty(parameterList[1])
        this.parameterList = parameterList
    }

    /**
     * Right-panel controls go INVISIBLE and keep their layout space, while the actions panel goes
     * GONE and the guest label takes its place.
     */
    protected open fun setGuestMode(guestMode: Boolean) {
        if (guestMode) {
            closePanels()
        }
        if (::rightPanelControls.isInitialized) {
            rightPanelControls.forEach { it.visibility = if (guestMode) View.INVISIBLE else View.VISIBLE }
        }
        if (::actionsPanel.isInitialized) {
            actionsPanel.visibility = if (guestMode) View.GONE else View.VISIBLE
        }
        if (::guestModeLabel.isInitialized) {
            guestModeLabel.visibility = if (guestMode) View.VISIBLE else View.GONE
        }
    }

    /**
     * The status panel's visibility is changed only when a device is present and supports camera
     * settings; otherwise it is left as it is.
     */
    protected open fun updateStatusPanel(visible: Boolean) {
        if (device != null
            && CameraDefaults.isSettingsSupported(device!!, DeviceHelper.isBpnvDevice(device!!))
        ) {
            setViewVisible(statusPanel, visible)
        }
    }

    /**
     * True only when nothing is checked, no parameter or overlay panel is held, and the motion
     * panel is hidden.
     */
    protected open fun arePanelsClosed(): Boolean {
        return rightPanelControlsLayout.checkedId == RadioGroupManager.NO_ID
               && parameterPanel == null
               && overlayPanel == null
               && isMotionPanelHidden
    }

    protected open fun closePanels() {
        rightPanelControlsLayout.clearSelection()
        resetMotionPanel()
        closeOverlayPanel()
    }

    protected fun currentOverlayPanel(): ClosablePanel? {
        return overlayPanel
    }

    override fun onConnected() {
        super.onConnected()
        // A ready device has its status panel hidden unless debug logging is on; a device that is
        // not ready hides it only when settings are unsupported.
        device?.run {
            if (isDeviceReady) {
                if (!BuildFlags.DEBUG_LOGGING) statusPanel.visibility = View.GONE
            } else {
                //If camera defaults are not supported just hide status panel
                if (!CameraDefaults.isSettingsSupported(this, DeviceHelper.isBpnvDevice(this))) {
                    hideStatusPanel()
                }
            }

            val descriptionRegistry = context?.appComponent
            val description = descriptionRegistry?.findDevice(device?.sku, false)
            description?.let {
                val commandResolver = CommandSender(translator)
                val softVersion = softwareVersion
                val info = (device as? RegularDevice)?.info
                val parameterList = it.getParameters(
                    requireContext(), commandResolver, softVersion, info)

                // Actions need device info, which exists only for a RegularDevice, so other
                // devices get an empty action list.
                val actions = info?.let { deviceInfo ->
                    it.getActions(requireContext(), commandResolver, softVersion, deviceInfo)
                } ?: emptyList()

                // With no parameters there is nothing to control, so the screen is closed.
                if (parameterList.isEmpty()) {
                    showToast("Unsupported Device")
                    activity?.finish()
                } else {
                    showParameters(parameterList)
                    showActions(actions)

                    // Applies the session's current params before adding the listener, so the
                    // widgets start from the present state and then follow later updates.
                    session.apply {
                        applyConfig(params, this@run)
                        addParamsListener(this@VisorControlFragment)
                        setGuestMode(ownerMode == OwnerMode.GUEST)
                        addOwnerModeListener(ownerModeListener)
                    }
                }
            }
        }
    }

    protected open fun hideStatusPanel() {
        statusPanel.visibility = View.GONE
    }

    protected fun closeOverlayPanel() {
        overlayPanel?.let {
            it.dismiss()
            overlayPanel = null
        }
    }

    fun closeParameterPanel() {
        parameterPanel?.let {
            it.detach()
            parameterPanel = null
        }
    }

    /**
     * Unregisters the params listener and cancels any pending auto-close before closing panels, so
     * no callback reaches the panels after the pause.
     */
    override fun onPause() {
        device?.apply {
            session?.removeParamsListener(this@VisorControlFragment)
        }

        wifiView.stopUpdates()
        handler.removeCallbacks(resetRunnable)

        touchInterrupter.customTouchListener = null
        closePanels()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        wifiView.updateNow()
        touchInterrupter.touchDelegateView = actualRoot
        touchInterrupter.customTouchListener = this
    }

    /**
     * The owner-mode listener is removed here, in onStop, while the params listener is removed
     * earlier in onPause.
     */
    override fun onStop() {
        actionsPanel.clearActions()
        device?.apply {
            session?.removeOwnerModeListener(ownerModeListener)
        }
        super.onStop()
    }

    override fun onDisconnected() {
        navigator.showConnectionLost()
    }

    @OnClick(R.id.menuButton)
    internal fun onMenuButtonClick() {
        // Opens the host's drawer.
        BaseHostActivity.closeDrawer(this)
    }

    @Optional
    @OnClick(R.id.action_motion_detection)
    internal fun onMotionDetectionClick() {
        motionControlPanel.toggleVisibility()
    }

    /**
     * Clears the radio selection first, which closes any open ParameterPanel through
     * radioListener, and then shows the remaining parameters; this fragment gets the close
     * callback.
     */
    @OnClick(R.id.openOtherParameters)
    internal fun onOtherParametersClick() {
        rightPanelControlsLayout.clearSelection()
        showOverlayPanel(
            ParameterListPanel(
                context!!,
                getOtherParameters(),
                this
            ))
    }

    @OnClick(R.id.theSurfaceOverlay)
    internal fun onPreviewClick() {
        // When every panel is closed, a tap shows or hides the side panels; otherwise a tap only
        // closes the open panels.
        if (arePanelsClosed()) {
            setPanelsVisible(!isRightPanelVisible)
        } else {
            closePanels()
        }
    }

    /**
     * Called when a panel closes itself, so the stale reference is dropped without calling dismiss
     * again.
     */
    override fun onClosed() {
        overlayPanel = null
    }

    /**
     * The subclass layout is inserted at index 0, so it is drawn first, beneath the wrapper's
     * controls.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.visor_control_wrapper, container, false) as ViewGroup
        val actualVisor = inflater.inflate(getLayoutResId(), view, false)
        view.addView(actualVisor, 0)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The views are bound in super.onViewCreated, so they are used only after it.
        super.onViewCreated(view, savedInstanceState)
        // refreshRightPanel syncs the panel with whatever control the layout already shows as
        // checked.
        rightPanelControlsLayout.setListener(radioListener)
        refreshRightPanel()
    }

    /**
     * The isAdded check drops updates that arrive while the fragment is detached.
     */
    override fun onParamsChanged(params: JsonObject) {
        if (isAdded) {
            applyConfig(params, device!!)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showBatteryStatus(params: JsonObject) {
        // Shows the level with a percent sign, for example 85 becomes "85%"; nothing happens when
        // the view is gone.
        view?.findViewById<TextView>(R.id.batteryStatus)
            ?.text = "${CameraParams.getBatteryLevel(params)}%"
    }

    /**
     * Each touch-down cancels the pending close, and each release or cancel schedules it, so
     * panels close touchResetDelay after the last touch ends.
     */
    override fun onTouch(event: MotionEvent) {
        when(event.action) {
            MotionEvent.ACTION_DOWN -> {
                handler.removeCallbacks(resetRunnable)
            }
            MotionEvent.ACTION_UP -> {
                handler.postDelayed(resetRunnable, touchResetDelay)
            }
            MotionEvent.ACTION_CANCEL -> {
                handler.postDelayed(resetRunnable, touchResetDelay)
            }
        }
    }

    private val resetRunnable = object : Runnable {
        override fun run() {
            closePanels()
        }
    }

    /**
     * Does not dismiss a previous overlay; callers such as onOtherParametersClick clear state
     * first.
     */
    protected fun showOverlayPanel(overlayPanel: ClosablePanel) {
        this.overlayPanel = overlayPanel
        overlayPanel.attachTo(actualRoot)
    }

    protected open fun applyConfig(config: JsonObject, device: Device) {
        showBatteryStatus(config)
        parameterList?.forEach { it.setConfig(config) }
        actionList?.forEach { it.setConfig(config) }
    }

    /**
     * Detaches any previous panel so only one is attached, then anchors the new one to the right
     * panel's id inside actualRoot.
     */
    private fun openParameterPanel(anchor: ParameterView) {
        closeParameterPanel()
        parameterPanel = ParameterPanel(
            requireContext(),
            anchor.getProperty()
        )
        parameterPanel?.attachTo(actualRoot, R.id.visor_control_right_panel)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * In milliseconds, so panels close three seconds after the last touch.
         */
        private val touchResetDelay = 3000L
    }
}
