package com.ixtabex.app.flow.ballistic.list

import android.content.Context
import com.ixtabex.app.flow.ballistic.model.PresetWrapper
import com.ixtabex.app.flow.ballistic.model.PresetsManager
import d.a.a.d_2

class PresetListPresenter(context: Context) : d_2<PresetListView>() {

    private val presetsManager = PresetsManager(context)

    private lateinit var presets: List<PresetWrapper>
    private var selectedIndex = -1

    init {
        loadPresets()
    }

    fun selectPreset(preset: PresetWrapper) {
        val clickedIndex = presets.indexOf(preset)
        selectedIndex = if (clickedIndex == selectedIndex) -1 else clickedIndex
        g().highlightItem(selectedIndex)
        g().setSelectedPreset(if (selectedIndex == -1) null else preset)
    }

    fun showSelectedPreset() {
        if (presets.isEmpty()) {
            selectedIndex = -1
            g().highlightItem(selectedIndex)
        } else {
            g().showPresetSelected(presets[selectedIndex])
        }
    }

    fun openRenameDialog(preset: PresetWrapper) {
        g().showRenameDialog(preset.name)
    }

    fun renamePreset(oldName: String, newName: String) {
        if (oldName == newName) {
            // Nothing to do, stop immediately...
            return
        }

        if (newName.isEmpty()) {
            g().showEmptyNameError()
        } else if (!presetsManager.isNameAvailable(newName)) {
            g().showNameExistsError()
        } else {
            presetsManager.renamePresetWithName(oldName, newName)
            loadPresets()
        }
    }

    fun openDeleteDialog(preset: PresetWrapper) {
        g().showDeleteConfirmation(preset.name)
    }

    fun deletePreset(name: String) {
        presetsManager.deletePresetWithName(name)

        selectedIndex = -1
        g().highlightItem(selectedIndex)
        g().setSelectedPreset(null)

        loadPresets()
    }

    private fun loadPresets() {
        presets = presetsManager.allPresets
        g().showPresets(presets)
        if (presets.isEmpty()) {
            g().setSelectedPreset(null)
            g().setSelectedIndex(-1)
        }
    }
}
