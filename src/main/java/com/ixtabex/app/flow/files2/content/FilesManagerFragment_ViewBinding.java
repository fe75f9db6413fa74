/*
 * Extends the device-selection binding to also bind the fragment's required progress and empty
 * views. unbind clears these two fields and the target before letting the superclass clear its own
 * bindings, and it throws if called twice.
 */
package com.ixtabex.app.flow.files2.content;

import android.view.View;

import butterknife.internal.Utils;

import com.ixtabex.app.R;
import com.ixtabex.app.flow.mydevice.BaseDeviceSelectionFragment_ViewBinding;

public final class FilesManagerFragment_ViewBinding extends BaseDeviceSelectionFragment_ViewBinding {
  private FilesManagerFragment target;

  public FilesManagerFragment_ViewBinding(FilesManagerFragment target, View source) {
    super(target, source);

    this.target = target;

    target.progress = Utils.findRequiredView(source, R.id.progress, "field 'progress'");
    target.empty = Utils.findRequiredView(source, R.id.emptyView, "field 'empty'");
  }

  @Override
  public void unbind() {
    FilesManagerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progress = null;
    target.empty = null;

    super.unbind();
  }
}
