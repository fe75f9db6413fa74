package com.ixtabex.app.flow.ballistic.wizard

/**
 * Base class for wizard place presenters.
 * It registers itself as the leave listener of the parent presenter
 */
abstract class WizardChildPresenter<T : com.arellomobile.mvp.MvpView>(protected val parentPresenter: WizardPresenter)
    : com.arellomobile.mvp.MvpPresenter<T>(), WizardPresenter.Listener {

    init {
        // Registering in init means the newest child presenter replaces any listener set before
        // it.
        parentPresenter.listener = this
    }

    override fun onDestroy() {
        super.onDestroy()

        // The listener is cleared only if it is still this instance, so a newer child that took
        // over stays registered.
        if (parentPresenter.listener == this) {
            parentPresenter.listener = null
        }
    }
}
