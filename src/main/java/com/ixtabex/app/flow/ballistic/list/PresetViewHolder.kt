/*
 * Fills one preset row with the name, the formatted date and the checked state of the root layout.
 * It reports taps on the root and on the more button to the adapter's delegate. bind must run
 * before any click, because preset is lateinit.
 */
package com.ixtabex.app.flow.ballistic.list

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.ixtabex.app.R
import com.ixtabex.app.flow.ballistic.model.PresetWrapper
import com.ixtabex.app.util.DateFormatter
import com.ixtabex.app.view.CheckableLinearLayout

class PresetViewHolder(itemView: View,
                       private val delegate: PresetListAdapter.Delegate,
                       private val localizer: DateFormatter) : RecyclerView.ViewHolder(itemView) {
    @BindView(R.id.bc_preset_name)
    lateinit var nameView: TextView

    @BindView(R.id.bc_preset_date)
    lateinit var dateView: TextView

    @BindView(R.id.theRoot)
    lateinit var theRoot: CheckableLinearLayout

    lateinit var preset: PresetWrapper
    /**
     * Stays -1 until bind first runs.
     */
    private var position = -1

    init {
        ButterKnife.bind(this, itemView)
    }

    @OnClick(R.id.theRoot)
    fun onRootClick() {
        delegate.onPresetClick(preset)
    }

    @OnClick(R.id.bc_preset_more)
    fun onMenuClick(view: View) {
        // Sends the position stored at bind time, which the fragment compares with the selected
        // position.
        delegate.onPresetMenuClick(preset, view, this.position)
    }

    fun bind(
        preset: PresetWrapper,
        isSelected: Boolean,
        position: Int
    ) {
        this.preset = preset
        this.position = position
        this.theRoot.setChecked(isSelected)
        nameView.text = preset.name
        dateView.text = localizer.formatDateTime(preset.date)
    }
}
