/*
 * Snapshot of a connected device kept for connection history. The constructor copies the identity
 * fields and software version from a Device and stamps lastConnectionDate with the current time.
 * Only the software version can change afterwards, through the package-private setter. isEqualTo
 * delegates to DeviceEssentialComparison, so it ignores both the software version and the
 * connection date.
 */
package com.ixtabex.app.flow.device.history;

import com.ixtabex.app.flow.device.api2.Device;
import com.ixtabex.app.flow.device.api2.DeviceEssential;
import com.ixtabex.app.flow.device.api2.model.SoftVersion;

import java.io.Serializable;
import java.util.Calendar;

public final class HistoryItem extends HistoryItem2 implements DeviceEssential, Serializable {
    private final String sku;
    private final String serialNumber;

    private final String hardwareVersion;
    public final long lastConnectionDate;
    private SoftVersion softwareVersion;

    HistoryItem(Device device) {
        super(false);

        sku = device.getSku();
        serialNumber = device.getSerialNumber();
        lastConnectionDate = Calendar.getInstance().getTimeInMillis();
        softwareVersion = device.getSoftwareVersion();
        hardwareVersion = device.getHardwareVersion();
    }

    @Override
    public String getHardwareVersion() {
        return hardwareVersion;
    }

    @Override
    public String getSerialNumber() {
        return serialNumber;
    }

    @Override
    public String getSku() {
        return sku;
    }

    public boolean isEqualTo(DeviceEssential device) {
        return DeviceEssentialComparison.isEqual(this, device);
    }

    public SoftVersion getSoftwareVersion() {
        return softwareVersion;
    }

    void setSoftwareVersion(SoftVersion softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

}
