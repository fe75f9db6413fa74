/*
 * Keeps the preset list and one selected index for the list screen. Presets are read from
 * PresetsManager, and each change is pushed to the view state. Tapping a selected preset again
 * clears the selection. Rename and delete go through the manager and then reload the list, so the
 * view shows the stored presets.
 */
package com.ixtabex.app.flow.ballistic.list

import android.content.Context
import com.ixtabex.app.flow.ballistic.model.PresetWrapper
import com.ixtabex.app.flow.ballistic.model.PresetsManager
import com.arellomobile.mvp.MvpPresenter

class PresetListPresenter(context: Context) : MvpPresenter<PresetListView>() {

    private val presetsManager = PresetsManager(context)

    /**
     * Filled by loadPresets, which init runs, so every other method can read it after
     * construction.
     */
    private lateinit var presets: List<PresetWrapper>
    /**
     * -1 means nothing is selected; any other value is an index into presets.
     */
    private var selectedIndex = -1

    init {
        loadPresets()
    }

    fun selectPreset(preset: PresetWrapper) {
        val clickedIndex = presets.indexOf(preset)
        // Tapping the selected item again toggles it off. For example, with 2 selected, tapping
        // item 2 gives -1, and tapping item 4 gives 4.
        selectedIndex = if (clickedIndex == selectedIndex) -1 else clickedIndex
        viewState.highlightItem(selectedIndex)
        viewState.setSelectedPreset(if (selectedIndex == -1) null else preset)
    }

    fun showSelectedPreset() {
        if (presets.isEmpty()) {
            selectedIndex = -1
            viewState.highlightItem(selectedIndex)
        } else {
            viewState.showPresetSelected(presets[selectedIndex])
        }
    }

    fun openRenameDialog(preset: PresetWrapper) {
        viewState.showRenameDialog(preset.name)
    }

    fun renamePreset(oldName: String, newName: String) {
        if (oldName == newName) {
            // Nothing to do, stop immediately...
            return
        }

        // The empty-name check comes first, so an empty name shows its own error rather than an
        // availability result.
        if (newName.isEmpty()) {
            viewState.showEmptyNameError()
        } else if (!presetsManager.isNameAvailable(newName)) {
            viewState.showNameExistsError()
        } else {
            presetsManager.renamePresetWithName(oldName, newName)
            loadPresets()
        }
    }

    fun openDeleteDialog(preset: PresetWrapper) {
        viewState.showDeleteConfirmation(preset.name)
    }

    fun deletePreset(name: String) {
        presetsManager.deletePresetWithName(name)

        // The selection is cleared before the reload, since the reloaded list may put presets at
        // different indices.
        selectedIndex = -1
        viewState.highlightItem(selectedIndex)
        viewState.setSelectedPreset(null)

        loadPresets()
    }

    private fun loadPresets() {
        presets = presetsManager.getAllPresets()
        viewState.showPresets(presets)
        // An empty list also clears the view's selected preset and index.
        if (presets.isEmpty()) {
            viewState.setSelectedPreset(null)
            viewState.setSelectedIndex(-1)
        }
    }
}
