/*
 * Looks up the views in a PixelCorrectionBitmapActivity's layout and stores the working surface,
 * miniature, undo button, progress view and right panel in the activity's fields. It also wires
 * five buttons to the activity's click handlers through debouncing listeners. Each clicked view is
 * kept in this binding as well, so unbind can remove its listener. unbind clears the activity's
 * fields first, then every listener, and may be called only once.
 */
package com.ixtabex.app.flow.settings.pixelcorrection;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtabex.app.R;

public final class PixelCorrectionBitmapActivity_ViewBinding implements Unbinder {
  private PixelCorrectionBitmapActivity target;

  private View undoView;

  private View addMarkerView;

  private View plusView;

  private View minusView;

  private View finishCorrectionView;

  @UiThread
  public PixelCorrectionBitmapActivity_ViewBinding(final PixelCorrectionBitmapActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails if the id is missing from source or the view is not of the
    // given class. The description string names the field in that error.
    target.workingSurface = Utils.findRequiredViewAsType(source, R.id.working_surface, "field 'workingSurface'", WorkingSurfaceView.class);
    target.miniatureView = Utils.findRequiredViewAsType(source, R.id.miniature, "field 'miniatureView'", MiniatureView.class);
    // The undo view is both a field on the activity and a click target. It is therefore stored in
    // two places and cleared in both on unbind.
    view = Utils.findRequiredView(source, R.id.undo, "field 'undoButton' and method 'onUndo'");
    target.undoButton = view;
    undoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUndo();
      }
    });
    target.progressview = Utils.findRequiredView(source, R.id.progress, "field 'progressview'");
    target.rightPanel = Utils.findRequiredView(source, R.id.right_panel_controls, "field 'rightPanel'");
    view = Utils.findRequiredView(source, R.id.add_marker, "method 'onAddClick'");
    addMarkerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.plus, "method 'onPlusClick'");
    plusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlusClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.minus, "method 'onMinusClick'");
    minusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMinusClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.finish_correction, "method 'onFinishCorrection'");
    finishCorrectionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFinishCorrection();
      }
    });
  }

  @Override
  public void unbind() {
    // Reading target into a local lets the activity's fields be cleared after this.target is
    // already null. This marks the binding as spent before any teardown starts.
    PixelCorrectionBitmapActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.workingSurface = null;
    target.miniatureView = null;
    target.undoButton = null;
    target.progressview = null;
    target.rightPanel = null;

    undoView.setOnClickListener(null);
    undoView = null;
    addMarkerView.setOnClickListener(null);
    addMarkerView = null;
    plusView.setOnClickListener(null);
    plusView = null;
    minusView.setOnClickListener(null);
    minusView = null;
    finishCorrectionView.setOnClickListener(null);
    finishCorrectionView = null;
  }
}
