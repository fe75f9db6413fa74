package com.ixtabex.app.flow.ballistic.wizard.rifle;

import d.a.a.f_2;
import d.a.a.j;
import d.a.a.l.a_2;

/**
 * a() builds a new RifleWizardPresenter on every call and caches nothing.
 */
public class RifleWizardFactory extends j {

    @Override
    public a_2<? extends f_2> a() {
        return new RifleWizardPresenter();
    }
}
