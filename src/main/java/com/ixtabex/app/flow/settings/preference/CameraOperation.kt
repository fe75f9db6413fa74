/*
 * Names camera operations, each with its string label, for example SnapShot with "snapshot" and
 * Format with "format".
 */
package com.ixtabex.app.flow.settings.preference

enum class CameraOperation(val label: String) {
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
  StopOperation("stop_operation")
}
