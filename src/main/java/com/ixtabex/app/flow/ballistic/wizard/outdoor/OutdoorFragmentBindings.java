package com.ixtabex.app.flow.ballistic.wizard.outdoor;

import d.a.a.g_2;

import java.util.ArrayList;
import java.util.List;

public class OutdoorFragmentBindings extends g_2<SetOutdoorFragment> {
    @Override
    public List<d.a.a.k.a_2<?, ? super SetOutdoorFragment>> a() {
        List<d.a.a.k.a_2<?, ? super SetOutdoorFragment>> res = new ArrayList<>();
        res.add(new OutdoorPresenterBinding());
        return res;
    }

    public class OutdoorPresenterBinding extends d.a.a.k.a_2<OutdoorPresenter, SetOutdoorFragment> {

        public OutdoorPresenterBinding() {
            // Binds OutdoorPresenter in LOCAL scope, with the same null arguments as the name
            // binding.
            super(null, d.a.a.k.b_2.LOCAL, null, OutdoorPresenter.class);
        }

        @Override
        public void a(SetOutdoorFragment target, OutdoorPresenter presenter) {
            target.presenter = presenter;
        }

        @Override
        public d.a.a.d_2<?> b(SetOutdoorFragment target) {
            // Unlike NameFragmentBindings, which calls createPresenter, this returns the
            // fragment's own getMvpDelegate().
            return target.getMvpDelegate();
        }
    }

}
