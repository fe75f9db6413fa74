package com.ixtabex.app.flow.ballistic.list;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds the presenter of {@link PresetListFragment} to its field.
 */
public class PresetListFragmentViewCommands extends d.a.a.g_2<PresetListFragment> {
    /**
     * Each call returns a new list holding a single restore command.
     */
    @Override
    public List<d.a.a.k.a_2<?, ? super PresetListFragment>> a() {
        List<d.a.a.k.a_2<?, ? super PresetListFragment>> result = new ArrayList<>();
        result.add(new PresetListFragmentRestoreCommand());
        return result;
    }

    /**
     * b builds the presenter through the fragment's createPresenter, and a stores it in the
     * fragment's presenter field. Both cast their argument to PresetListFragment, so any other
     * object throws ClassCastException.
     */
    public class PresetListFragmentRestoreCommand extends d.a.a.k.a_2 {
        public PresetListFragmentRestoreCommand() {
            super(null, d.a.a.k.b_2.LOCAL, null, PresetListPresenter.class);
        }

        @Override
        public d.a.a.d_2<?> b(Object view) {
            return ((PresetListFragment) view).createPresenter();
        }

        @Override
        public void a(Object view, d.a.a.d_2 presenter) {
            ((PresetListFragment) view).presenter = (PresetListPresenter) presenter;
        }
    }
}
