package com.ixtabex.app.flow.ballistic.wizard.rifle;

import d.a.a.d_2;
import d.a.a.g_2;
import d.a.a.k.a_2;
import d.a.a.k.b_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies one field binding, which puts a SetRiflePresenter into SetRifleFragment.presenter.
 */
public class RifleFieldProvider extends g_2<SetRifleFragment> {

    @Override
    public List<a_2<?, ? super SetRifleFragment>> a() {
        List<a_2<?, ? super SetRifleFragment>> fields = new ArrayList<>();
        fields.add(new StateFieldBinding());
        return fields;
    }

    public class StateFieldBinding extends a_2 {

        public StateFieldBinding() {
            super(null, b_2.LOCAL, null, SetRiflePresenter.class);
        }

        /**
         * Both arguments are cast. A target that is not a SetRifleFragment, or a presenter that is
         * not a SetRiflePresenter, throws ClassCastException.
         */
        @Override
        public void a(Object target, d_2 presenter) {
            ((SetRifleFragment) target).presenter = ((SetRiflePresenter) presenter);
        }

        @Override
        public d_2<?> b(Object target) {
            // The delegate comes from the fragment itself through getMvpDelegate.
            return ((SetRifleFragment) target).getMvpDelegate();
        }

    }
}
