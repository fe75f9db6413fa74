/*
 * Binds the name step's name label and PresetOverviewView from the source view onto the fragment.
 * On unbind it clears them before the parent binding releases its own.
 */
package com.ixtabex.app.flow.ballistic.wizard.name;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.ixtabex.app.R;
import com.ixtabex.app.base.BaseFragment_ViewBinding;
import com.ixtabex.app.flow.ballistic.view.PresetOverviewView;

public final class NameEnteringFragment_ViewBinding extends BaseFragment_ViewBinding {
  private NameEnteringFragment target;

  public NameEnteringFragment_ViewBinding(NameEnteringFragment target, View source) {
    super(target, source);

    this.target = target;

    target.nameView = Utils.findRequiredViewAsType(source, R.id.bc_preset_name, "field 'nameView'", TextView.class);
    // Typed lookup: the layout must hold a PresetOverviewView under this id, otherwise binding
    // fails.
    target.overviewView = Utils.findRequiredViewAsType(source, R.id.bc_preset_overview, "field 'overviewView'", PresetOverviewView.class);
  }

  @Override
  public void unbind() {
    NameEnteringFragment target = this.target;
    // A second unbind throws, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameView = null;
    target.overviewView = null;

    super.unbind();
  }
}
