/*
 * Tells the presenter framework which presenter BCWizardFragment holds, through one LOCAL binding.
 * The binding's providePresenter asks the fragment to create a WizardPresenter. Its bind step then
 * stores that presenter in the fragment's presenter field.
 */
package com.ixtabex.app.flow.ballistic.wizard;

import java.util.ArrayList;
import java.util.List;

// Binds the wizard presenter into BCWizardFragment.
public class BCWizardStepList extends com.arellomobile.mvp.PresenterBinder<BCWizardFragment> {
  @Override
  public List<com.arellomobile.mvp.presenter.PresenterField<BCWizardFragment>> getPresenterFields() {
    // A fresh list is built on each call, holding exactly one binding.
    List<com.arellomobile.mvp.presenter.PresenterField<BCWizardFragment>> bindings = new ArrayList<>();

    bindings.add(new WizardStepBinding());

    return bindings;
  }

  public class WizardStepBinding extends com.arellomobile.mvp.presenter.PresenterField {
    public WizardStepBinding() {
      // Uses the LOCAL type and names WizardPresenter as the presenter class; the tag and id
      // arguments are left null.
      super(null, com.arellomobile.mvp.presenter.PresenterType.LOCAL, null, WizardPresenter.class);
    }

    /**
     * Both casts are unchecked: a target that is not a BCWizardFragment, or a presenter that is
     * not a WizardPresenter, throws ClassCastException.
     */
    @Override
    public void bind(Object o, com.arellomobile.mvp.MvpPresenter presenter) {
      ((BCWizardFragment) o).presenter = (WizardPresenter) presenter;
    }

    @Override
    public com.arellomobile.mvp.MvpPresenter<?> providePresenter(Object o) {
      return ((BCWizardFragment) o).createPresenter();
    }
  }
}
