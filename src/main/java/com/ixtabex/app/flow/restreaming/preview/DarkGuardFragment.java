/*
 * Covers the activity with a full-screen guard that turns screen brightness down while it is
 * visible and removes itself when the user drags the glow pad handle onto a target. showIn adds it
 * through a back-stack transaction, so dismissing it is just a back-stack pop. The brightness
 * change is tied to onStart and onStop, so it is undone whenever the fragment leaves the screen.
 */
package com.ixtabex.app.flow.restreaming.preview;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.ixtabex.app.R;
import com.ixtabex.app.base.BackHandler;
import com.ixtabex.app.base.BaseFragment;

import net.frakbot.glowpadbackport.GlowPadView;

public final class DarkGuardFragment extends BaseFragment implements BackHandler {
    @BindView(R.id.glowPadView)
    GlowPadView glowPadView;

    /**
     * Adds the guard to the given container unless a fragment with the same tag is already
     * attached, so repeated calls show a single guard; the back-stack entry is what dismissGuard
     * later pops.
     */
    public static void showIn(FragmentActivity parentActivityFragment, int parentViewId) {
        FragmentManager parentFragmentManager = parentActivityFragment.getSupportFragmentManager();
        if (parentFragmentManager.findFragmentByTag("tag_dark_guard") != null) {
            return;
        }
        FragmentTransaction childFragmentTransaction = parentFragmentManager.beginTransaction();
        childFragmentTransaction.add(parentViewId, new DarkGuardFragment(), "tag_dark_guard");
        childFragmentTransaction.addToBackStack((String) null);
        childFragmentTransaction.commit();
    }

    @Override
    public boolean handlesBack() {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_dark_guard;
    }

    @Override
    public void onStart() {
        super.onStart();
        applyScreenBrightness(true);
    }

    @Override
    public void onStop() {
        // This runs on every stop, not only on dismissal, so leaving the screen while the guard is
        // up does not keep the window dark.
        applyScreenBrightness(false);
        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.glowPadView.setOnTriggerListener(this.triggerListener);
    }

    // Dims the screen to the minimum while the guard is shown, restores the default otherwise
    private void applyScreenBrightness(boolean dark) {
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // 0 is the lowest window brightness; -1 removes the window override, so the system
        // brightness setting applies again.
        layoutParams.screenBrightness = dark ? 0.0f : -1.0f;
        window.setAttributes(layoutParams);
    }

    private void dismissGuard() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    private final GlowPadView.OnTriggerListener triggerListener = new GlowPadView.OnTriggerListener() {
        @Override
        public void onTrigger(View v, int i) {
            // Any target index dismisses the guard; the other callbacks are left empty.
            DarkGuardFragment.this.dismissGuard();
        }

        @Override
        public void onGrabbed(View v, int handle) {
        }

        @Override
        public void onReleased(View v, int handle) {
        }

        @Override
        public void onGrabbedStateChange(View v, int handle) {
        }

        @Override
        public void onFinishFinalAnimation() {
        }
    };
}
