package com.ixtabex.app.flow.files2.foundation

/**
 * An action selecting the already-downloaded tab, and reduce() never reads label.
 */
data class SelectAlreadyAction(val label: String) : FilesAction
