package com.ixtabex.app.flow.files2.foundation

/**
 * An action selecting the queue tab, and reduce() never reads label.
 */
data class SelectQueueAction(val label: String) : FilesAction
