package com.ixtabex.app.flow.ballistic.list;

import d.a.a.j;

public class PresetListViewStateProvider extends j {
    /**
     * Each call builds a new PresetListViewState; none is shared.
     */
    @Override
    public d.a.a.l.a_2<? extends d.a.a.f_2> a() {
        return new PresetListViewState();
    }
}
