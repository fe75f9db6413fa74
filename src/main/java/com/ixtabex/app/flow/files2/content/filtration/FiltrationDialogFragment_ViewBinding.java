/*
 * Connects the four filter switches of FiltrationDialogFragment to views in a layout and detaches
 * them again. The constructor looks up each switch by id in the given root view and stores it in
 * the fragment's matching field. unbind must then be called exactly once, after which all four
 * fields are null.
 */
package com.ixtabex.app.flow.files2.content.filtration;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixtabex.app.R;

public final class FiltrationDialogFragment_ViewBinding implements Unbinder {
  private FiltrationDialogFragment target;

  public FiltrationDialogFragment_ViewBinding(FiltrationDialogFragment target, View source) {
    this.target = target;

    target.photosSwitch = Utils.findRequiredViewAsType(source, R.id.filtration_photos, "field 'photosSwitch'", CompoundButton.class);
    target.videosSwitch = Utils.findRequiredViewAsType(source, R.id.filtration_videos, "field 'videosSwitch'", CompoundButton.class);
    target.onDeviceSwitch = Utils.findRequiredViewAsType(source, R.id.filtration_on_device, "field 'onDeviceSwitch'", CompoundButton.class);
    target.onPhoneSwitch = Utils.findRequiredViewAsType(source, R.id.filtration_on_phone, "field 'onPhoneSwitch'", CompoundButton.class);
  }

  @Override
  public void unbind() {
    FiltrationDialogFragment target = this.target;
    // A second unbind call fails here rather than clearing an already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.photosSwitch = null;
    target.videosSwitch = null;
    target.onDeviceSwitch = null;
    target.onPhoneSwitch = null;
  }
}
