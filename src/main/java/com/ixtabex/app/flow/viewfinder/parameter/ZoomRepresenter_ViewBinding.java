/*
 * Binds the zoom representer's seek bar and zoom labels on top of the title. The class is not
 * final, so the pip variant can extend it.
 */
package com.ixtabex.app.flow.viewfinder.parameter;

import android.view.View;
import android.widget.SeekBar;

import butterknife.internal.Utils;

import com.ixtabex.app.R;
import com.ixtabex.app.flow.viewfinder.view.ZoomLabelsView;

public class ZoomRepresenter_ViewBinding extends TitledRepresenter_ViewBinding {
  private ZoomRepresenter target;

  public ZoomRepresenter_ViewBinding(ZoomRepresenter target, View source) {
    super(target, source);

    this.target = target;

    // Uses the same verticalSeekBar id as the slider binding but types the view as a plain
    // SeekBar, so any SeekBar subclass in the layout passes the cast.
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.verticalSeekBar, "field 'seekBar'", SeekBar.class);
    target.zoomLabels = Utils.findRequiredViewAsType(source, R.id.zoom_labels, "field 'zoomLabels'", ZoomLabelsView.class);
  }

  @Override
  public void unbind() {
    ZoomRepresenter target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.seekBar = null;
    target.zoomLabels = null;

    super.unbind();
  }
}
