/*
 * Supplies the bullet step's view state, returning a new BulletWizardPresenter each time
 * getViewState is called.
 */
package com.ixtabex.app.flow.ballistic.wizard.bullet;

import com.arellomobile.mvp.ViewStateProvider;

public class BulletFlowFactory extends ViewStateProvider {
    @Override
    public com.arellomobile.mvp.viewstate.MvpViewState<? extends com.arellomobile.mvp.MvpView> getViewState() {
        return new BulletWizardPresenter();
    }
}
