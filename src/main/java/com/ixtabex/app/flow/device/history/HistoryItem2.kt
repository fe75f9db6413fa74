package com.ixtabex.app.flow.device.history

/**
 * The deleted flag is mutable so it can be set after construction.
 */
open class HistoryItem2(var deleted: Boolean)
