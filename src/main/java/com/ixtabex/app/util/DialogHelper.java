/*
 * Resolves message and title resource ids and passes them to MessageDialogFragment, printing
 * failures instead of propagating them.
 */
package com.ixtabex.app.util;

import androidx.fragment.app.FragmentActivity;

public final class DialogHelper {

    public static void showMessage(FragmentActivity activity, int message) {
        // Title 0 means no title, because MessageDialogFragment only sets a title when the id is
        // nonzero.
        showMessage(activity, 0, message);
    }

    public static void showMessage(FragmentActivity activity, int title, int message) {
        try {
            String messageStr = message == 0 ? null : activity.getString(message);
            showMessage(activity, title, messageStr);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static void showMessage(FragmentActivity activity, int title, String message) {
        try {
            // An IllegalStateException from the fragment transaction, such as one raised after the
            // activity has saved its state, is printed and the dialog is not shown.
            MessageDialogFragment.show(activity, title, message);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
