/*
 * Runs the app's home screen. It wires the tiles and the popup menu to navigation targets, enables
 * or disables them as a device connects or disconnects, and runs startup work: sync and update
 * scheduling, a one-time Realm copy and first-run alerts. Connection changes arrive through
 * onConnected and onDisconnected, and both rebuild the subheader from isConnected and isReady. The
 * rating flow starts in onResume, continues through onLike or onDislike, which open a tagged
 * confirm dialog, and ends in onConfirm, which routes on that tag. A loader started in onCreate
 * gathers zip files from every history device's local store and hands them to an upload task.
 */
package com.ixtabex.app.flow.main

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.preference.PreferenceManager
import com.ixtabex.app.BuildFlags
import com.ixtabex.app.R
import com.ixtabex.app.ViewIds
import com.ixtabex.app.base.BaseActivity
import com.ixtabex.app.base.BaseVideoActivity
import com.ixtabex.app.base.MessagePusher
import com.ixtabex.app.analytics.AnalyticsTracker
import com.ixtabex.app.description.DeviceRepository
import com.ixtabex.app.rating.RatingAction
import com.ixtabex.app.rating.RatingAnswer
import com.ixtabex.app.rating.RatingReady
import com.ixtabex.app.zip.StatisticsArchiver
import com.ixtabex.app.zip.StatisticsUploader
import com.ixtabex.app.dialog.ConfirmCallback
import com.ixtabex.app.dialog.ConfirmDialog
import com.ixtabex.app.dialog.DialogInitData
import com.ixtabex.app.dialog.RatingDialog
import com.ixtabex.app.flow.connection.wizard.WizardConnectionActivity
import com.ixtabex.app.flow.developer.DeveloperActivity
import com.ixtabex.app.flow.device.api2.DeviceHelper
import com.ixtabex.app.flow.device.api2.DeviceSession
import com.ixtabex.app.flow.device.api2.OwnerMode
import com.ixtabex.app.flow.device.api2.network.RegularDevice
import com.ixtabex.app.flow.device.history.DevicesHistory
import com.ixtabex.app.flow.device.history.HistoryItem
import com.ixtabex.app.flow.device.manager.DeviceSyncScheduler
import com.ixtabex.app.flow.files2.content.LocalFileStore
import com.ixtabex.app.flow.firmwares.UpdateScheduler
import com.ixtabex.app.flow.functions.FunctionsActivity
import com.ixtabex.app.flow.functions.NewSettingsFragment
import com.ixtabex.app.flow.pushes.TokenUploadService
import com.ixtabex.app.flow.settings.PrivacyPolicyConfirmationDialog
import com.ixtabex.app.host.NavigationPoint
import com.ixtabex.app.net.RemoteResult
import com.ixtabex.app.util.AppLogger
import com.ixtabex.app.util.AppPreferences
import com.ixtabex.app.util.DialogHelper
import com.ixtabex.app.util.extensions.appComponent
import com.ixtabex.app.util.extensions.deviceComponent
import com.ixtabex.app.util.extensions.flowComponent
import com.ixtabex.app.util.extensions.setVisibleOrInvisible
import io.realm.Realm
import io.realm.RealmConfiguration
import pub.devrel.easypermissions.EasyPermissions

/**
 * Serves as the listener for the broken-device, permission, rating and confirm dialogs, so each of
 * those callbacks lands in this activity.
 */
class MainActivity : BaseVideoActivity(), DialogInterface.OnCancelListener, BrokenDeviceDialog.BrokenDeviceListener, EasyPermissions.PermissionCallbacks, RatingDialog.RatingCallback, ConfirmCallback {

    /**
     * Forwarders into private members. The click listeners and anonymous objects below call these,
     * passing the activity in explicitly.
     */
    companion object {
        fun <T : BaseActivity> openActivity(activity: MainActivity, activityClass: Class<T>) = activity.launch(activityClass)

        fun openHost(activity: MainActivity, openPoint: NavigationPoint) = activity.navigateTo(openPoint)

        fun setControlsEnabledFor(activity: MainActivity, enabled: Boolean) = activity.setConnectionEnabled(enabled)

        fun getAppState(activity: MainActivity) = activity.appState

        fun callHidePopup(activity: MainActivity) = activity.hidePopup()

        fun callOnConnect(activity: MainActivity) = activity.startConnection()

        fun callRefreshSubheader(activity: MainActivity) = activity.refreshSubheader()

        fun getDevice(activity: MainActivity) = activity.device

        /**
         * The context is passed separately from the activity; the loader below passes the same
         * activity for both.
         */
        fun collectZipCachesFor(activity: MainActivity, context: Context): List<StatisticsUploader.DeviceStatistic> = activity.collectZipCaches(context)
    }

