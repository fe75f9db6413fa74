package com.ixtabex.app.flow.ballistic.wizard.name

import android.content.Context
import com.ixtabex.app.flow.ballistic.model.PresetsManager
import com.ixtabex.app.flow.ballistic.wizard.WizardChildPresenter
import com.ixtabex.app.flow.ballistic.wizard.WizardPresenter

class NamePresenter(context: Context, parentPresenter: WizardPresenter) :
    WizardChildPresenter<NameView>(parentPresenter) {

    private val presetsManager = PresetsManager(context)
    private var enteredName = ""

    /**
     * The preset is shown as soon as the presenter is built, before any name is entered.
     */
    init {
        viewState.showPreset(parentPresenter.wizardModel.preset)
    }

    /**
     * Returns true only for a non-empty name that is not in use. Only then is the wizard marked as
     * named (hasName) and given the name.
     */
    override fun confirmLeave(): Boolean {
        if (enteredName.isEmpty()) {
            viewState.showEmptyNameError()
        } else if (presetsManager.isNameAvailable(enteredName)) {
            parentPresenter.hasName = true
            parentPresenter.wizardModel.name = enteredName
            return true
        } else {
            viewState.showNameInUseError()
        }
        return false
    }

    override fun onLeaveStarted() {
        // do nothing
    }

    fun onNameChanged(name: String) {
        enteredName = name
    }

    fun setEnteredName(enteredName: String) {
        this.enteredName = enteredName
    }

    fun isGyroUsed(): Boolean = parentPresenter.wizardModel.useGyro

    /**
     * Copies the name without the checks in confirmLeave; the fragment calls this on every pause.
     */
    fun applyName() {
        parentPresenter.wizardModel.name = enteredName
    }
}
