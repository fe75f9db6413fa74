/*
 * Treats two DeviceEssential values as equal when SKU, serial number and hardware version all
 * match. Either argument being null gives false, while a null field in the left value throws.
 */
package com.ixtabex.app.flow.device.history;

import com.ixtabex.app.flow.device.api2.DeviceEssential;

public final class DeviceEssentialComparison {

    public static boolean isEqual(DeviceEssential left, DeviceEssential right){
        return  left != null
                && right != null
                && left.getSku().equals(right.getSku())
                && left.getSerialNumber().equals(right.getSerialNumber())
                && left.getHardwareVersion().equals(right.getHardwareVersion());
    }

}
