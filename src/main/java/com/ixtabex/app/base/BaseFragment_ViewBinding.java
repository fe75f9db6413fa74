/*
 * Binds BaseFragment's optional toolbar from a view and clears it on unbind; a second unbind
 * throws IllegalStateException because target is nulled on the first.
 */
package com.ixtabex.app.base;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixtabex.app.R;

public class BaseFragment_ViewBinding implements Unbinder {
  private BaseFragment target;

  public BaseFragment_ViewBinding(BaseFragment target, View source) {
    this.target = target;

    // This is an optional lookup, so the field is set to null when the layout lacks the id.
    target.theToolbar = Utils.findOptionalViewAsType(source, R.id.theToolbar, "field 'theToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    BaseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.theToolbar = null;
  }
}
