package com.ixtabex.app.flow.ballistic.wizard;

import java.util.ArrayList;
import java.util.List;

// Binds the wizard presenter into BCWizardFragment.
public class BCWizardStepList extends d.a.a.g_2<BCWizardFragment> {
  @Override
  public List<d.a.a.k.a_2<?, ? super BCWizardFragment>> a() {
    List<d.a.a.k.a_2<?, ? super BCWizardFragment>> bindings = new ArrayList<>();

    bindings.add(new WizardStepBinding());

    return bindings;
  }

  /**
   * Attaches a LOCAL WizardPresenter. b builds it through createPresenter, and a stores it into
   * the fragment's presenter field.
   */
  public class WizardStepBinding extends d.a.a.k.a_2 {
    public WizardStepBinding() {
      super(null, d.a.a.k.b_2.LOCAL, null, WizardPresenter.class);
    }

    @Override
    public void a(Object o, d.a.a.d_2 presenter) {
      ((BCWizardFragment) o).presenter = (WizardPresenter) presenter;
    }

    @Override
    public d.a.a.d_2<?> b(Object o) {
      return ((BCWizardFragment) o).createPresenter();
    }
  }
}
