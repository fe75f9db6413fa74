package com.ixtabex.app.flow.device.api2;

public interface FirmwareUpdater {

    void cancel();

    /**
     * Starts updating the device with given firmware
     *
     * @param firmwarePath
     */
    void start(String firmwarePath, UpdateCallback callback);

    boolean isRunning();

    /**
     * One call follows each run: canceled by user, aborted, sent or updated.
     */
    interface UpdateCallback {
        void onAborted();

        void onProgress(int percentage);

        void onDeviceUpdated();

        void onFirmwareSent();

        void onCanceled();
    }
}
