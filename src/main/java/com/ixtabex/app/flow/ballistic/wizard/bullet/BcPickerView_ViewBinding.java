/*
 * Finds the five NumberPickers and the dot view of a BcPickerView in its view tree and stores them
 * in the view's fields. Unbind nulls all six fields and can run only once.
 */
package com.ixtabex.app.flow.ballistic.wizard.bullet;

import android.view.View;
import android.widget.NumberPicker;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixtabex.app.R;

public final class BcPickerView_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; a second unbind sees null and throws
   * IllegalStateException.
   */
  private BcPickerView target;

  public BcPickerView_ViewBinding(BcPickerView target, View source) {
    this.target = target;

    target.firstPicker = Utils.findRequiredViewAsType(source, R.id.first_numberPicker, "field 'firstPicker'", NumberPicker.class);
    target.secondPicker = Utils.findRequiredViewAsType(source, R.id.second_numberPicker, "field 'secondPicker'", NumberPicker.class);
    target.thirdPicker = Utils.findRequiredViewAsType(source, R.id.third_numberPicker, "field 'thirdPicker'", NumberPicker.class);
    target.fourthPicker = Utils.findRequiredViewAsType(source, R.id.fourth_numberPicker, "field 'fourthPicker'", NumberPicker.class);
    target.unitPicker = Utils.findRequiredViewAsType(source, R.id.units_numberPicker, "field 'unitPicker'", NumberPicker.class);
    // dot is looked up with the untyped findRequiredView, so any View type is accepted, but a
    // missing id still throws.
    target.dot = Utils.findRequiredView(source, R.id.dot, "field 'dot'");
  }

  @Override
  public void unbind() {
    // The target is copied to a local before the field is cleared, so the nulling below still
    // reaches the view while a repeat call fails.
    BcPickerView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.firstPicker = null;
    target.secondPicker = null;
    target.thirdPicker = null;
    target.fourthPicker = null;
    target.unitPicker = null;
    target.dot = null;
  }
}
