/*
 * Binds the slider representer's VerticalSeekBar after the titled superclass has bound its title.
 * On unbind it clears the seek bar before the superclass clears the title.
 */
package com.ixtabex.app.flow.viewfinder.parameter;

import android.view.View;

import butterknife.internal.Utils;

import com.ixtabex.app.R;
import com.ixtabex.app.view.VerticalSeekBar;

public final class SliderRepresenter_ViewBinding extends TitledRepresenter_ViewBinding {
  private SliderRepresenter target;

  public SliderRepresenter_ViewBinding(SliderRepresenter target, View source) {
    super(target, source);

    this.target = target;

    // Fails if the view under this id is not a VerticalSeekBar, because the cast is checked at
    // bind time.
    target.verticalSeekBar = Utils.findRequiredViewAsType(source, R.id.verticalSeekBar, "field 'verticalSeekBar'", VerticalSeekBar.class);
  }

  @Override
  public void unbind() {
    SliderRepresenter target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.verticalSeekBar = null;

    super.unbind();
  }
}
