/*
 * Returns a fresh PresetListViewState on every call, so no two callers share a command queue.
 */
package com.ixtabex.app.flow.ballistic.list;

import com.arellomobile.mvp.ViewStateProvider;

public class PresetListViewStateProvider extends ViewStateProvider {
    @Override
    public com.arellomobile.mvp.viewstate.MvpViewState<? extends com.arellomobile.mvp.MvpView> getViewState() {
        return new PresetListViewState();
    }
}
