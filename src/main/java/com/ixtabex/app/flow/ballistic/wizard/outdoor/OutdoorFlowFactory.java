/*
 * Supplies the outdoor step's view state as a new OutdoorWizardPresenter each time getViewState is
 * called.
 */
package com.ixtabex.app.flow.ballistic.wizard.outdoor;

import com.arellomobile.mvp.ViewStateProvider;

public class OutdoorFlowFactory extends ViewStateProvider {
    @Override
    public com.arellomobile.mvp.viewstate.MvpViewState<? extends com.arellomobile.mvp.MvpView> getViewState() {
        return new OutdoorWizardPresenter();
    }
}
