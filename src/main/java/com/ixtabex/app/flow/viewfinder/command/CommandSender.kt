/*
 * Runs a command string through a Translator on a background AsyncTask and hands the returned
 * status to an optional callback on the main thread.
 */
package com.ixtabex.app.flow.viewfinder.command

import android.os.AsyncTask

import com.ixtabex.app.flow.device.api2.Translator

import java.lang.ref.WeakReference

class CommandSender(private val commander: Translator) {

    private inner class CommandTask internal constructor(callback: CommandCallback?) : AsyncTask<String, Unit, String>() {

        /**
         * Held weakly so a pending task does not keep the callback alive; if it has been
         * collected, the result is dropped.
         */
        private val callbackRef = WeakReference(callback)

        override fun doInBackground(vararg params: String) =
            commander.translate(params[0])

        override fun onPostExecute(commandStatus: String?) {
            val callback = callbackRef.get()
            callback?.onCommandResult(commandStatus)
        }
    }

    fun sendCommand(command: String, callback: CommandCallback? = null) {
        CommandTask(callback).execute(command)
    }
}
