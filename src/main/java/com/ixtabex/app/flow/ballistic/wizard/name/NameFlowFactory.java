package com.ixtabex.app.flow.ballistic.wizard.name;

import d.a.a.f_2;
import d.a.a.j;

public class NameFlowFactory extends j {
    @Override
    public d.a.a.l.a_2<? extends f_2> a() {
        return new NameEnteringPresenter();
    }
}
