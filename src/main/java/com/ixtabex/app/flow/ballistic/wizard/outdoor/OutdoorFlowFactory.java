package com.ixtabex.app.flow.ballistic.wizard.outdoor;

import d.a.a.j;

public class OutdoorFlowFactory extends j {
    @Override
    public d.a.a.l.a_2<? extends d.a.a.f_2> a() {
        return new OutdoorWizardPresenter();
    }
}
