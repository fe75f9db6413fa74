/*
 * Finds the coefficient picker in the dialog's view and stores it in the fragment's coeffPicker
 * field, and unbind clears that field again.
 */
package com.ixtabex.app.util;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixtabex.app.R;
import com.ixtabex.app.flow.ballistic.wizard.bullet.BcPickerView;

public final class BcPickerDialogFragment_ViewBinding implements Unbinder {
    private BcPickerDialogFragment target;

    public BcPickerDialogFragment_ViewBinding(BcPickerDialogFragment target, View source) {
        this.target = target;

        target.coeffPicker = Utils.findRequiredViewAsType(source, R.id.bc_coeff_picker, "field 'coeffPicker'", BcPickerView.class);
    }

    @Override
    public void unbind() {
        BcPickerDialogFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling the stored target before the field marks the binding as cleared, so a second
        // unbind throws at the null check.
        this.target = null;

        target.coeffPicker = null;
    }
}
