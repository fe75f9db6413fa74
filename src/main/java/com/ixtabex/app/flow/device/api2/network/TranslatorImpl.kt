/*
 * Sends a raw command string through the network service with retries and returns the reply parsed
 * by RemoteParsers.rawStringParser, or null.
 */
package com.ixtabex.app.flow.device.api2.network

import com.ixtabex.app.flow.device.api2.Translator
import com.ixtabex.app.util.AppLogger

/**
 * Command translator
 */
class TranslatorImpl(networkService: NetworkService) : NetworkComponent(networkService), Translator {

    override fun translate(command: String): String? {
        // Each command is logged at error level before it is sent.
        AppLogger.YKN.error("raw command: $command")
        return service.sendCommandWithRetry<String>(command, RemoteParsers.rawStringParser, false)
    }
}