    /**
     * Null until onCreate assigns it, so every read below checks for null or uses a safe call.
     */
    private var appState: AppPreferences? = null
    private val appPackageId = "com.ixtabex.app"
    /**
     * Starts at 0, so the first back press always counts as more than 2000 ms after the last one
     * and shows the exit toast.
     */
    private var lastBackPressTime: Long = 0

    private val ratingTag = "tagRating"
    /**
     * Enabled or disabled directly with the connection state in setControlsEnabled.
     */
    private val deviceViews = mutableListOf<View>()
    /**
     * Enabled only when the devices history is non-empty, whatever the connection state.
     */
    private val historyViews = mutableListOf<View>()

    /**
     * This key and likeDialogKey tag the confirm dialogs opened in onDislike and onLike, and
     * onConfirm branches on them.
     */
    private val dislikeDialogKey = "keyDislikeDialog"
    private val likeDialogKey = "keyLikeDialog"

    /**
     * LoaderManager reuses an existing loader with this id instead of creating a new one, so a
     * recreated activity does not start a second upload.
     */
    private val loaderId = 102

    override fun getScreenName() = "MainScreen_open"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Must follow setContentView, because it looks up the tile views and fills deviceViews and
        // historyViews.
        setupTiles()
        // Motion detection is switched off in preferences on every creation of this screen.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("pref_motion_detection", false).apply()
        // Assigned before migrateAndStartDeviceManagers and showWhatsNewAlert, which both do nothing useful
        // while appState is null.
        appState = AppPreferences(this)

        MessagePusher.showPendingMessage(this, intent)
        setupBuildInfo()
        UpdateScheduler().schedule(this)
        migrateAndStartDeviceManagers()
        if (BuildFlags.isPublicBeta) {
            checkPlayServices()
        }

        showWhatsNewAlert()

