/*
 * Binds CalculatorActivity's toolbar, view pager and tab layout from source into the activity's
 * fields and registers no click handlers. unbind nulls those three fields once and throws
 * IllegalStateException if it is called again.
 */
package com.ixtabex.app.flow.ballistic.calculator;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.ixtabex.app.R;

public final class CalculatorActivity_ViewBinding implements Unbinder {
  private CalculatorActivity target;

  public CalculatorActivity_ViewBinding(CalculatorActivity target, View source) {
    this.target = target;

    target.theToolbar = Utils.findRequiredViewAsType(source, R.id.theToolbar, "field 'theToolbar'", Toolbar.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.ac_calculator_viewPager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.ac_calculator_tabLayout, "field 'tabLayout'", TabLayout.class);
  }

  @Override
  public void unbind() {
    CalculatorActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so the null check above rejects a second unbind before
    // any field is touched.
    this.target = null;

    target.theToolbar = null;
    target.viewPager = null;
    target.tabLayout = null;
  }
}
