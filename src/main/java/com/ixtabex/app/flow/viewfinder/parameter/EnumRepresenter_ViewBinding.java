/*
 * Extends the titled binding with the enum representer's pager and empty view. The superclass
 * binds the title first, and unbind clears these two fields before handing off to the superclass.
 */
package com.ixtabex.app.flow.viewfinder.parameter;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import com.ixtabex.app.R;

public final class EnumRepresenter_ViewBinding extends TitledRepresenter_ViewBinding {
  private EnumRepresenter target;

  public EnumRepresenter_ViewBinding(EnumRepresenter target, View source) {
    super(target, source);

    this.target = target;

    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    target.emptyView = Utils.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
  }

  @Override
  public void unbind() {
    EnumRepresenter target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pager = null;
    target.emptyView = null;

    // Runs last so the superclass's own guard and title clearing still happen after this level's
    // fields are gone.
    super.unbind();
  }
}
