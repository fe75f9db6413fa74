/*
 * Tells the MVP library how to supply SetRifleFragment's presenter and inject it.
 * getPresenterFields returns a single binding. That binding asks the fragment to create a LOCAL
 * presenter through providePresenter, then stores the instance the library passes back into the
 * fragment's presenter field.
 */
package com.ixtabex.app.flow.ballistic.wizard.rifle;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

public class RifleFieldProvider extends PresenterBinder<SetRifleFragment> {

    @Override
    public List<PresenterField<SetRifleFragment>> getPresenterFields() {
        List<PresenterField<SetRifleFragment>> fields = new ArrayList<>();
        fields.add(new StateFieldBinding());
        return fields;
    }

    /**
     * Extends the raw PresenterField, so bind and providePresenter receive Object and cast it to
     * SetRifleFragment; any other target throws ClassCastException.
     */
    public class StateFieldBinding extends PresenterField {

        public StateFieldBinding() {
            super(null, PresenterType.LOCAL, null, SetRiflePresenter.class);
        }

        /**
         * The presenter is cast to SetRiflePresenter before assignment, so a presenter of another
         * class throws ClassCastException here.
         */
        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((SetRifleFragment) target).presenter = ((SetRiflePresenter) presenter);
        }

        @Override
        public MvpPresenter<?> providePresenter(Object target) {
            // The presenter comes from the fragment itself through providePresenter.
            return ((SetRifleFragment) target).providePresenter();
        }

    }
}
