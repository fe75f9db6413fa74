/*
 * Displays a one-button alert with an optional title resource and a string message taken from the
 * fragment arguments. show() writes both values into a Bundle and adds the fragment to the
 * activity's support fragment manager. onCreate reads them back before onCreateDialog builds the
 * alert, so the keys written in show() and read in onCreate must match.
 */
package com.ixtabex.app.util;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.ixtabex.app.R;

public final class MessageDialogFragment extends AppCompatDialogFragment {
    private int titleRes;
    private String message;

    private static final String KEY_TITLE = "key_title";
    private static final String KEY_MESSAGE = "key_message";

    public static void show(FragmentActivity activity, int titleRes, String message) {
        final Bundle bundle = new Bundle();
        bundle.putInt(KEY_TITLE, titleRes);
        bundle.putString(KEY_MESSAGE, message);
        final MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.setArguments(bundle);
        fragment.show(activity.getSupportFragmentManager(), null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments are used without a null check, so the fragment must be created through
        // show().
        final Bundle args = getArguments();
        // A missing title reads as 0, which onCreateDialog treats as no title.
        titleRes = args.getInt(KEY_TITLE, 0);
        message = args.getString(KEY_MESSAGE, null);

        // A null message, such as from message id 0 in DialogHelper, leads to dismiss() here.
        if (message == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setMessage(message);
        // The OK button has no listener, so pressing it only closes the dialog.
        builder.setPositiveButton(R.string.General_Alert_Ok, null);
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        return builder.create();
    }
}
