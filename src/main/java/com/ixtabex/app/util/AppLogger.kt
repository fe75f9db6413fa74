/*
 * Tagged logger that sends each message to logcat or to Crashlytics and, once a file is attached,
 * also appends it to one shared log file. Instances differ only in tag and quiet flag, while the
 * companion holds the single writer, so attachFileLog must run before any line reaches the file.
 * The level-named methods all funnel into write.
 */
package com.ixtabex.app.util

import android.content.Context
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.ixtabex.app.BuildConfig
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.Writer
import java.util.Date

class AppLogger @JvmOverloads constructor(
        private val tag: String,
        private val quiet: Boolean = false) {

    companion object {

        private val debugBuild = false

        @JvmField
        val YKN = AppLogger("YKN")
        @JvmField
        val YKN_CNCT = AppLogger("YKN_CNCT")
        private val YKN_RMT_DVCS = AppLogger("YKN_RMT_DVCS")


        fun getRemoteDevicesLogger(): AppLogger {
            return YKN_RMT_DVCS
        }

        /**
         * Shared by every instance; stays null unless attachFileLog ran for the "stage" flavor.
         */
        private var writer: Writer? = null

        fun getLogFile(context: Context): File {
            var logDir: File? = context.getExternalFilesDir("logs")
            // If external storage is unavailable, logDir is null and the File below resolves to a
            // relative "MainLog.txt".
            logDir?.apply { mkdirs() }
            return File(logDir, "MainLog.txt")
        }

        fun attachFileLog(appContext: Context) {
            if (BuildConfig.FLAVOR == "stage") {
                val file = getLogFile(appContext)
                // Opens in append mode, so lines from earlier runs are kept.
                writer = FileOutputStream(file, true).writer().buffered(8 * 1024)
            }
        }
    }

    fun error(s: String) {
        write(Log.ERROR, s)
    }

    fun info(s: String) {
        write(Log.INFO, s)
    }

    fun warn(s: String) {
        write(Log.WARN, s)
    }

    fun debug(s: String) {
        write(Log.DEBUG, s)
    }

    fun logException(ex: Throwable) {
        // Holding the lock across all lines keeps one trace from interleaving with other messages
        // on this logger; write re-enters the same lock.
        synchronized(this) {
            warn(ex.toString())
            ex.stackTrace.forEach{ warn(it.toString()) }
        }
    }

    private fun write(level: Int, s: String) {
        synchronized(this) {
            if (debugBuild) {
                if (!quiet) {
                    Log.println(level, tag, s)
                }
            }
            else {
                FirebaseCrashlytics.getInstance().log(s)
            }

            writer?.let {
                try {
                    it.write("${Date()} | $tag | $s\n")

                    // Flushing after every line keeps the file current despite the 8 KiB buffer;
                    // an IOException just loses that line.
                    it.flush()
                } catch (ex: IOException) { }
            }
        }
    }
}
