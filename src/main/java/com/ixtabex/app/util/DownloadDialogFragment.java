package com.ixtabex.app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.d_2;
import androidx.appcompat.app.j;
import androidx.fragment.app.Fragment;

import com.ixtabex.app.R;

public final class DownloadDialogFragment extends j {
    private String message;
    private DownloadListener listener;

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);

        Bundle args = h0();
        // A missing or empty message falls back to the new-features string.
        message = args.getString("key_message", "");
        if (TextUtils.isEmpty(message)) {
            message = i(R.string.DeviceDetails_DownloadingAlert_NewFeatures);
        }
    }

    @Override
    public Dialog n(Bundle savedInstanceState) {
        final d_2.a_2 builder = new d_2.a_2(j0());
        builder.b(R.string.DeviceDetails_DownloadUpdate_Alert_Title);
        builder.a(message);
        builder.b(R.string.DeviceDetails_DownloadAction_Alert_Download,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface anInterface, int i) {
                        listener.onDownloadClicked();
                    }
                });
        // The Later button has no listener; only Download reaches listener.
        builder.a(R.string.DeviceDetails_DownloadUpdate_Alert_Later,
                null);

        return builder.a();
    }

    @Override
    public void a(Context context) {
        super.a(context);

        // The context is tried first. If that cast fails, u0() is cast instead, and a failure
        // there propagates.
        try {
            listener = (DownloadListener) context;
        } catch (ClassCastException e) {
            listener = (DownloadListener) u0();
        }
    }

    public static void show(Fragment fragment, String message) {
        final Bundle args = new Bundle();
        // The message travels under key_message, the key that c() reads back.
        args.putString("key_message", message);

        final DownloadDialogFragment downloadDialog = new DownloadDialogFragment();
        downloadDialog.m(args);
        downloadDialog.a(fragment.i0(), null);
    }

    public interface DownloadListener {

        void onDownloadClicked();

    }
}
