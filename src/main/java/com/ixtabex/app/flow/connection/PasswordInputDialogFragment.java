/*
 * Shows a dialog titled with the ssid field that collects a numeric password and hands it to the
 * host through PasswordListener. The view comes from dialog_password_input and is bound by
 * ButterKnife, so the generated binding wires the text and checkbox handlers below. Connect starts
 * disabled and is enabled only while the input holds digits.
 */
package com.ixtabex.app.flow.connection;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.j;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnTextChanged;

import com.ixtabex.app.R;

public final class PasswordInputDialogFragment extends j {

    @BindView(R.id.passwordInput)
    EditText passwordInput;

    /**
     * The result of c0() must implement PasswordListener or this cast throws ClassCastException;
     * the password is passed untrimmed, although validation trims it.
     */
    private final DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            ((PasswordListener) c0())
                    .onPasswordEntered(ssid, passwordInput.getText().toString());
        }
    };

    private String ssid;

    @Override
    public void V0() {
        super.V0();
        q1();
    }

    @Override
    public Dialog n(Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(j0()).inflate(R.layout.dialog_password_input, null);
        ButterKnife.bind(this, dialogView);

        androidx.appcompat.app.d_2.a_2 dialog = new androidx.appcompat.app.d_2.a_2(j0());
        dialog.b(this.ssid);
        dialog.b(dialogView);
        dialog.a(R.string.General_Alert_Cancel, null);
        dialog.b(R.string.WifiConnection_PasswordInput_Connect, positiveListener);

        Dialog alertDialog = dialog.a();
        // Disabling Connect at show time keeps it off until the first text change has validated
        // the input.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ((androidx.appcompat.app.d_2) r1()).b(Dialog.BUTTON_POSITIVE).setEnabled(false);
            }
        });

        return alertDialog;
    }

    @OnTextChanged(value = R.id.passwordInput, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onPasswordChanged(Editable editable) {
        // Trim, then check: "  42 " enables Connect, while "4a" and "   " do not; the isEmpty test
        // is needed because TextUtils.isDigitsOnly returns true for an empty string.
        boolean digitsOnly = !TextUtils.isEmpty(editable.toString().trim()) && TextUtils.isDigitsOnly(editable.toString().trim());
        ((androidx.appcompat.app.d_2) r1()).b(Dialog.BUTTON_POSITIVE).setEnabled(digitsOnly);
    }

    @OnCheckedChanged(R.id.showPassword)
    void onShowPasswordChange(boolean checked) {
        // Checked shows the digits in clear; unchecked adds the password variation so they are
        // masked. Both keep the numeric class.
        passwordInput.setInputType(checked ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    interface PasswordListener {
        void onPasswordEntered(String ssid, String password);
    }

}
