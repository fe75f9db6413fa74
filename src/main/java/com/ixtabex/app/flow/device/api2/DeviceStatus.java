package com.ixtabex.app.flow.device.api2;

import com.ixtabex.app.flow.device.api2.model.RecordMode;

/**
 * Status flags for a connected device; each call reports its current state.
 */
public interface DeviceStatus {
    boolean isOnline();

    /**
     * Returns info about current Device's status.
     */
    RecordMode getStatusInfo();

    boolean isUpdating();

    boolean isLocked();

    boolean isSupported();

    boolean isReady();

}
