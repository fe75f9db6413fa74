/*
 * Shows a popup menu anchored to a list item. The chosen action (delete, edit or rename) is passed
 * for that preset to a delegate supplied by the caller.
 */
package com.ixtabex.app.flow.ballistic.list

import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import com.ixtabex.app.R
import com.ixtabex.app.flow.ballistic.model.PresetWrapper

object PresetMenu {

    fun showPresetMenu(fragment: Fragment, preset: PresetWrapper, delegate: PresetMenuDelegate, anchorView: View) {
        // The !! throws if the fragment is not attached to a context when the menu is requested.
        val context = fragment.context!!
        PopupMenu(context, anchorView).also { menuPopup ->
            menuPopup.menuInflater.inflate(R.menu.bc_preset_item, menuPopup.menu)
            menuPopup.setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.bc_preset_delete -> {
                        delegate.onDeleteRequested(preset)
                    }
                    R.id.bc_preset_edit -> {
                        delegate.onEditRequested(preset)
                    }
                    R.id.bc_preset_rename -> {
                        delegate.onRenameRequested(preset)
                    }
                }
                // Returning true marks every click as handled, including item ids not matched
                // above.
                true
            }
        }.show()
    }

    /**
     * Each callback receives the same preset the menu was opened for.
     */
    interface PresetMenuDelegate {
        fun onDeleteRequested(preset: PresetWrapper)

        fun onEditRequested(preset: PresetWrapper)

        fun onRenameRequested(preset: PresetWrapper)
    }
}
