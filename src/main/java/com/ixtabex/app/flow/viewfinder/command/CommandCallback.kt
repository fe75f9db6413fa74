/*
 * Receives the status string of a finished command, which may be null.
 */
package com.ixtabex.app.flow.viewfinder.command

interface CommandCallback {

    fun onCommandResult(commandStatus: String?)
}
