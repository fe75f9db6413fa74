/*
 * Adds a debounced click handler on the camera modes view on top of the visor-control binding;
 * each click goes to the fragment's onCameraModesClick. The parent binding also holds this same
 * view as a field. unbind detaches this listener and then delegates to the parent. A second unbind
 * throws because target is already null.
 */
package com.ixtabex.app.flow.viewfinder;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtabex.app.R;

public class ModeAwareVisorControlFragment_ViewBinding extends VisorControlFragment_ViewBinding {
  private ModeAwareVisorControlFragment target;

  private View cameraModesView;

  public ModeAwareVisorControlFragment_ViewBinding(final ModeAwareVisorControlFragment target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.viewfinderCamerModes, "method 'onCameraModesClick'");
    cameraModesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCameraModesClick();
      }
    });
  }

  @Override
  public void unbind() {
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    cameraModesView.setOnClickListener(null);
    cameraModesView = null;

    super.unbind();
  }
}
