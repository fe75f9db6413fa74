/*
 * Carries a title and a message resource id on an intent and shows them as a dialog when the
 * receiving activity handles that intent.
 */
package com.ixtabex.app.base;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.ixtabex.app.util.DialogHelper;

public final class MessagePusher {

	private static final String EXTRA_MESSAGE = "extra_message_pusher_message";
	private static final String EXTRA_TITLE = "extra_message_pusher_title";

	public static void putMessageExtras(final Intent intent, final int title, final int message) {
		intent
				.putExtra(EXTRA_TITLE, title)
				.putExtra(EXTRA_MESSAGE, message);
	}

	public static void showPendingMessage(final FragmentActivity activity, final Intent intent) {
		final int message = intent.getIntExtra(EXTRA_MESSAGE, 0);
		final int title = intent.getIntExtra(EXTRA_TITLE, 0);

		DialogHelper.showMessage(activity, title, message);

		// Removing the extras means a later call with the same intent reads the default 0 for
		// both.
		intent.removeExtra(EXTRA_TITLE);
		intent.removeExtra(EXTRA_MESSAGE);
	}
}
