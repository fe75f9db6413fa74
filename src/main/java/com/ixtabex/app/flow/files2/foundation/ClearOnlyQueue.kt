/*
 * A FilesAction that carries just one label string as its payload.
 */
package com.ixtabex.app.flow.files2.foundation

data class ClearOnlyQueue(
        val label: String
) : FilesAction
