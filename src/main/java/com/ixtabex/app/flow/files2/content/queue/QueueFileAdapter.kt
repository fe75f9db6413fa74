/*
 * Shows a fixed list of QueueFileProps as rows of a RecyclerView. Each row is inflated once per
 * holder and then rebound as it scrolls. bind fills the name, icon, description and action label
 * from the props. A non-null status shows the status text and a half-height progress bar, and a
 * null status hides both. Tapping the action calls the props' action lambda.
 */
package com.ixtabex.app.flow.files2.content.queue

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtabex.app.R

class QueueFileAdapter(
        private val items: List<QueueFileProps>
) : RecyclerView.Adapter<QueueFileAdapter.ViewHolder>() {
    /**
     * Stable ids are disabled here because getItemId is not overridden in this class.
     */
    init {
        setHasStableIds(false)
    }

    override fun getItemCount(): Int = items.size
    /**
     * Rows are bound by position, so the list must not change size unless the adapter is told of
     * the change.
     */
    override fun onBindViewHolder(holder: ViewHolder, index: Int) = holder.bind(items[index])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_queue_file, parent, false)
        return ViewHolder(view)
    }


    /**
     * Looks up the child views once per holder, so later binds do no view searches.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nameView = itemView.findViewById<TextView>(R.id.qfFileName)
        private val iconView = itemView.findViewById<ImageView>(R.id.qfFileIcon)
        private val infoView = itemView.findViewById<TextView>(R.id.qfFileInfo)
        private val statusView = itemView.findViewById<TextView>(R.id.qfFileStatus)
        private val actionView = itemView.findViewById<TextView>(R.id.qfFileAction)
        private val progressBar = itemView.findViewById<ProgressBar>(R.id.qfFileProgress)

        fun bind(props: QueueFileProps) {
            // Thins the progress bar to half its height, and this is set again on every bind.
            progressBar.scaleY = 0.5f
            nameView.text = props.name
            iconView.setImageResource(props.iconImageIndex)
            infoView.text = props.description
            if (props.status != null) {
                statusView.text = props.status
                statusView.visibility = View.VISIBLE
                progressBar.visibility = View.VISIBLE
            } else {
                // Clearing the text keeps a reused holder from keeping an earlier row's status.
                statusView.text = ""
                statusView.visibility = View.GONE
                progressBar.visibility = View.GONE
            }
            actionView.setText(props.actionTextId)
            // The listener is replaced on every bind, so a reused row calls the current item's
            // action.
            actionView.setOnClickListener { props.action(Unit) }
        }
    }
}
