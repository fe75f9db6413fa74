package com.ixtabex.app.flow.device.api2;

import com.ixtabex.app.flow.device.api2.model.RecordMode;

/**
 * Camera commands of a connected device; each call sends its command and returns whether the
 * device accepted it. The names do not tell the commands: see each method.
 */
public interface DeviceStatus {
    /** Takes a snapshot (snapshot). */
    boolean isOnline();

    /**
     * Returns info about current Device's status.
     */
    RecordMode getStatusInfo();

    /** Stops video recording (stop_video). */
    boolean isUpdating();

    /** Switches to photo mode (setRecMode 0). */
    boolean isLocked();

    /** Starts video recording (start_video). */
    boolean isSupported();

    /** Switches to video mode (setRecMode 1). */
    boolean isReady();

}
