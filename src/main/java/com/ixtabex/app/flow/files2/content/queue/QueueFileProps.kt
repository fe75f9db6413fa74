/*
 * Display data for one queue row; a null status hides its status and progress.
 */
package com.ixtabex.app.flow.files2.content.queue

data class QueueFileProps(
        val name: String,
        val iconImageIndex: Int,
        val description: String,
        val status: String?,
        val actionTextId: Int,
        val action: (Unit) -> Unit
)
