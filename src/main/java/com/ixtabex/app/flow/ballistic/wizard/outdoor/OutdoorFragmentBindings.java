/*
 * Describes the outdoor fragment's single presenter field for Moxy: a LOCAL OutdoorPresenter
 * created through the fragment's createPresenter and written into its presenter field by bind.
 */
package com.ixtabex.app.flow.ballistic.wizard.outdoor;

import com.arellomobile.mvp.PresenterBinder;

import java.util.ArrayList;
import java.util.List;

public class OutdoorFragmentBindings extends PresenterBinder<SetOutdoorFragment> {
    @Override
    public List<com.arellomobile.mvp.presenter.PresenterField<SetOutdoorFragment>> getPresenterFields() {
        List<com.arellomobile.mvp.presenter.PresenterField<SetOutdoorFragment>> res = new ArrayList<>();
        res.add(new OutdoorPresenterBinding());
        return res;
    }

    public class OutdoorPresenterBinding extends com.arellomobile.mvp.presenter.PresenterField<SetOutdoorFragment> {

        public OutdoorPresenterBinding() {
            // LOCAL type with OutdoorPresenter as the declared class; this must match the type
            // that bind casts to.
            super(null, com.arellomobile.mvp.presenter.PresenterType.LOCAL, null, OutdoorPresenter.class);
        }

        @Override
        public void bind(SetOutdoorFragment target, com.arellomobile.mvp.MvpPresenter presenter) {
            // Throws ClassCastException if the supplied presenter is not an OutdoorPresenter, so
            // createPresenter must return one.
            target.presenter = (OutdoorPresenter) presenter;
        }

        @Override
        public com.arellomobile.mvp.MvpPresenter<?> providePresenter(SetOutdoorFragment target) {
            // Like NameFragmentBindings, this returns the fragment's createPresenter().
            return target.createPresenter();
        }
    }

}
