/*
 * Binds the preview SurfaceView and the motion overlay view from an inflated view into a
 * BasePreviewFragment, after the parent binding has run, and clears both fields again on unbind.
 * Both lookups use findRequiredViewAsType, so binding fails at once if the layout lacks either id
 * or holds the wrong type.
 */
package com.ixtabex.app.flow.viewfinder;

import android.view.SurfaceView;
import android.view.View;

import butterknife.internal.Utils;

import com.ixtabex.app.R;
import com.ixtabex.app.base.BaseFragment_ViewBinding;
import com.ixtabex.app.flow.motion.OverlayView;

public class BasePreviewFragment_ViewBinding extends BaseFragment_ViewBinding {
  private BasePreviewFragment target;

  public BasePreviewFragment_ViewBinding(BasePreviewFragment target, View source) {
    super(target, source);

    this.target = target;

    target.previewView = Utils.findRequiredViewAsType(source, R.id.theSurface, "field 'previewView'", SurfaceView.class);
    target.motionOverlayView = Utils.findRequiredViewAsType(source, R.id.motionOverlayView, "field 'motionOverlayView'", OverlayView.class);
  }

  @Override
  public void unbind() {
    BasePreviewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.previewView = null;
    target.motionOverlayView = null;

    super.unbind();
  }
}
