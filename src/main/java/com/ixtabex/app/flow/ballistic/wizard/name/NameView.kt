package com.ixtabex.app.flow.ballistic.wizard.name

import com.ixtabex.app.flow.ballistic.model.Preset
import d.a.a.f_2

/**
 * Screen for the preset summary and the name errors from NamePresenter.
 */
interface NameView : f_2 {

    fun showPreset(preset: Preset)

    fun showEmptyNameError()

    fun showNameInUseError()

}
