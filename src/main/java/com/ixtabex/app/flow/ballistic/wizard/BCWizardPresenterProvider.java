package com.ixtabex.app.flow.ballistic.wizard;

import d.a.a.j;

/**
 * Hands out a new BCWizardPresenter on every a() call.
 */
public class BCWizardPresenterProvider extends j {

  @Override
  public d.a.a.l.a_2<? extends d.a.a.f_2> a() {
    return new BCWizardPresenter();
  }
}
