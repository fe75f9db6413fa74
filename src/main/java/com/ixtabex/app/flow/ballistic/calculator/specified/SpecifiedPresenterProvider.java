package com.ixtabex.app.flow.ballistic.calculator.specified;

import d.a.a.j;

/**
 * Returns a new SpecifiedPresenter2 on every call to a().
 */
public class SpecifiedPresenterProvider extends j {

	@Override
	public d.a.a.l.a_2<? extends d.a.a.f_2> a() {
		return new SpecifiedPresenter2();
	}

}
