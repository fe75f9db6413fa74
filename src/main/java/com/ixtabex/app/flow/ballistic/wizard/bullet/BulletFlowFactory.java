package com.ixtabex.app.flow.ballistic.wizard.bullet;

import d.a.a.j;

public class BulletFlowFactory extends j {
    @Override
    public d.a.a.l.a_2<? extends d.a.a.f_2> a() {
        return new BulletWizardPresenter();
    }
}
