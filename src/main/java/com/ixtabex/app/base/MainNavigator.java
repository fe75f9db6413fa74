package com.ixtabex.app.base;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ixtabex.app.R;
import com.ixtabex.app.flow.main.MainActivity;

import java.lang.ref.WeakReference;
import java.util.List;

public final class MainNavigator {

	/**
	 * Held weakly so the navigator does not keep a destroyed activity alive; every use checks for
	 * null.
	 */
	private final WeakReference<FragmentActivity> activityRef;

	MainNavigator(final FragmentActivity activity) {
		activityRef = new WeakReference<>(activity);
	}

	private FragmentActivity getActivity() {
		return activityRef.get();
	}

	public void navigateToMainWithMessage(final int title, final int message) {
		final Activity activity = getActivity();
		if (activity != null) {
			// CLEAR_TOP finishes any activities above an existing MainActivity in the task, so
			// that instance receives the intent.
			final Intent intent = new Intent(activity, MainActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			MessagePusher.putMessageExtras(intent, title, message);
			activity.startActivity(intent);
		}
	}

	// 0 stands for "no string resource"
	public void navigateToMain() {
		navigateToMainWithMessage(0, 0);
	}

	boolean handlesBackPress() {
		final FragmentActivity activity = getActivity();
		// With the activity gone, back is reported as not handled.
		return activity != null && isBackHandled(activity.getSupportFragmentManager());
	}

	/**
	 * Returns the last non-null entry (the one added last); the list may contain nulls or be empty, giving null.
	 */
	private static Fragment findTopFragment(final FragmentManager fragmentManager) {
		final List<Fragment> fragments = fragmentManager.getFragments();
		if (fragments != null) {
			for (int i = fragments.size() - 1; i >= 0; i--) {
				final Fragment f = fragments.get(i);
				if (f != null) {
					return f;
				}
			}
		}

		return null;
	}

	public void showConnectionLost() {
		// A title of 0 shows the message without a string title.
		navigateToMainWithMessage(0, R.string.Main_ConnectionIsLost);
	}

	private static boolean isBackHandled(final FragmentManager fragmentManager) {
		final Fragment top = findTopFragment(fragmentManager);
		if (top != null) {
			final FragmentManager fm = top.getChildFragmentManager();
			// Back counts as handled if the top fragment consumes it, if popBackStackImmediate()
			// pops on its child manager, or if its children handle it recursively.
			if (fragmentHandlesBack(top) || fm.popBackStackImmediate() || isBackHandled(fm)) {
				return true;
			}
		}

		return false;
	}

	private static boolean fragmentHandlesBack(final Fragment fragment) {
		return (fragment instanceof BackHandler) && ((BackHandler) fragment).handlesBack();
	}

}
