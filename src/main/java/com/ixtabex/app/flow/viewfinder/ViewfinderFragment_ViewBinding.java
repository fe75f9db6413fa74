/*
 * Extends the mode-aware binding with the file view mode label field and a long-click handler on
 * the menu button. The handler returns the fragment's own boolean, so the fragment decides whether
 * the long click is consumed. The menu button also keeps the click listener set by the
 * visor-control binding. unbind clears the label and the long-click listener, then each parent
 * binding clears its own part in turn.
 */
package com.ixtabex.app.flow.viewfinder;

import android.view.View;

import butterknife.internal.Utils;

import com.ixtabex.app.R;

public final class ViewfinderFragment_ViewBinding extends ModeAwareVisorControlFragment_ViewBinding {
  private ViewfinderFragment target;

  private View menuButtonLongClickView;

  public ViewfinderFragment_ViewBinding(final ViewfinderFragment target, View source) {
    super(target, source);

    this.target = target;

    target.fileViewModeLabel = Utils.findRequiredView(source, R.id.fileViewModeLabel, "field 'fileViewModeLabel'");
    View view;
    view = Utils.findRequiredView(source, R.id.menuButton, "method 'onMenuButtonLongClick$Real_Stream_4_5_13_prodFullRelease'");
    menuButtonLongClickView = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onMenuButtonLongClick$Real_Stream_4_5_13_prodFullRelease();
      }
    });
  }

  @Override
  public void unbind() {
    ViewfinderFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fileViewModeLabel = null;

    menuButtonLongClickView.setOnLongClickListener(null);
    menuButtonLongClickView = null;

    super.unbind();
  }
}
