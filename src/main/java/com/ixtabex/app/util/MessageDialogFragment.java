package com.ixtabex.app.util;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.j;

import com.ixtabex.app.R;

public final class MessageDialogFragment extends j {
    private int titleRes;
    private String message;

    private static final String KEY_TITLE = "key_title";
    private static final String KEY_MESSAGE = "key_message";

    /**
     * A titleRes of 0 means no title is set on the dialog.
     */
    public static void show(androidx.fragment.app.d_2 activity, int titleRes, String message) {
        final Bundle bundle = new Bundle();
        bundle.putInt(KEY_TITLE, titleRes);
        bundle.putString(KEY_MESSAGE, message);
        final MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.m(bundle);
        fragment.a(activity.H(), null);
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);

        final Bundle args = h0();
        titleRes = args.getInt(KEY_TITLE, 0);
        message = args.getString(KEY_MESSAGE, null);

        // A null message, such as from message id 0 in DialogHelper, leads to q1() here.
        if (message == null) {
            q1();
        }
    }

    @Override
    public Dialog n(Bundle savedInstanceState) {
        final androidx.appcompat.app.d_2.a_2 builder = new androidx.appcompat.app.d_2.a_2(j0());
        builder.a(message);
        builder.b(R.string.General_Alert_Ok, null);
        // 0 is the no-title value that the two-argument DialogHelper overload passes.
        if (titleRes != 0) {
            builder.b(titleRes);
        }
        return builder.a();
    }
}
