/*
 * Adds the pip_switch SwitchCompat on top of the zoom binding, whose chain already binds the seek
 * bar, the zoom labels and the title.
 */
package com.ixtabex.app.flow.viewfinder.parameter;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.internal.Utils;

import com.ixtabex.app.R;

public final class PipZoomRepresenter_ViewBinding extends ZoomRepresenter_ViewBinding {
  private PipZoomRepresenter target;

  public PipZoomRepresenter_ViewBinding(PipZoomRepresenter target, View source) {
    super(target, source);

    this.target = target;

    target.pipSwitch = Utils.findRequiredViewAsType(source, R.id.pip_switch, "field 'pipSwitch'", SwitchCompat.class);
  }

  @Override
  public void unbind() {
    PipZoomRepresenter target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Each level keeps its own target, so a repeated unbind throws here before any superclass is
    // reached.
    this.target = null;

    target.pipSwitch = null;

    super.unbind();
  }
}
