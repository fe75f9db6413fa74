/*
 * Three device events that a DeviceEventListener receives through onEvent.
 */
package com.ixtabex.app.flow.device.api2

enum class DeviceEvent {
    SnapshotTaken,
    WifiOff,
    DeviceOff
}
