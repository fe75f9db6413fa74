/*
 * Supplies the name step's view state, creating a new NameEnteringPresenter on every getViewState
 * call.
 */
package com.ixtabex.app.flow.ballistic.wizard.name;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;

public class NameFlowFactory extends ViewStateProvider {
    @Override
    public com.arellomobile.mvp.viewstate.MvpViewState<? extends MvpView> getViewState() {
        return new NameEnteringPresenter();
    }
}
