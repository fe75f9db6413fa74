/*
 * Holds the list's trailing footer row; ButterKnife wires its add button, so a click reaches the
 * adapter's delegate as onAddPresetClick.
 */
package com.ixtabex.app.flow.ballistic.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import butterknife.ButterKnife
import butterknife.OnClick
import com.ixtabex.app.R

class FooterViewHolder(itemView: View, private val delegate: PresetListAdapter.Delegate) : RecyclerView.ViewHolder(itemView) {

    init {
        ButterKnife.bind(this, itemView)
    }

    @OnClick(R.id.bc_presets_add)
    fun onAddNewPresetClick() {
        delegate.onAddPresetClick()
    }
}
