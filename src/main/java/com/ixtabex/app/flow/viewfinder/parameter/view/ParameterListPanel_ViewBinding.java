/*
 * Binds the parameter list panel's ViewPager after the closable panel superclass has wired the
 * close button. On unbind it clears the pager before the superclass detaches that button's
 * listener.
 */
package com.ixtabex.app.flow.viewfinder.parameter.view;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import com.ixtabex.app.R;
import com.ixtabex.app.flow.viewfinder.view.ClosablePanel_ViewBinding;

public final class ParameterListPanel_ViewBinding extends ClosablePanel_ViewBinding {
  private ParameterListPanel target;

  public ParameterListPanel_ViewBinding(ParameterListPanel target, View source) {
    super(target, source);

    this.target = target;

    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    ParameterListPanel target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pager = null;

    // Must run after this level's guard. Skipping it would leave the close button's listener
    // holding a reference to the panel.
    super.unbind();
  }
}
