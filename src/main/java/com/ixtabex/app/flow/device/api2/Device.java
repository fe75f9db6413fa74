package com.ixtabex.app.flow.device.api2;

import com.ixtabex.app.flow.device.api2.model.SoftVersion;

/**
 * Common interface for a connected device.
 */
public interface Device extends DeviceEssential {

    /**
     * Utility method, cleans all listeners and releases the device's resources
     */
    void reset();

    /**
     * Returns the firmware updater of this device
     */
    FirmwareUpdater getFirmwareUpdater();

    /**
     * Source of device events; reset clears its listeners.
     */
    DeviceEventSource getCleaner();

    /**
     * Factory method for devices settings system
     */
    RemoteFileService getSettings();

    /**
     * Factory method for device's status system
     */
    DeviceStatus getStatus();

    /**
     * Factory method for device file system
     */
    DeviceFileSystem getFileSystem();

    /**
     * Factory method for device's settings translation
     */
    Translator getTranslator();

    /**
     * Version reported by the device when it was first queried.
     */
    SoftVersion getSoftwareVersion();

    /**
     * Session kept for the device's lifetime; reset stops it.
     */
    DeviceSession getSession();

}
