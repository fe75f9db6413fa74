/*
 * Queue screen data: an optional first file, the row list, two check flags and their toggle
 * callbacks.
 */
package com.ixtabex.app.flow.files2.content.queue

data class QueueManagerProps(
    val firstFile: QueueFileProps2?,
    val queue: List<QueueFileProps>,
    val isQueueChecked: Boolean,
    val isAlreadyDownChecked: Boolean,
    val onQueueChecked: (Unit) -> Unit,
    val onAlreadyChecked: (Unit) -> Unit
)
