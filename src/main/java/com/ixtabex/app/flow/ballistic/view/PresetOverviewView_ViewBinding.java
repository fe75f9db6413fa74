/*
 * Looks up the three TextViews of a PresetOverviewView in a given view tree and stores them in its
 * fields, then nulls those fields on unbind. The constructor must run before unbind, and unbind
 * can run only once, because a second call finds target null and throws IllegalStateException.
 */
package com.ixtabex.app.flow.ballistic.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixtabex.app.R;

public final class PresetOverviewView_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null afterwards marks the bindings as cleared.
   */
  private PresetOverviewView target;

  public PresetOverviewView_ViewBinding(PresetOverviewView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is not a TextView, and the
    // quoted text names the field in that error.
    target.bulletInfoView = Utils.findRequiredViewAsType(source, R.id.bc_bullet_info, "field 'bulletInfoView'", TextView.class);
    target.rifleInfoView = Utils.findRequiredViewAsType(source, R.id.bc_rifle_info, "field 'rifleInfoView'", TextView.class);
    target.outdoorInfoView = Utils.findRequiredViewAsType(source, R.id.bc_outdoor_info, "field 'outdoorInfoView'", TextView.class);
  }

  @Override
  public void unbind() {
    PresetOverviewView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bulletInfoView = null;
    target.rifleInfoView = null;
    target.outdoorInfoView = null;
  }
}
