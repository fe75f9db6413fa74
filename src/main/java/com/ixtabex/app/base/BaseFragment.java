/*
 * Base fragment that inflates the subclass's layout, binds both its own views and the activity
 * navigator's views to that layout, and installs the optional toolbar as the action bar. Bindings
 * made in onViewCreated are released in onDestroyView, and the screen view is logged once the
 * activity exists.
 */
package com.ixtabex.app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ixtabex.app.R;
import com.ixtabex.app.analytics.AnalyticsTracker;

public abstract class BaseFragment extends Fragment {

    @BindView(R.id.theToolbar)
    Toolbar theToolbar;

    private Unbinder activityUnbinder;
    private Unbinder fragmentUnbinder;

    protected static void setViewVisible(View view, boolean visible) {
        // Uses INVISIBLE rather than GONE, so a hidden view keeps its place in the layout.
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    protected final BaseActivity getBaseActivity() {
        return (BaseActivity) requireActivity();
    }

    protected final MainNavigator getNavigator() {
        return getBaseActivity().getNavigator();
    }

    /**
     * Each subclass must override this, because onCreateView calls it and the default throws.
     */
    protected int getLayoutResId() {
        throw new RuntimeException("getLayoutResId should be overridden");
    }

    protected final Toolbar getToolbar() {
        // Null before onViewCreated binds it, after onDestroyView unbinds it, or when the layout has no
        // R.id.theToolbar view.
        return theToolbar;
    }

    protected String getScreenName() {
        return null;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment's own fields are bound first, then the navigator's fields against this same
        // view; onDestroyView releases
        // both.
        fragmentUnbinder = ButterKnife.bind(this, view);
        activityUnbinder = ButterKnife.bind(getNavigator(), view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Toolbar toolbar = getToolbar();
        // The toolbar becomes the action bar only when the layout has one and the subclass has not
        // disabled it.
        if (toolbar != null && isToolbarEnabled()) {
            getBaseActivity().setSupportActionBar(toolbar);
        }
        AnalyticsTracker.logScreenView(getActivity(), getScreenName());
    }

    // Releases both view bindings made in onViewCreated.
    @Override
    public void onDestroyView() {
        // Both unbinders are null if onViewCreated never ran for this fragment instance.
        if (activityUnbinder != null) {
            activityUnbinder.unbind();
        }

        if (fragmentUnbinder != null) {
            fragmentUnbinder.unbind();
        }

        super.onDestroyView();
    }

}
