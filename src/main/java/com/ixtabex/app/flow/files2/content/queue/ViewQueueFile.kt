/*
 * Compound view for the head-of-queue file: it inflates its own layout and fills it from a
 * QueueFileProps2, wiring the action button to that props' callback.
 */
package com.ixtabex.app.flow.files2.content.queue

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.ixtabex.app.R
import kotlinx.android.synthetic.main.view_queue_file.view.*

class ViewQueueFile(context: Context, attrs: AttributeSet? = null): RelativeLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_queue_file, this, true)
        // Halves the progress bar's drawn height once, at creation.
        qfFileProgress.scaleY = 0.5f
    }

    fun bind(queueFileProps: QueueFileProps2) {
        qfFileName.text = queueFileProps.name
        qfFileIcon.setImageResource(queueFileProps.iconImageIndex)
        qfFileInfo.text = queueFileProps.description
        qfFileStatus.text = queueFileProps.status
        qfFileProgress.progress = queueFileProps.progress
        // Replaces any earlier listener, so after a rebind only the newest props' action runs.
        qfFileAction.setOnClickListener { queueFileProps.action(Unit) }
    }
}
