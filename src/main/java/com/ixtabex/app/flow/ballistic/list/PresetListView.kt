/*
 * Commands the presenter sends to the preset list screen: list contents, highlight and selected
 * index, chosen preset (null for none), rename and delete dialogs, and name errors.
 */
package com.ixtabex.app.flow.ballistic.list

import com.ixtabex.app.flow.ballistic.model.PresetWrapper
import com.arellomobile.mvp.MvpView

interface PresetListView : MvpView {

    fun showPresets(presets: List<PresetWrapper>)

    fun highlightItem(index: Int)

    fun showPresetSelected(preset: PresetWrapper)

    fun setSelectedIndex(index: Int)

    fun showRenameDialog(name: String)

    fun showDeleteConfirmation(name: String)

    fun showNameExistsError()

    fun showEmptyNameError()

    fun setSelectedPreset(preset: PresetWrapper?)
}
