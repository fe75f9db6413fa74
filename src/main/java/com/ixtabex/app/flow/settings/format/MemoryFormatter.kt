/*
 * Formats the device memory off the main thread and reports the outcome in a short toast. start()
 * runs a FormatWorker on AsyncTask's shared thread-pool executor. The worker first stops video
 * recording if the session parameters show it is active. It then sends the format command through
 * the translator and counts only a reply of exactly "ok" as success.
 */
package com.ixtabex.app.flow.settings.format

import android.content.Context
import android.os.AsyncTask
import android.widget.Toast
import com.ixtabex.app.R
import com.ixtabex.app.flow.device.api2.Device
import com.ixtabex.app.flow.device.api2.Translator
import com.ixtabex.app.flow.device.api2.model.CameraParams
import com.ixtabex.app.flow.device.api2.model.RecordMode
import com.ixtabex.app.flow.device.api2.network.CommandSource

class MemoryFormatter {
  private class FormatWorker(private val device: Device,
                             private val context: Context) : AsyncTask<Unit, Unit, Boolean>() {
    override fun doInBackground(vararg args: Unit?): Boolean {
      val profile = device.session.params
      val translator: Translator = device.translator

      // An active recording has to be stopped before the memory can be formatted
      if (CameraParams.parseRecordMode(profile) == RecordMode.VIDEO_RECORDING) {
        // isUpdating sends stop_video.
        device.status.isUpdating()
      }

      // Any other reply, including null, shows the failure message.
      return "ok" == translator.translate(CommandSource.format())
    }

    override fun onPostExecute(result: Boolean) {
      val message = if (result)
        R.string.Settings_MemoryFormatting_Alert_Success
      else
        R.string.Settings_MemoryFormatting_Alert_Failure

      // The context given to start() is held until the task finishes.
      val toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
      toast.show()
    }
  }

  companion object Starter {
    fun start(device: Device, context: Context) {
      FormatWorker(device, context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }
  }
}
