/*
 * Pairs each command constant with a fixed label string read through label, so Format carries
 * "format".
 */
package com.ixtabex.app.flow.settings

enum class DeviceCommand(val label: String) {
    StartVideo("start_video"),
    PauseVideo("pause_video"),
    SpotVideo("stop_video"),
    SnapShot("snapshot"),
    Shutter("shutter"),
    Update("fw_update"),
    Format("format"),
    Download("download"),
    Delete("delete"),
    PerformLs("ls"),
    StopOperation("stop_operation"),
}
