/*
 * Tells Moxy how to fill the name fragment's presenter field: one LOCAL NamePresenter entry whose
 * instance comes from the fragment's own createPresenter and is stored by bind.
 */
package com.ixtabex.app.flow.ballistic.wizard.name;

import com.arellomobile.mvp.PresenterBinder;

import java.util.ArrayList;
import java.util.List;

public class NameFragmentBindings extends PresenterBinder<NameEnteringFragment> {
    @Override
    public List<com.arellomobile.mvp.presenter.PresenterField<NameEnteringFragment>> getPresenterFields() {
        List<com.arellomobile.mvp.presenter.PresenterField<NameEnteringFragment>> res = new ArrayList<>();
        // The list holds exactly this one field, so the fragment gets a single presenter.
        res.add(new NamePresenterBinding());
        return res;
    }

    public class NamePresenterBinding extends com.arellomobile.mvp.presenter.PresenterField<NameEnteringFragment> {

        public NamePresenterBinding() {
            super(null, com.arellomobile.mvp.presenter.PresenterType.LOCAL, null, NamePresenter.class);
        }

        @Override
        public void bind(NameEnteringFragment target, com.arellomobile.mvp.MvpPresenter presenter) {
            // The cast throws ClassCastException if createPresenter returns anything other than a
            // NamePresenter.
            target.presenter = (NamePresenter) presenter;
        }

        @Override
        public com.arellomobile.mvp.MvpPresenter<?> providePresenter(NameEnteringFragment target) {
            return target.createPresenter();
        }

    }
}
