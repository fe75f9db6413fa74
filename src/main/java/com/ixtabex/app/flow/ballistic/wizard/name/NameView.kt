/*
 * Calls the name step's presenter makes: show the preset overview, or an empty-name or name-in-use
 * error.
 */
package com.ixtabex.app.flow.ballistic.wizard.name

import com.ixtabex.app.flow.ballistic.model.Preset
import com.arellomobile.mvp.MvpView

interface NameView : MvpView {

    fun showPreset(preset: Preset)

    fun showEmptyNameError()

    fun showNameInUseError()

}
