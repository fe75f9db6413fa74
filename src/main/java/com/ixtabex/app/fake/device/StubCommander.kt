/*
 * Answers every command with "ok" after blocking the calling thread for 200 ms, and logs each
 * command at error level.
 */
package com.ixtabex.app.fake.device

import com.ixtabex.app.flow.device.api2.Translator
import com.ixtabex.app.util.AppLogger

class StubCommander : Translator {

    override fun translate(command: String): String {
        logger.error("executing command = $command")
        Thread.sleep(200L)
        return "ok"
    }

    companion object {
        private val logger = AppLogger("Commander")
    }
}
