/*
 * Serializable base type that carries only a mutable deleted flag.
 */
package com.ixtabex.app.flow.device.history

import java.io.Serializable

open class HistoryItem2(var deleted: Boolean) : Serializable
