/*
 * Runs one FFmpeg conversion to MP4 off the main thread and reports the outcome to a listener.
 * convert stores the model, listener and file on the wrapper, then ConvertTask runs FFmpeg in the
 * background with the command from buildCommand. Back on the main thread it reads the last return
 * code, clears fileModel and calls onSuccess or onError. converting is true while a task is in
 * flight. Because this state lives on the wrapper, a second convert before the first finishes
 * replaces the listener that the first task reports to.
 */
package com.ixtabex.app.util

import android.content.Context
import android.os.AsyncTask
import com.arthenica.mobileffmpeg.FFmpeg
import com.ixtabex.app.flow.files2.content.adapter.FileModel
import java.io.File

class FfmpegWrapper(context: Context) {

    private val logger = AppLogger("FfmpegWrapper")

    private var listener: ConversionListener? = null

    var fileModel: FileModel? = null
    private var outputFile: File? = null

    val ready: Boolean = true

    var converting: Boolean = false

    fun reset() {
        fileModel = null
        outputFile = null
        // Also stops any running FFmpeg execution; the listener is kept.
        FFmpeg.cancel()
    }

    fun setListener(listener: ConversionListener) {
        this.listener = listener
    }

    fun convert(fileModel: FileModel, file: File, commandListener: ConversionListener) {
        this.fileModel = fileModel
        this.listener = commandListener
        this.outputFile = file
        ConvertTask().execute(this)
    }

    /**
     * The output file sits next to the input, its name made by textual replacement of every
     * match, as toTempMp4Model names it. For example, "/x/video/video_1.avi" becomes
     * "/x/video/temp_1.mp4".
     */
    fun buildCommand(inputFile: File): Array<String> {
        val inputPath = inputFile.absolutePath
        return arrayOf("-i",
                inputPath,
                "-q:v",
                "1",
                File(inputFile.parentFile, inputFile.name.replace(".avi", ".mp4")
                        .replace("video", "temp")).absolutePath)
    }

    class ConvertTask : AsyncTask<FfmpegWrapper, Unit, FfmpegWrapper>() {
        override fun doInBackground(vararg ffmpegWrapper: FfmpegWrapper): FfmpegWrapper {
            ffmpegWrapper[0].converting = true
            // The command is built from outputFile, which convert set before starting the task.
            FFmpeg.execute(ffmpegWrapper[0].outputFile?.let { ffmpegWrapper[0].buildCommand(it) })
            return ffmpegWrapper[0]
        }

        override fun onPostExecute(ffmpegWrapper: FfmpegWrapper) {
            super.onPostExecute(ffmpegWrapper)
            val returnCode = FFmpeg.getLastReturnCode()
            // 0 is the success return code
            if (returnCode == 0) {
                ffmpegWrapper.fileModel = null
                ffmpegWrapper.listener?.onSuccess()
                ffmpegWrapper.logger.debug("Success: $returnCode")
            } else {
                // The failure message is "rc" followed by the code, for example "rc1".
                ffmpegWrapper.listener?.onError("rc$returnCode")
                ffmpegWrapper.fileModel = null
                ffmpegWrapper.logger.debug("Error: rc$returnCode")
            }
            ffmpegWrapper.converting = false
        }
    }

    interface ConversionListener {
        fun onSuccess()
        fun onError(message: String)
    }

}
