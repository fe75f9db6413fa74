/*
 * Binds the delete-confirmation dialog's two switches, one for the device and one for the phone,
 * and its message view to the fragment's fields using ButterKnife's Utils. Utils throws if a view
 * id is missing or has the wrong type. unbind nulls those fields and the target reference, so a
 * second unbind throws IllegalStateException.
 */
package com.ixtabex.app.flow.files2.content;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixtabex.app.R;

public final class DeleteConfirmationDialogFragment_ViewBinding implements Unbinder {
  private DeleteConfirmationDialogFragment target;

  public DeleteConfirmationDialogFragment_ViewBinding(DeleteConfirmationDialogFragment target,
      View source) {
    this.target = target;

    target.onDeviceSwitch = Utils.findRequiredViewAsType(source, R.id.deletion_on_device, "field 'onDeviceSwitch'", CompoundButton.class);
    target.onPhoneSwitch = Utils.findRequiredViewAsType(source, R.id.deletion_on_phone, "field 'onPhoneSwitch'", CompoundButton.class);
    target.messageView = Utils.findRequiredViewAsType(source, R.id.deletion_message, "field 'messageView'", TextView.class);
  }

  @Override
  public void unbind() {
    DeleteConfirmationDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.onDeviceSwitch = null;
    target.onPhoneSwitch = null;
    target.messageView = null;
  }
}
