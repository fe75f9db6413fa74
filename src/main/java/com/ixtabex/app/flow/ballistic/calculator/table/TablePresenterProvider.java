package com.ixtabex.app.flow.ballistic.calculator.table;

import com.ixtabex.app.flow.ballistic.calculator.BallisticTablePresenter;

import d.a.a.f_2;
import d.a.a.j;

/**
 * Returns a new BallisticTablePresenter on every call to a().
 */
public class TablePresenterProvider extends j {

	@Override
	public d.a.a.l.a_2<? extends f_2> a() {
		return new BallisticTablePresenter();
	}

}
