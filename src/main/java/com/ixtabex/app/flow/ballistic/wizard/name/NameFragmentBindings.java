package com.ixtabex.app.flow.ballistic.wizard.name;

import d.a.a.g_2;

import java.util.ArrayList;
import java.util.List;

public class NameFragmentBindings extends g_2<NameEnteringFragment> {
    @Override
    public List<d.a.a.k.a_2<?, ? super NameEnteringFragment>> a() {
        List<d.a.a.k.a_2<?, ? super NameEnteringFragment>> res = new ArrayList<>();
        res.add(new NamePresenterBinding());
        return res;
    }

    public class NamePresenterBinding extends d.a.a.k.a_2<NamePresenter, NameEnteringFragment> {

        public NamePresenterBinding() {
            super(null, d.a.a.k.b_2.LOCAL, null, NamePresenter.class);
        }

        @Override
        public void a(NameEnteringFragment target, NamePresenter presenter) {
            target.presenter = presenter;
        }

        @Override
        public d.a.a.d_2<?> b(NameEnteringFragment target) {
            return target.createPresenter();
        }

    }
}
