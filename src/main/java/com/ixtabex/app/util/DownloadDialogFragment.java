/*
 * Shows a prompt to download an update and reports the positive button to a DownloadListener.
 * show() stores the message in the arguments and adds the dialog to the given fragment's child
 * fragment manager, so that fragment is the parent that onAttach can fall back to. onCreate reads
 * the message back, and onCreateDialog builds the alert from it. The listener must be resolved in
 * onAttach before the button is pressed, because the click handler calls it directly.
 */
package com.ixtabex.app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;

import com.ixtabex.app.R;

public final class DownloadDialogFragment extends AppCompatDialogFragment {
    private String message;
    private DownloadListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requireArguments throws when the fragment was not created through show(), so those
        // arguments are a precondition.
        Bundle args = requireArguments();
        message = args.getString("key_message", "");
        // A null message from show() reads back as the empty default, so both null and empty input
        // end up showing the default new-features text.
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.DeviceDetails_DownloadingAlert_NewFeatures);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(R.string.DeviceDetails_DownloadUpdate_Alert_Title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.DeviceDetails_DownloadAction_Alert_Download,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface anInterface, int i) {
                        listener.onDownloadClicked();
                    }
                });
        // The negative button has no listener, so pressing it only closes the dialog.
        builder.setNegativeButton(R.string.DeviceDetails_DownloadUpdate_Alert_Later,
                null);

        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The context is tried first. If that cast fails, the parent fragment is cast instead, and a failure
        // there propagates.
        try {
            listener = (DownloadListener) context;
        } catch (ClassCastException e) {
            // When the dialog is shown through show(), its parent fragment is the one passed in,
            // because the dialog is added to that fragment's child manager.
            listener = (DownloadListener) getParentFragment();
        }
    }

    public static void show(Fragment fragment, String message) {
        final Bundle args = new Bundle();
        // The message travels under key_message, the key that onCreate() reads back.
        args.putString("key_message", message);

        final DownloadDialogFragment downloadDialog = new DownloadDialogFragment();
        downloadDialog.setArguments(args);
        // A null tag means the dialog cannot be found again by tag.
        downloadDialog.show(fragment.getChildFragmentManager(), null);
    }

    public interface DownloadListener {

        void onDownloadClicked();

    }
}
