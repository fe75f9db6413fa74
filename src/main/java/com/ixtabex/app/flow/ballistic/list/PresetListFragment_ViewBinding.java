/*
 * Fills the fragment's preset list and overview fields from the inflated layout after the base
 * class binding has run, and on unbind clears them before handing off to the base class unbind.
 */
package com.ixtabex.app.flow.ballistic.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.ixtabex.app.R;
import com.ixtabex.app.base.BaseFragment_ViewBinding;
import com.ixtabex.app.flow.ballistic.view.PresetOverviewView;

public final class PresetListFragment_ViewBinding extends BaseFragment_ViewBinding {
  private PresetListFragment target;

  public PresetListFragment_ViewBinding(PresetListFragment target, View source) {
    super(target, source);
    this.target = target;

    // findRequiredViewAsType fails if the id is missing from the layout or the view has another
    // type, so both views must exist in it.
    target.presetListView = Utils.findRequiredViewAsType(source, R.id.bc_preset_list, "field 'presetListView'", RecyclerView.class);
    target.presetOverview = Utils.findRequiredViewAsType(source, R.id.bc_preset_overview, "field 'presetOverview'", PresetOverviewView.class);
  }

  @Override
  public void unbind() {
    PresetListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.presetListView = null;
    target.presetOverview = null;

    super.unbind();
  }
}
