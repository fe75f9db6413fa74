/*
 * Tells the MVP library how PresetListFragment gets its presenter: getPresenterFields describes
 * one field, which creates the presenter by asking the fragment's providePresenter and then writes
 * it into the fragment's presenter field.
 */
package com.ixtabex.app.flow.ballistic.list;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds the presenter of {@link PresetListFragment} to its field.
 */
public class PresetListFragmentViewCommands extends com.arellomobile.mvp.PresenterBinder<PresetListFragment> {
    @Override
    public List<com.arellomobile.mvp.presenter.PresenterField<PresetListFragment>> getPresenterFields() {
        // A new list is built on each call, and it holds only this fragment's single presenter
        // field.
        List<com.arellomobile.mvp.presenter.PresenterField<PresetListFragment>> result = new ArrayList<>();
        result.add(new PresetListFragmentRestoreCommand());
        return result;
    }

    public class PresetListFragmentRestoreCommand extends com.arellomobile.mvp.presenter.PresenterField {
        public PresetListFragmentRestoreCommand() {
            // Registers the field as LOCAL and names PresetListPresenter as its class, leaving the
            // two other arguments null.
            super(null, com.arellomobile.mvp.presenter.PresenterType.LOCAL, null, PresetListPresenter.class);
        }

        @Override
        public com.arellomobile.mvp.MvpPresenter<?> providePresenter(Object view) {
            return ((PresetListFragment) view).providePresenter();
        }

        @Override
        public void bind(Object view, com.arellomobile.mvp.MvpPresenter presenter) {
            ((PresetListFragment) view).presenter = (PresetListPresenter) presenter;
        }
    }
}
