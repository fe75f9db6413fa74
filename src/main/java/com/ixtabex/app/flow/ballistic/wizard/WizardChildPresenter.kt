package com.ixtabex.app.flow.ballistic.wizard

/**
 * Base class for wizard place presenters.
 * It registers itself as the leave listener of the parent presenter
 */
abstract class WizardChildPresenter<T : d.a.a.f_2>(protected val parentPresenter: WizardPresenter)
    : d.a.a.d_2<T>(), WizardPresenter.Listener {

    init {
        // Registering in init means the newest child presenter replaces any listener set before
        // it.
        parentPresenter.listener = this
    }

    override fun h() {
        super.h()

        // The listener is cleared only if it is still this instance, so a newer child that took
        // over stays registered.
        if (parentPresenter.listener == this) {
            parentPresenter.listener = null
        }
    }
}
