/*
 * A BaseParameter that also holds the CommandSender its subclasses use to send commands.
 */
package com.ixtabex.app.flow.viewfinder.action

import com.ixtabex.app.flow.viewfinder.command.CommandSender
import com.ixtabex.app.flow.viewfinder.parameter.BaseParameter

abstract class Action(protected val commandPoster: CommandSender) : BaseParameter()
