/*
 * Application object that sets up process-wide state at launch and hands out shared services. The
 * services are created lazily on first access and then reused. onCreate resets several one-shot
 * flags, clears the files cache, and initialises Realm and the device manager. It also restores
 * the saved file queue into StateStore and keeps it persisted on every state change. Activities
 * reach these services by casting application to YukonApp.
 */
package com.ixtabex.app

import android.content.Context
import android.os.Build
import android.os.Environment
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import com.ixtabex.app.description.DeviceRepository
import com.ixtabex.app.brand.DescriptionRegistry
import com.ixtabex.app.catalog.assets.AssetDeviceCatalog
import com.ixtabex.app.catalog.assets.ResourceImageProvider
import com.ixtabex.app.catalog.cache.CachedImageProvider
import com.ixtabex.app.catalog.cache.DiskImageCache
import com.ixtabex.app.catalog.cache.ImageCache
import com.ixtabex.app.catalog.cache.PersistedDescriptions
import com.ixtabex.app.rating.RatingController
import com.ixtabex.app.rating.RatingManager
import com.ixtabex.app.core.settings.AppStores
import com.ixtabex.app.flow.connection.wizard.state.WizardStateStore
import com.ixtabex.app.flow.device.manager.DeviceManager
import com.ixtabex.app.flow.device.manager.DeviceManagerImpl
import com.ixtabex.app.flow.files2.content.ShareLauncher
import com.ixtabex.app.flow.files2.foundation.AddFilesToQueue
import com.ixtabex.app.flow.files2.foundation.QueueStore
import com.ixtabex.app.flow.files2.foundation.StateStore
import com.ixtabex.app.flow.livestream.LivestreamState
import com.ixtabex.app.flow.livestream.LivestreamStateManager
import com.ixtabex.app.flow.viewfinder.mode.LocalSavingPrefs
import com.ixtabex.app.net.CellularNetworkCallback
import com.ixtabex.app.util.AppLogger
import com.ixtabex.app.util.AppPreferences
import com.ixtabex.app.util.FfmpegWrapper
import com.ixtabex.app.util.NotificationHelper
import io.realm.Realm
import java.io.File

class YukonApp : MultiDexApplication() {
    /**
     * Assigned in onCreate; the subscriber added there uses it to write the queue.
     */
    private lateinit var queueStoreManager: QueueStore
    private lateinit var deviceManager: DeviceManager

    /**
     * The backing field is filled on the first read of eventBus, with two describers and two image
     * providers.
     */
    private var _eventBus: DescriptionRegistry? = null
    val eventBus: DescriptionRegistry
        get() {
            // The check and the assignment are not synchronised. The AssertionError below fires
            // only if the field is null again between them.
            if (_eventBus == null) {
                val service = DeviceRepository()
                _eventBus = DescriptionRegistry().also {
                    it.addDescriber(PersistedDescriptions(service))
                    // Reading deviceStorage here creates the devices directory and the disk image
                    // cache if they do not exist yet.
                    it.addProvider(CachedImageProvider(service, this.deviceStorage))
                    it.addDescriber(AssetDeviceCatalog(this))
                    it.addProvider(ResourceImageProvider())
                }
            }
            return _eventBus ?: throw AssertionError("Set to null by another thread")
        }

    private fun initDeviceManager() {
        deviceManager = DeviceManagerImpl(this)
    }

