/*
 * Extends the base fragment binding so it also finds the fragment's RadioGroup of tabs. On unbind
 * it clears that field and then hands over to the base unbind. The base constructor runs first, so
 * the base fields are bound before tabsGroup.
 */
package com.ixtabex.app.flow.ballistic.wizard;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.internal.Utils;

import com.ixtabex.app.R;
import com.ixtabex.app.base.BaseFragment_ViewBinding;

public final class BCWizardFragment_ViewBinding extends BaseFragment_ViewBinding {
  private BCWizardFragment target;

  public BCWizardFragment_ViewBinding(BCWizardFragment target, View source) {
    super(target, source);
    this.target = target;

    target.tabsGroup = Utils.findRequiredViewAsType(source, R.id.bc_tabs, "field 'tabsGroup'", RadioGroup.class);
  }

  @Override
  public void unbind() {
    BCWizardFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabsGroup = null;

    // The base bindings are cleared last, after this class's own field and target reference.
    super.unbind();
  }
}
