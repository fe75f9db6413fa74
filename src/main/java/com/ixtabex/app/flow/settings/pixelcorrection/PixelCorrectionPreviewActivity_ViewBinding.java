/*
 * Connects the snapshot button of a PixelCorrectionPreviewActivity's view to its onMakeSnapshot
 * handler through a debouncing click listener, and removes that listener on unbind. The button is
 * kept in a field only so that unbind can reach it, and no fields of the activity are set.
 */
package com.ixtabex.app.flow.settings.pixelcorrection;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtabex.app.R;

public final class PixelCorrectionPreviewActivity_ViewBinding implements Unbinder {
  private PixelCorrectionPreviewActivity target;

  private View makeSnapshotView;

  @UiThread
  public PixelCorrectionPreviewActivity_ViewBinding(final PixelCorrectionPreviewActivity target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.make_snapshot, "method 'onMakeSnapshot'");
    makeSnapshotView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMakeSnapshot();
      }
    });
  }

  @Override
  public void unbind() {
    // A second call throws, because target is already null.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    makeSnapshotView.setOnClickListener(null);
    makeSnapshotView = null;
  }
}
