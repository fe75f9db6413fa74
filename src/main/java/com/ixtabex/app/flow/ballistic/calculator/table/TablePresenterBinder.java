package com.ixtabex.app.flow.ballistic.calculator.table;

import d.a.a.d_2;
import d.a.a.g_2;
import d.a.a.k.a_2;
import d.a.a.k.b_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies one field binding, the one that fills TableFragment.presenter.
 */
public class TablePresenterBinder extends g_2<TableFragment> {
	@Override
	public List<a_2<?, ? super TableFragment>> a() {
		List<a_2<?, ? super TableFragment>> binders = new ArrayList<a_2<?, ? super TableFragment>>();
		binders.add(new TablePresenterFieldBinding());
		return binders;
	}

	public class TablePresenterFieldBinding
		extends
			a_2 {

		public TablePresenterFieldBinding() {
			super(null, b_2.LOCAL, null, TableBallisticPresenter.class);
		}

		/**
		 * The cast throws ClassCastException unless the supplied object is a
		 * TableBallisticPresenter.
		 */
		@Override
		public void a(
			Object target,
			d_2 presenter
		) {
			((TableFragment) target).presenter = (TableBallisticPresenter) presenter;
		}

		@Override
		public d_2<?> b(
			Object target
		) {
			return ((TableFragment) target).getMvpDelegate();
		}

	}

}
