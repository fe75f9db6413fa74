/*
 * Lists presets in a RecyclerView, followed by one footer row. The item count is the preset count
 * plus one, so with no presets only the footer appears. Replacing the list or moving the selection
 * redraws every row. Preset holders report clicks through the Delegate interface, and the footer
 * reports the add action.
 */
package com.ixtabex.app.flow.ballistic.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixtabex.app.R
import com.ixtabex.app.flow.ballistic.model.PresetWrapper
import com.ixtabex.app.util.DateFormatter

class PresetListAdapter(private val delegate: Delegate,
                        context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        private var TYPE_FOOTER = 1
        private const val TYPE_PRESET = 0
    }

    interface Delegate {
        fun onPresetMenuClick(preset: PresetWrapper, anchor: View, position: Int)
        fun onPresetClick(preset: PresetWrapper)
        fun onAddPresetClick()
    }

    /**
     * One formatter is shared by every preset holder this adapter creates.
     */
    private val localizer = DateFormatter(context)
    private var presets: List<PresetWrapper> = emptyList()
    /**
     * The value -1 means nothing is selected, since no row has that position.
     */
    var selectedPosition: Int = -1
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    fun setPresets(value: List<PresetWrapper>) {
        presets = value
        notifyDataSetChanged()
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout: View = LayoutInflater.from(parent.context).inflate(
            if (viewType == TYPE_FOOTER) R.layout.item_bc_preset_footer
            else R.layout.item_bc_preset,
            parent, false
        )

        return if (viewType == TYPE_FOOTER) {
            FooterViewHolder(layout, delegate)
        } else {
            PresetViewHolder(layout, delegate, localizer)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val isPreset = getItemViewType(position) == TYPE_PRESET
        if (isPreset) {
            val presetHolder = holder as PresetViewHolder
            // With 3 presets the item count is 4: positions 0 to 2 index presets directly, and
            // position 3 is the footer, which is skipped here.
            presetHolder.bind(presets[position],position==selectedPosition,position)
        }
    }

    // The last item is always the footer
    override fun getItemViewType(position: Int) = if (position == itemCount - 1) {
        TYPE_FOOTER
    } else {
        TYPE_PRESET
    }

    override fun getItemCount() = presets.size + 1
}