    /**
     * Only valid after onCreate has run initDeviceManager. Before that, the lateinit read throws
     * UninitializedPropertyAccessException.
     */
    fun getDeviceManager(): DeviceManager {
        return deviceManager
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    private var _deviceStorage: ImageCache? = null
    val deviceStorage: ImageCache
        get() {
            if (_deviceStorage == null) {
                // A failure to create the directory is only logged; the DiskImageCache is still
                // built on that path.
                val dir = getDevicesDir(this).also {
                    if (!it.exists() && !it.mkdirs())
                        AppLogger.getRemoteDevicesLogger().debug("Error creating directory")
                }
                _deviceStorage = DiskImageCache(dir)
            }
            return _deviceStorage ?: throw AssertionError("Set to null by another thread")
        }

    private var _componentHolder: FfmpegWrapper? = null
    val componentHolder: FfmpegWrapper
        get() {
            if (_componentHolder == null) {
                _componentHolder = FfmpegWrapper(this)
            }
            return _componentHolder ?: throw AssertionError("Set to null by another thread")
        }

    private var _ratingManager: RatingController? = null
    val ratingManager: RatingController
        get() {
            if (_ratingManager == null) {
                // The manager wraps a rating store from appSettings, gets its logger attached, and
                // then logs the store's fetchResult and lastUpdated.
                _ratingManager = (RatingManager(appSettings.createRatingStore()).apply {
                    logger = AppLogger("RatingManager")
                }).also {
                    it.logger?.debug("Default rating manager is initiated with state: " +
                            "${appSettings.createRatingStore().fetchResult} " +
                            "and time: ${appSettings.createRatingStore().lastUpdated}")
                }
            }
            return _ratingManager ?: throw AssertionError("Set to null by another thread")
        }

    private var _appSettings: AppStores? = null
    val appSettings: AppStores
        get() {
            if (_appSettings == null) {
                _appSettings = AppStores(this)
            }
            return _appSettings ?: throw AssertionError("Set to null by another thread")
        }

    private var _connectionWizard: WizardStateStore? = null
    val connectionWizard: WizardStateStore
        get() {
            if (_connectionWizard == null) {
                _connectionWizard = WizardStateStore()
            }
            return _connectionWizard ?: throw AssertionError("Set to null by another thread")
        }

    override fun onCreate() {
        super.onCreate()

        // File logging is attached before the other start-up steps run.
        AppLogger.attachFileLog(this)

        // Realm has to be initialised before any Realm instance is opened elsewhere in the app.
        Realm.init(this)

        // Re-arms the share warning on every process start, just as the traffic-warning state and
        // record time below are reset.
        ShareLauncher.setWarningNeeded(this, true)
        //Set the traffic warning to be shown
        LivestreamStateManager(this).state = LivestreamState.NEED_SHOW_TRAFFIC_WARNING

        //Reset recordTime
        LocalSavingPrefs(this).clearRecordTime()

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        initDeviceManager()

        // Clears the location-alert and broken-config flags so that each launch can show those
        // alerts again.
        with(AppPreferences(this)) {
            setLocationAlertShown(false)
            isBrokenConfigAlert = false
        }

        // The files cache does not survive a restart; it is emptied before any screen reads it.
        appSettings.createFilesCacheStore().clear()

        queueStoreManager = AppStores.createQueueStore(this)
        // The saved queue is loaded back before the first save below would overwrite it.
        val savedQueue = queueStoreManager.load()
        // An empty saved queue dispatches nothing. Otherwise the files and the saved device SKU
        // are added back to the queue in one action.
        if (savedQueue.isNotEmpty()) StateStore.dispatch(AddFilesToQueue(savedQueue, queueStoreManager.loadDeviceSku()))
        // On every state change the store is cleared and then rewritten with the full current file
        // list and SKU, so the saved copy always mirrors the latest state.
        StateStore.subscribe { holder ->
            queueStoreManager.clear()
            queueStoreManager.save(holder.files.toMutableList(), holder.deviceSku)
        }

        // Notification channels exist only on API 26 (O) and later, so older versions skip this
        // step.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationHelper.createChannels(this)
        }

    }

    private fun getDevicesDir(context: Context): File {
        // External app storage is used when media is mounted or the external storage is not
        // removable. If getExternalFilesDir returns null, internal filesDir is used instead. For
        // example, with a base of /sdcard/Android/data/pkg/files the result is
        // /sdcard/Android/data/pkg/files/stream_vision_devices.
        val cachePath = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable()) {
            context.getExternalFilesDir(null)?.path ?: context.filesDir.path
        } else {
            context.filesDir.path
        }
        return File("$cachePath${File.separator}stream_vision_devices")
    }

    private var cellularConnectionManager: CellularNetworkCallback? = null
    /**
     * Created on the first call and cached for the life of the application, so all activities
     * share one callback.
     */
    fun getCellularConnectionManager(): CellularNetworkCallback =
        cellularConnectionManager
            ?: CellularNetworkCallback(this)
                .also { cellularConnectionManager = it }
}
