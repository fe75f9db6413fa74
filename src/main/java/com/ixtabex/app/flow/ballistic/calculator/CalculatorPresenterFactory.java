package com.ixtabex.app.flow.ballistic.calculator;

import d.a.a.j;

public class CalculatorPresenterFactory extends j {
    @Override
    public d.a.a.l.a_2<? extends d.a.a.f_2> a() {
        return new CalculatorPresenter();
    }
}
