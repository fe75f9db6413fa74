/*
 * Tracks, per device, whether a firmware update is known, downloaded or already applied, and
 * manages the update file and its download. Statuses are stored as JSON in a private preferences
 * file under a key built from SKU, serial number and hardware version. They are read back through
 * DataStore, which drops stored entries it cannot use. The single instance, made by getInstance
 * with the application context, changes these statuses when a device connects, when firmware is
 * uploaded or when a device is forgotten. At most one DownloadUpdateProcess runs at a time. Its
 * listener is wrapped so that a successful download marks the status as downloaded and any ending
 * frees the slot.
 */
package com.ixtabex.app.flow.firmwares;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixtabex.app.flow.device.api2.Device;
import com.ixtabex.app.flow.device.api2.DeviceEssential;
import com.ixtabex.app.flow.device.api2.model.SoftVersion;
import com.ixtabex.app.flow.device.history.DevicesHistory;
import com.ixtabex.app.flow.device.history.HistoryItem;
import com.ixtabex.app.flow.firmwares.statuses.AlreadyUpToDateStatus;
import com.ixtabex.app.flow.firmwares.statuses.UpdateDownloadedStatus;
import com.ixtabex.app.flow.firmwares.statuses.UpdateExistsStatus;
import com.ixtabex.app.flow.updating.DownloadUpdateProcess;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class UpdateManager {

    /**
     * Created lazily by getInstance and shared by all callers.
     */
    private static UpdateManager INSTANCE;

    private final DataStore dataStore;
    private final Context appContext;

    /**
     * The running download, or null; the wrapper's callbacks set it back to null when a download
     * ends.
     */
    private DownloadUpdateProcess downloadUpdateProcess;

    private static class DataStore {

        /**
         * Filled with SKU, serial number and hardware version: A1, 123 and 2 give the key
         * A1_123_2.
         */
        private static final String KEY_PATTERN = "%s_%s_%s";
        private static final String DIVIDER = "_";
        private static final String PREFS_NAME = "updates.prefs";

        private final SharedPreferences preferences;

        private static class Parser {

            private static final String KEY_CLASS = "key_class";

            /**
             * Adds the status's simple class name under key_class so that parseStatus can pick the
             * right type when reading it back.
             */
            static String toString(Status status) {
                JsonObject object = status.toJson();
                object.addProperty(KEY_CLASS, status.getClass().getSimpleName());

                return object.toString();
            }

            static Status parseStatus(String string) {
                JsonParser parser = new JsonParser();

                JsonObject object = parser.parse(string).getAsJsonObject();
                String className = object.get(KEY_CLASS).getAsString();

                // Only the three known class names are accepted; any other yields null, which
                // getStatusFor turns into a never-updated status. An UpdateExistsStatus that
                // cannot be rebuilt from its JSON also becomes never-updated.
                if (className.equals(AlreadyUpToDateStatus.class.getSimpleName())) {
                    return AlreadyUpToDateStatus.fromJson(object);
                } else if (className.equals(UpdateDownloadedStatus.class.getSimpleName())) {
                    return new UpdateDownloadedStatus(object);
                } else if (className.equals(UpdateExistsStatus.class.getSimpleName())) {
                    UpdateExistsStatus status = UpdateExistsStatus.fromJson(object);
                    return status == null ? AlreadyUpToDateStatus.never() : status;
                } else {
                    return null;
                }
            }
        }

        /**
         * A missing entry reads as never updated without touching storage. An
         * AlreadyUpToDateStatus with lastUpdateDate -1 is removed from storage but still returned.
         * An unreadable entry is removed and replaced by the never-updated status.
         */
        Status getStatusFor(DeviceEssential device) {
            String input = preferences.getString(keyFor(device), null);
            if (input == null) return AlreadyUpToDateStatus.never();

            Status status = Parser.parseStatus(input);

            if (status instanceof AlreadyUpToDateStatus
                && ((AlreadyUpToDateStatus) status).lastUpdateDate == -1) {
                clearStatus(device);
            } else {
                if (status == null) {
                    clearStatus(device);
                    status = AlreadyUpToDateStatus.never();
                }
            }

            return status;
        }

        private void clearStatus(DeviceEssential device) {
            preferences.edit().remove(keyFor(device)).apply();
        }

        /**
         * Clears stored statuses for all devices at once; downloaded update files stay on disk.
         */
        void reset() {
            preferences.edit().clear().apply();
        }

        /**
         * Overwrites any earlier status under the same key; apply writes asynchronously.
         */
        void setStatusFor(DeviceEssential device, Status status) {
            preferences.edit()
                .putString(keyFor(device), Parser.toString(status))
                .apply();
        }

        private SharedPreferences getPrefs(Context context) {
            return context.getSharedPreferences(
                PREFS_NAME,
                Context.MODE_PRIVATE
            );
        }

        private static String keyFor(DeviceEssential device) {
            return String.format(KEY_PATTERN, device.getSku(), device.getSerialNumber(),
                device.getHardwareVersion());
        }

        private DataStore(Context appContext) {
            preferences = getPrefs(appContext);
        }
    }

    /**
     * Passes each download event on to the caller's listener. It frees downloadUpdateProcess when
     * the download ends in success, cancellation or error, so the next start call creates a new
     * process.
     */
    private final class DownloadListenerWrapper implements DownloadUpdateProcess.DownloadListener {

        private final DownloadUpdateProcess.DownloadListener listener;
        private final DeviceEssential essential;

        private DownloadListenerWrapper(DeviceEssential essential, DownloadUpdateProcess.DownloadListener listener) {
            this.listener = listener;
            this.essential = essential;
        }

        @Override public void onCrcCheckStarted() {
            listener.onCrcCheckStarted();
        }

        @Override public void onDataReceived(int progress) {
            listener.onDataReceived(progress);
        }

        /**
         * The stored status is expected to still be UpdateExistsStatus here. It is wrapped as
         * UpdateDownloadedStatus and saved before the caller is told, so the caller already reads
         * the new status.
         */
        @Override public void onSuccess() {
            dataStore.setStatusFor(
                essential,
                new UpdateDownloadedStatus((UpdateExistsStatus) getStatusOf(essential))
            );

            listener.onSuccess();
            downloadUpdateProcess = null;
        }

        @Override public void onCanceled() {
            listener.onCanceled();
            downloadUpdateProcess = null;
        }

        @Override public void onDownloadError() {
            listener.onDownloadError();
            downloadUpdateProcess = null;
        }

        @Override public void onCheckError() {
            listener.onCheckError();
            downloadUpdateProcess = null;
        }
    }

    private UpdateManager(Context appContext) {
        this.dataStore = new DataStore(appContext);
        this.appContext = appContext;
    }

    /**
     * Reading may also delete an unusable stored entry, as getStatusFor does.
     */
    public Status getStatusOf(DeviceEssential device) {
        return dataStore.getStatusFor(device);
    }

    void setStatus(DeviceEssential device, Status status) {
        dataStore.setStatusFor(device, status);
    }

    /**
     * Only a versioned status is checked. If the connected device already runs that version or a
     * newer one, such as code 105 against a stored 105, the status becomes up to date now and any
     * downloaded file is removed. With 104, nothing changes.
     */
    public void onNewDeviceConnected(Device newDevice) {
        Status status = getStatusOf(newDevice);

        if (status instanceof Versioned) {
            SoftVersion version = ((Versioned) status).getVersion();
            if (newDevice.getSoftwareVersion().getCode() >= version.getCode()) {
                setStatus(newDevice, AlreadyUpToDateStatus.now());
                deleteUpdate(newDevice, version, appContext);
            }
        }
    }

    /**
     * Requires a downloaded status, since the status is cast directly. History receives the status
     * before it is replaced, then the file is deleted and the device is marked up to date.
     */
    public void onFirmwareUploaded(DeviceEssential device) {
        UpdateDownloadedStatus status = (UpdateDownloadedStatus) getStatusOf(device);
        DevicesHistory.getInstance(appContext).onDeviceUpdated(device, status);
        deleteUpdate(device, status.getVersion(), appContext);
        setStatus(device, AlreadyUpToDateStatus.now());
    }

    public void reset() {
        dataStore.reset();
    }

    /**
     * Deletes the update file only when one was downloaded, then drops the stored entry so the
     * device reads as never updated.
     */
    public void forget(DeviceEssential device) {
        Status status = getStatusOf(device);
        if (status instanceof UpdateDownloadedStatus) {
            deleteUpdate(
                device,
                ((UpdateDownloadedStatus) status).getVersion(),
                appContext
            );
        }

        dataStore.clearStatus(device);
    }

    /**
     * Does nothing when the file is missing; a failed delete is ignored.
     */
    static void deleteUpdate(DeviceEssential device, SoftVersion version, Context appContext) {
        File updateFile = getUpdateFileFor(appContext, device, version);
        if (updateFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            updateFile.delete();
        }
    }

    /**
     * Holds the application context rather than the caller's, so the singleton keeps no activity
     * alive.
     */
    public static UpdateManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new UpdateManager(context.getApplicationContext());
        }

        return INSTANCE;
    }

    public static String getUrlForUpdate(DeviceEssential device, UpdateExistsStatus status) {
        // Locale.US keeps the version code's digits in ASCII. The host is
        // https://firmware-updates.example unless the system property ixtabex.firmware.url names
        // another.
        return String.format(
            Locale.US,
            "%s/api/v1/firmware/download/%s/%d/%s",
            System.getProperty("ixtabex.firmware.url", "https://firmware-updates.example"),
            device.getSku(),
            status.getVersion().getCode(),
            device.getHardwareVersion()
        );
    }

    /**
     * When a download is already running, that process is returned and the given device, context
     * and listener go unused. A new process starts downloading before it is returned.
     */
    public DownloadUpdateProcess startDownloadUpdateProcess(DeviceEssential device, Context context,
        DownloadUpdateProcess.DownloadListener listener) {

        if (downloadUpdateProcess == null) {
            downloadUpdateProcess = new DownloadUpdateProcess(
                device,
                context,
                new DownloadListenerWrapper(device, listener)
            );

            downloadUpdateProcess.startDownload();
        }

        return downloadUpdateProcess;
    }

    /**
     * Builds <files dir>/updates/<SKU>/<hardware version>/<version>.bin, so all versions for one
     * SKU and hardware version share a folder; Locale.US fixes the formatting.
     */
    public static File getUpdateFileFor(Context context, DeviceEssential device, SoftVersion version) {
        File filesDir = context.getFilesDir();
        return new File(String.format(Locale.US, "%s/updates/%s/%s/%s.bin",
            filesDir.getAbsolutePath(),
            device.getSku(),
            device.getHardwareVersion(),
            version.toString()));
    }

    /**
     * History entries are checked as devices. Null entries are skipped, and only those whose
     * stored status is UpdateExistsStatus are kept, in history order.
     */
    public List<HistoryItem> getAllUpdateExists() {
        List<HistoryItem> devices = DevicesHistory.getInstance(appContext).getAll();
        List<HistoryItem> updateExists = new ArrayList<>();

        for (HistoryItem device : devices) {
            if (device != null && getStatusOf(device) instanceof UpdateExistsStatus) {
                updateExists.add(device);
            }
        }

        return updateExists;
    }
}