        // Tapping the connection alert starts the same connection flow as the subheader's connect
        // button.
        findViewById<LinearLayout>(ViewIds.connectionAlert).setOnClickListener { callOnConnect(this) }
        LoaderManager.getInstance(this).initLoader(loaderId, null, loaderCallbacks)
    }

    private fun showWhatsNewAlert() {
        // Shown once, because the flag is set right after. Cancelling the privacy policy resets it
        // to false, so the alert shows again on the next launch.
        if (appState != null && !appState!!.isWhatsNewFirstRun) {
            DialogHelper.showMessage(this, R.string.Android_Notifications_WhatsNewAlert_Title, R.string.Android_Notifications_WhatsNewAlert_Text)
            appState!!.isWhatsNewFirstRun = true
        }
    }

    private fun openPlayStore(appPackageId: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$appPackageId")))
    }

    /**
     * Returns to startConnection, which checks the permission again before it opens the wizard.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        startConnection()
    }

    /**
     * Only the device tiles follow the argument. For example, with enabled = false and one history
     * entry, Viewfinder and Live Stream are disabled while My Devices and File Manager stay
     * enabled.
     */
    private fun setControlsEnabled(enabled: Boolean) {
        deviceViews.forEach { view -> view.isEnabled = enabled }
        val list = DevicesHistory.getInstance(this)
        val enabledHistory = !list.isEmpty()
        historyViews.forEach { view -> view.isEnabled = enabledHistory }
    }

    private fun setupTiles() {
        deviceViews.add(findViewById(ViewIds.toViewfinder))
        deviceViews.add(findViewById(ViewIds.toLiveStream))

        historyViews.add(findViewById(ViewIds.toMyDevices))
        historyViews.add(findViewById(ViewIds.toFileManager))

        findViewById<TextView>(ViewIds.toDeveloper).setOnClickListener {
            callHidePopup(this)
            openActivity(this, DeveloperActivity::class.java)
        }

        findViewById<TextView>(ViewIds.toMyDevices).setOnClickListener { openHost(this, NavigationPoint.MY_DEVICE) }
        findViewById<TextView>(ViewIds.toFileManager).setOnClickListener { openHost(this, NavigationPoint.FILES_MANAGER) }
        findViewById<TextView>(ViewIds.toBallisticCalc).setOnClickListener { openHost(this, NavigationPoint.BALLISTIC_CALC) }
        findViewById<TextView>(ViewIds.toViewfinder).setOnClickListener {
            openHost(this, NavigationPoint.VIEWFINDER)
        }
        findViewById<TextView>(ViewIds.toFunctions).setOnClickListener {
            callHidePopup(this)
            openActivity(this, FunctionsActivity::class.java)
        }
        // A device that is not a RegularDevice, or no device, passes a null info to
        // supportsFeature; when that returns false, a toast is shown instead of navigating.
        findViewById<TextView>(ViewIds.toLiveStream).setOnClickListener {
            val regularDevice: RegularDevice? = device as? RegularDevice
            if (DeviceHelper.supportsFeature(regularDevice?.info)) {
                openHost(this, NavigationPoint.RESTREAMING)
            } else {
                val toast = Toast.makeText(this, R.string.Restreaming_Blocked_Proj18, Toast.LENGTH_SHORT)
                toast.show()
            }
        }

        // Returning true consumes the long press, so it does nothing and does not also fire the
        // click.
        findViewById<TextView>(ViewIds.toViewfinder).setOnLongClickListener {
            true
        }

        // The More tile toggles the popup between visible and gone; hidePopup and the root click
        // listener only close it.
        findViewById<TextView>(ViewIds.toMore).setOnClickListener {
            val layout: LinearLayout = findViewById(ViewIds.popup_root_layout)
            if (layout.visibility == View.VISIBLE) {
                findViewById<LinearLayout>(ViewIds.popup_root_layout).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(ViewIds.popup_root_layout).visibility = View.VISIBLE
            }
        }

        // Tapping anywhere on the root layout closes an open popup.
        findViewById<FrameLayout>(ViewIds.rootViewGroup).setOnClickListener { callHidePopup(this) }
    }

    private fun setupBuildInfo() {
        // Build information is shown only outside the prod environment
        if ("prod" == "prod") {
            findViewById<TextView>(ViewIds.buildVersion).visibility = View.INVISIBLE;
        } else {
            findViewById<TextView>(ViewIds.buildVersion).text = "Environment: prod; Code version: -1; Version name: 4.5.13";
        }

        // The developer entry, which opens DeveloperActivity from the popup, is shown only when
        // BuildFlags.INITIAL is set.
        findViewById<TextView>(ViewIds.toDeveloper).visibility = if (BuildFlags.INITIAL) View.VISIBLE else View.GONE
    }

    private fun migrateAndStartDeviceManagers() {
        // All three paths end in startDeviceManagers. The Realm copy runs once because
        // copyRealm clears the flag. The version path stores "4.5.13" and resets the
        // counter to 0, so it does not repeat for that version.
        if (appState != null && appState!!.isNeedRealmCopy) {
            copyRealm()
            startDeviceManagers()
        } else {
            val updatedInVersion = "4.5.13"
            if (appState != null && appState!!.isNewerThanStoredVersion(updatedInVersion)) {
                // The component refresh runs before the version is stored, so if it throws, the
                // path runs again on the next launch.
                appComponent.refresh()
                appState!!.storeClearDevicesVersion(updatedInVersion)
                flowComponent.timestamp = 0
                startDeviceManagers()
            } else
                startDeviceManagers()
        }
    }

    private fun hidePopup() {
        val layout: LinearLayout = findViewById(ViewIds.popup_root_layout)
        if (layout.visibility == View.VISIBLE) {
            findViewById<LinearLayout>(ViewIds.popup_root_layout).visibility = View.GONE
        }
    }

    /**
     * Returns at the first history device whose store has local files; with an empty history it
     * returns false.
     */
    private fun anyDeviceHasLocalFiles(): Boolean {
        DevicesHistory.getInstance(this).getAll().forEach { historyItem2 ->
            val cacheManager = LocalFileStore.create(this, historyItem2)
            val isNotEmpty = cacheManager.hasLocalFiles()

            if (isNotEmpty) {
                return true
            }
        }

        return false
    }

    private fun copyRealm() {
        val realmConfig = Realm.getDefaultConfiguration()
        // Throws if Realm has no default configuration, before any copy work or flag clearing
        // happens.
        Realm.compactRealm(realmConfig ?: throw NullPointerException())

        val configBuilder = RealmConfiguration.Builder()
        configBuilder.name("default.realm")

        // The instance is closed after the query, and the need-copy flag is cleared only after
        // that, so a failure earlier leaves the copy pending for the next launch.
        val realmInstance = Realm.getInstance(configBuilder.build())
        val source = DeviceRepository
        val devices = source.queryAll(realmInstance)

        // The queried devices are written to the remote-devices debug log.
        AppLogger.getRemoteDevicesLogger().debug("Loaded devices:\n$devices")

        realmInstance.close()
        appState?.clearNeedRealmCopy()
    }

    private fun openMyDevices() {
        navigateTo(NavigationPoint.MY_DEVICE)
    }

    /**
     * When location permission is needed, the result comes back through onRequestPermissionsResult
     * and EasyPermissions, which calls onPermissionsGranted.
     */
    private fun startConnection() {
        if (needsLocationPermission()) requestLocationPermission() else launch(WizardConnectionActivity::class.`java`)
    }

    /**
     * Checked on every onResume, so the dialog keeps coming back until the user accepts.
     * Cancelling also finishes the activity. Public beta builds skip it entirely.
     */
    private fun showPrivacyPolicyIfNeeded() {
        if (!BuildFlags.isPublicBeta && appState != null && !appState!!.isPrivacyPolicyAccepted) {
            PrivacyPolicyConfirmationDialog.show(supportFragmentManager, object : PrivacyPolicyConfirmationDialog.PrivacyPolicyListener {
                override fun onAccept() {
                    getAppState(this@MainActivity)?.isPrivacyPolicyAccepted = true
                }

                override fun onCancel() {
                    getAppState(this@MainActivity)?.isWhatsNewFirstRun = false
                    finish()
                }
            })
        }
    }

    /**
     * Sets up the periodic sync and also requests one run right away, rather than waiting for the
     * first period.
     */
    private fun startDeviceManagers() {
        DeviceSyncScheduler().scheduleRegular(this)
        DeviceSyncScheduler().scheduleNow(this)
    }

    private fun refreshSubheader() {
        // Cleared first, because inflate adds to the subheader and repeated calls would otherwise
        // stack layouts.
        findViewById<LinearLayout>(ViewIds.subheader).removeAllViews()

        val inflater = LayoutInflater.from(this)

        // Connected and ready gives the demo layout, connected and not ready gives the connected
        // layout, and disconnected gives the disconnected layout.
        inflater.inflate(if (isConnected) {
            if (isReady) R.layout.inline_main_connected_demo else R.layout.inline_main_connected
        } else {
            R.layout.inline_main_disconnected
        }, findViewById(ViewIds.subheader))
        // Only some of the inflated layouts contain deviceName, hence the null check.
        var view: View? = findViewById<LinearLayout>(ViewIds.subheader).findViewById(R.id.deviceName)

        if (view != null) {
            // An unknown sku or no device leaves the name empty rather than null.
            var name: String? = appComponent.findDevice(device?.sku)?.deviceName
            name = name ?: ""
            (view as TextView).text = name
            // In guest mode, the guest label is appended on a second line under the device name.
            if (device?.session?.ownerMode == OwnerMode.GUEST) {
                view.append("\n")
                view.append(getString(R.string.Main_GuestMode))
            }
        }
        // Each button exists only in some subheader layouts, so a missing one is skipped by the
        // safe call.
        view = findViewById<Button>(R.id.doConnect)
        view?.setOnClickListener { callOnConnect(this) }
        view = findViewById<Button>(R.id.doDemoMode)
        // The demo button enables the controls without a connection, and the disconnect button
        // disables them.
        view?.setOnClickListener { setControlsEnabledFor(this, true) }
        view = findViewById<Button>(R.id.doDisconnect)
        view?.setOnClickListener { setControlsEnabledFor(this, false) }
    }

    /**
     * Sent by the broken-device dialog; it leads to My Devices only in builds that block broken
     * devices.
     */
    override fun onOkClicked() {
        if (BuildFlags.blocksBrokenDevices()) openMyDevices()
    }

    override fun onConnected() {
        super.onConnected()

        findViewById<View>(ViewIds.connectionAlert).setVisibleOrInvisible(false)
        setControlsEnabled(true)

        // In the ready (demo) state, live stream stays disabled unless the build allows demo live
        // streaming.
        if (isReady && !BuildFlags.allowsDemoLiveStream())
            findViewById<TextView>(ViewIds.toLiveStream).isEnabled = false

        // In builds that block broken devices, an invalid session disables live stream and
        // viewfinder and shows the dialog on every connect. Otherwise the dialog appears once,
        // guarded by isBrokenConfigAlert, and the buttons stay enabled. Both branches assume
        // device is non-null here.
        if (BuildFlags.blocksBrokenDevices()) {
            if (device!!.session.isValid) {
            } else {
                findViewById<TextView>(ViewIds.toLiveStream).isEnabled = false
                findViewById<TextView>(ViewIds.toViewfinder).isEnabled = false

                BrokenDeviceDialog.show(supportFragmentManager, this, device!!)
            }
        }

        if (!BuildFlags.blocksBrokenDevices()) {
            if (device!!.session.isValid) {
            } else {
                if (appState != null && !appState!!.isBrokenConfigAlert) {
                    BrokenDeviceDialog.show(supportFragmentManager, this, device!!)
                    appState!!.isBrokenConfigAlert = true
                }
            }
        }

        refreshSubheader()
        // Owner-mode changes rebuild the subheader to add or remove the guest label; onStop
        // removes this listener.
        device?.session?.addOwnerModeListener(ownerModeListener)
        // The connected device's files are archived on every connect.
        device?.let { device ->
            StatisticsArchiver(this, device).archiveFiles()
        }
    }

    override fun onDisconnected() {
        findViewById<View>(ViewIds.connectionAlert).setVisibleOrInvisible(true)

        // Cellular is released before the controls and subheader are updated for the disconnected
        // state.
        releaseCellular()

        // Device tiles stay enabled offline only in builds where enablesControlsOffline is true.
        setControlsEnabled(false || BuildFlags.enablesControlsOffline())
        refreshSubheader()

        // Dismisses any broken-device dialog that the last connect opened.
        BrokenDeviceDialog.dismiss(supportFragmentManager)

        val toFileManager = findViewById<TextView>(ViewIds.toFileManager)
        // Overrides the history-based value that setControlsEnabled just set: File Manager is
        // enabled only if some history device has local files.
        toFileManager.isEnabled = anyDeviceHasLocalFiles()
    }

    /**
     * With an empty back stack, a first press shows a toast and a second press within 2000 ms
     * exits. For example, presses at 10,000 and 11,500 ms exit, but a press at 12,500 ms shows the
     * toast again. With fragments on the back stack, every press goes to the default handling.
     */
    override fun onBackPressedDefault() {
        val time = System.currentTimeMillis()
        if (supportFragmentManager.backStackEntryCount == 0 && (time - lastBackPressTime) > 2000) {
            Toast.makeText(this, R.string.General_TapBackToExit, Toast.LENGTH_SHORT).show()
            lastBackPressTime = time
        } else
            super.onBackPressedDefault()

    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {}

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding to EasyPermissions is what triggers onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPlayServicesAvailable() {
        // Reached only when onCreate called checkPlayServices, which happens in public beta
        // builds.
        TokenUploadService.enqueueWork(this, Intent(this@MainActivity, TokenUploadService::class.java))
    }

    override fun onConfirm(tag: String?) {
        // Tags that match neither key, including null, are ignored.
        when (tag) {
            dislikeDialogKey -> {
                AnalyticsTracker.logRatingAction(this, RatingAction.SendEmail)
                NewSettingsFragment.sendSupportEmail(this) }

            likeDialogKey -> {
                AnalyticsTracker.logRatingAction(this, RatingAction.PostRating)
                openPlayStore(appPackageId)
            }
        }
    }

    /**
     * Only logged; no rating state is changed here.
     */
    override fun onCancel() {
        AnalyticsTracker.logRatingAction(this, RatingAction.Cancel)
    }

    override fun onResume() {
        super.onResume()

        showPrivacyPolicyIfNeeded()

        // With no device, a connection check is triggered on every resume.
        if (device == null) {
            checkConnectionNow()
        }

        val state = deviceComponent.currentState
        // The rating dialog appears on every resume while the state stays RatingReady and there is
        // no device or the device is ready. The answer handlers below change that state by marking
        // it answered or postponing it.
        if ((state is RatingReady) && (device == null || isReady)) {
            RatingDialog.newInstance().show(supportFragmentManager, ratingTag)
            AnalyticsTracker.logRatingReason(this, state.reason)
        }
    }

    override fun onStop() {
        // Removes the listener that onConnected added, before the base class stops.
        device?.session?.removeOwnerModeListener(ownerModeListener)
        super.onStop()
    }

    override fun onLike() {
        AnalyticsTracker.logRatingAnswer(this, RatingAnswer.Like)

        // The answer is marked before the follow-up dialog opens, so dismissing that dialog still
        // leaves the rating answered.
        deviceComponent.markAnswered()

        val dialogData = DialogInitData(
                getString(R.string.Rating_LikeDialog_Title),
                getString(R.string.Rating_LikeDialog_Text),
                getString(R.string.General_Alert_RateApp),
                getString(R.string.General_Alert_Cancel)
        )
        val dialog = ConfirmDialog.newInstance(dialogData, likeDialogKey)
        // The fragment tag is empty; routing relies on the key given to newInstance, which
        // onConfirm receives.
        dialog.show(supportFragmentManager, "")
    }

    private val ownerModeListener = object : DeviceSession.OwnerModeListener {
        override fun onOwnerModeChanged(newOwnerMode: OwnerMode) {
            callRefreshSubheader(this@MainActivity)
        }
    }

    private fun navigateTo(navigationPoint: NavigationPoint) {
        // The navigation point itself decides which screen to open.
        navigationPoint.open(this)
    }

    override fun onNotNow() {
        // Postponed and stored, so the request stays away across restarts.
        deviceComponent.postpone()
        AnalyticsTracker.logRatingAnswer(this, RatingAnswer.NotNow)
    }

    override fun onDislike() {
        AnalyticsTracker.logRatingAnswer(this, RatingAnswer.Dislike)

        deviceComponent.markAnswered()

        val dialogData = DialogInitData(
                getString(R.string.Rating_DislikeDialog_Title),
                getString(R.string.Rating_DislikeDialog_Text),
                getString(R.string.General_Alert_Give_Feedback),
                getString(R.string.General_Alert_Cancel)
        )
        // onConfirm maps this key to sending a support email.
        val dialog = ConfirmDialog.newInstance(dialogData, dislikeDialogKey)
        dialog.show(supportFragmentManager, "")
    }

    // Uploads the zipped statistics cached for previously connected devices
    private val loaderCallbacks = object : LoaderManager.LoaderCallbacks<RemoteResult<Boolean>> {
        override fun onLoadFinished(loader: Loader<RemoteResult<Boolean>>, data: RemoteResult<Boolean>) {
            // Only errors are acted on, by logging them; a successful result is ignored.
            data.error?.let { error ->
                AppLogger.YKN.error(error.message)
            }
        }

        override fun onCreateLoader(id: Int, args: Bundle?): Loader<RemoteResult<Boolean>> {
            // The zip list is built when the loader is created, from the history as it is at that
            // moment.
            val zipCaches: List<StatisticsUploader.DeviceStatistic> = collectZipCachesFor(this@MainActivity, this@MainActivity)

            return StatisticsUploadTask(this@MainActivity, zipCaches)
        }

        override fun onLoaderReset(loader: Loader<RemoteResult<Boolean>>) {}
    }

    /**
     * Collects, for each history device, the files whose names end in "zip". A device with no
     * match or a null listing is skipped. For example, if one device has a.zip and b.txt and
     * another returns null, the result is a single entry holding a.zip with that device's sku and
     * serial number.
     */
    private fun collectZipCaches(context: Context): List<StatisticsUploader.DeviceStatistic> {
        val lists = ArrayList<StatisticsUploader.DeviceStatistic>()

        val listOfDevices: List<HistoryItem> = DevicesHistory.getInstance(context).getAll()

        listOfDevices.forEach { historyItem2 ->
            val cacheManager = LocalFileStore.create(context, historyItem2)

            val localFiles = cacheManager.listLocalFiles()?.filter { file ->
                val name = file.name
                name.endsWith("zip")
            }?.toList()

            if (localFiles != null && localFiles.isNotEmpty()) {
                lists.add(StatisticsUploader.DeviceStatistic(historyItem2.sku, historyItem2.serialNumber, localFiles))
            }

        }

        return lists
    }

}
