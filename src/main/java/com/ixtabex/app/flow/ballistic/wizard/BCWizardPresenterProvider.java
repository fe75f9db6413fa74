/*
 * Supplies the wizard's view state; each getViewState call returns a new BCWizardPresenter, so
 * instances it creates share no command history.
 */
package com.ixtabex.app.flow.ballistic.wizard;

import com.arellomobile.mvp.ViewStateProvider;

public class BCWizardPresenterProvider extends ViewStateProvider {

  @Override
  public com.arellomobile.mvp.viewstate.MvpViewState<? extends com.arellomobile.mvp.MvpView> getViewState() {
    return new BCWizardPresenter();
  }
}
