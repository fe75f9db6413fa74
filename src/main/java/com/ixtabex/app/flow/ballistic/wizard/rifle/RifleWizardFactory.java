/*
 * Supplies the rifle wizard's view state: each getViewState call returns a new
 * RifleWizardPresenter, which records and replays SetRifleView commands.
 */
package com.ixtabex.app.flow.ballistic.wizard.rifle;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;

public class RifleWizardFactory extends ViewStateProvider {

    @Override
    public MvpViewState<? extends MvpView> getViewState() {
        return new RifleWizardPresenter();
    }
}
