/*
 * Wires the camera mode panel. Three entries (video, photo and restream) become fields of the
 * panel and route debounced clicks to its handlers, while the local save switch and its panel are
 * bound as plain fields. The closable superclass binds the close button first. unbind clears every
 * field, removes the three click listeners, then lets the superclass remove the close listener; a
 * second unbind throws.
 */
package com.ixtabex.app.flow.viewfinder.view;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtabex.app.R;

public final class CameraModePanel_ViewBinding extends ClosablePanel_ViewBinding {
  private CameraModePanel target;

  /**
   * These three view fields mirror the target's fields so the listeners can still be removed after
   * those fields are nulled.
   */
  private View videoModeView;

  private View photoModeView;

  private View restreamView;

  public CameraModePanel_ViewBinding(final CameraModePanel target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.toVideoMode, "field 'toVideoMode' and method 'onVideoModeSelected'");
    target.toVideoMode = view;
    videoModeView = view;
    // DebouncingOnClickListener ignores clicks that arrive before it re-enables itself on the main
    // thread, so a quick double tap calls the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onVideoModeSelected();
      }
    });
    view = Utils.findRequiredView(source, R.id.toPhotoMode, "field 'toPhotoMode' and method 'onPhotoModeSelected'");
    target.toPhotoMode = view;
    photoModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onPhotoModeSelected();
      }
    });
    view = Utils.findRequiredView(source, R.id.toRestream, "field 'toRestream' and method 'onRestreamClick'");
    target.toRestream = view;
    restreamView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onRestreamClick();
      }
    });
    target.localSaveSwitch = Utils.findRequiredViewAsType(source, R.id.localSaveSwitch, "field 'localSaveSwitch'", SwitchCompat.class);
    target.localSavePanel = Utils.findRequiredView(source, R.id.localSavePanel, "field 'localSavePanel'");
  }

  @Override
  public void unbind() {
    CameraModePanel target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toVideoMode = null;
    target.toPhotoMode = null;
    target.toRestream = null;
    target.localSaveSwitch = null;
    target.localSavePanel = null;

    // Listeners are removed after the target fields are nulled. This works because the views are
    // held here rather than read back from the target.
    videoModeView.setOnClickListener(null);
    videoModeView = null;
    photoModeView.setOnClickListener(null);
    photoModeView = null;
    restreamView.setOnClickListener(null);
    restreamView = null;

    super.unbind();
  }
}
